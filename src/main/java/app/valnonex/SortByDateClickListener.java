/*
 * Sorts the remote tests by date and rebuilds the list with a header before each new day. The date
 * icon is shown as selected and the other three reset. tests.tests is then sorted in place with
 * RecordComparator(1), and the adapter is cleared and refilled in that order.
 */
package app.valnonex;

import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;

import java.util.Collections;

import qrs.ecg.RecordComparator;
import qrs.report.EcgRecord;

class SortByDateClickListener implements OnClickListener {

	final ActivityRemoteTests tests;

	SortByDateClickListener( ActivityRemoteTests tests ) {
		this.tests = tests;
	}

	@Override
	public void onClick(View v) {
		ImageButton nameButton = (ImageButton)tests.findViewById( R.id.iconName );
		// sortButton keeps the last chosen sort icon; RemoteRefreshRunnable clicks it to apply the
		// sort again after a reload.
		tests.sortButton = (ImageButton)tests.findViewById( R.id.iconDate );
		ImageButton idButton = (ImageButton)tests.findViewById( R.id.iconId );
		ImageButton testButton = (ImageButton)tests.findViewById( R.id.iconTest );
		nameButton.setImageResource( R.drawable.iconname );
		tests.sortButton.setImageResource( R.drawable.icondateclicklarge );
		idButton.setImageResource( R.drawable.iconid );
		testButton.setImageResource( R.drawable.icontest );
		if ( tests.tests != null )
			Collections.sort( tests.tests, new RecordComparator(1) );
		// The adapter is cleared even when tests.tests is null, which leaves an empty list.
		tests.adapter.clear();
		
		if ( tests.tests != null ) {
			// year, month and day hold the date of the last header. Starting them at 0 gives the
			// first record a header unless its date is all zeros.
			short year = 0;
			byte month = 0;
			byte day = 0;
			for ( int i = 0; i < tests.tests.size(); i++ ){
				EcgRecord item = tests.tests.get( i );
				// the first record of each day gets a date header (2), the rest none (0)
				if (( item.getStartStamp().date.year == year ) && ( item.getStartStamp().date.month == month ) && ( item.getStartStamp().date.day == day )) {
					// For records dated 5 May, 5 May and 6 May, the headers come out 2, 0, 2.
					item.listHeader = 0;
				}
				else {
					year = item.getStartStamp().date.year;
					month = item.getStartStamp().date.month;
					day = item.getStartStamp().date.day;
					item.listHeader = 2;
				}
				tests.adapter.add( item );
			}
			tests.adapter.notifyDataSetChanged();
		} 
	
	}



}
