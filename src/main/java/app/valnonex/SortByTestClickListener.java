/*
 * Sorts the remote tests by process type with RecordComparator(3) and rebuilds the list. The first
 * record of each new type gets header 4. The test icon is shown as selected and the others reset.
 */
package app.valnonex;

import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;

import java.util.Collections;

import qrs.ecg.ProcessType;
import qrs.ecg.RecordComparator;
import qrs.report.EcgRecord;

class SortByTestClickListener implements OnClickListener {

	final ActivityRemoteTests tests;

	SortByTestClickListener( ActivityRemoteTests tests ) {
		this.tests = tests;
	}

	@Override
	public void onClick(View v) {
		ImageButton nameButton = (ImageButton)tests.findViewById( R.id.iconName );
		ImageButton dateButton = (ImageButton)tests.findViewById( R.id.iconDate );
		ImageButton idButton = (ImageButton)tests.findViewById( R.id.iconId );
		// sortButton now holds the test icon, so a reload applies this sort again.
		tests.sortButton = (ImageButton)tests.findViewById( R.id.iconTest );
		nameButton.setImageResource( R.drawable.iconname );
		dateButton.setImageResource( R.drawable.icondate );
		idButton.setImageResource( R.drawable.iconid );
		tests.sortButton.setImageResource( R.drawable.icontestclicklarge );
		if ( tests.tests != null )
			Collections.sort( tests.tests, new RecordComparator(3) );
		tests.adapter.clear();
		if ( tests.tests != null ) {
			// QRSPROC_LAST is the starting value, so the first record gets a header unless its own
			// type is QRSPROC_LAST.
			ProcessType first = ProcessType.QRSPROC_LAST;
			for ( int i = 0; i < tests.tests.size(); i++ ){
				EcgRecord item = tests.tests.get( i );
				// Types A, A, B in that order give headers 4, 0, 4.
				if ( item.getProcType() != first ) {
					first = item.getProcType();
					item.listHeader = 4;
				}
				else {
					item.listHeader = 0;
				}
				tests.adapter.add( item );
			}			
			tests.adapter.notifyDataSetChanged();
		}
	}

}
