/*
 * Sorts the remote tests by patient name with RecordComparator(0) and rebuilds the list. Each
 * record whose name starts with a new first char gets header 1. The name icon is shown as selected
 * and the others reset.
 */
package app.valnonex;

import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;

import java.util.Collections;

import qrs.ecg.RecordComparator;
import qrs.report.EcgRecord;

class SortByNameClickListener implements OnClickListener {

	final ActivityRemoteTests tests;

	SortByNameClickListener( ActivityRemoteTests tests ) {
		this.tests = tests;
	}

	@Override
	public void onClick(View v) {
		// This one buffer is filled by copyPatientName for each record in turn, and only date[0]
		// is read from it.
		char[] date = new char[256];
		// sortButton now holds the name icon, so a reload applies this sort again.
		tests.sortButton = (ImageButton)tests.findViewById( R.id.iconName );
		ImageButton dateButton = (ImageButton)tests.findViewById( R.id.iconDate );
		ImageButton idButton = (ImageButton)tests.findViewById( R.id.iconId );
		ImageButton testButton = (ImageButton)tests.findViewById( R.id.iconTest );
		tests.sortButton.setImageResource( R.drawable.iconnameclicklarge );
		dateButton.setImageResource( R.drawable.icondate );
		idButton.setImageResource( R.drawable.iconid );
		testButton.setImageResource( R.drawable.icontest );
		if ( tests.tests != null )
			Collections.sort( tests.tests, new RecordComparator(0) );
		tests.adapter.clear();
		if ( tests.tests != null ) {
			// first starts at char 0, so the first record gets a header unless its name is empty.
			char first = 0;
			for ( int i = 0; i < tests.tests.size(); i++ ){
				EcgRecord item = tests.tests.get( i );
				item.copyPatientName( date, date.length );
				// Upper-casing makes consecutive names "adams" and "Allen" share a header: 1, 0.
				if ( Character.isLowerCase( date[0] ) ) {
					date[0] = Character.toUpperCase( date[0] );
				}
				if ( date[0] != first ) {
					first = date[0];
					item.listHeader = 1;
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
