/*
 * Sorts the remote tests by patient id with RecordComparator(2) and rebuilds the list. Each record
 * whose id starts with a new first char gets header 3. The id icon is shown as selected and the
 * other three reset.
 */
package app.valnonex;

import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;

import java.util.Collections;

import qrs.ecg.RecordComparator;
import qrs.report.EcgRecord;

class SortByIdClickListener implements OnClickListener {

	final ActivityRemoteTests tests;

	SortByIdClickListener( ActivityRemoteTests tests ) {
		this.tests = tests;
	}

	@Override
	public void onClick(View v) {
		ImageButton nameButton = (ImageButton)tests.findViewById( R.id.iconName );
		ImageButton dateButton = (ImageButton)tests.findViewById( R.id.iconDate );
		// sortButton now holds the id icon, so a reload applies this sort again.
		tests.sortButton = (ImageButton)tests.findViewById( R.id.iconId );
		ImageButton testButton = (ImageButton)tests.findViewById( R.id.iconTest );
		nameButton.setImageResource( R.drawable.iconname );
		dateButton.setImageResource( R.drawable.icondate );
		tests.sortButton.setImageResource( R.drawable.iconidclicklarge );
		testButton.setImageResource( R.drawable.icontest );
		if ( tests.tests != null )
			Collections.sort( tests.tests, new RecordComparator(2) );
		tests.adapter.clear();
		if ( tests.tests != null ) {
			// first starts at char 0, so the first record gets a header unless its id itself
			// starts with char 0.
			char first = 0;
			for ( int i = 0; i < tests.tests.size(); i++ ){
				EcgRecord item = tests.tests.get( i );
				char[] serial = item.getPatientId();
				// The first char is upper-cased before the comparison, so ids "ab1" then "Ac2"
				// share one header and get 3, 0.
				if ( Character.isLowerCase( serial[0] ) ) {
					serial[0] = Character.toUpperCase( serial[0] );
				}
				if ( serial[0] != first ) {
					first = serial[0];
					item.listHeader = 3;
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
