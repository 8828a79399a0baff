/*
 * On a tap, takes the EcgRecord at the tapped position from the list adapter and passes it to
 * downloadTest.
 */
package app.valnonex;

import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;

import qrs.report.EcgRecord;

class RemoteItemClickListener implements OnItemClickListener {

	final ActivityRemoteTests tests;

	RemoteItemClickListener( ActivityRemoteTests tests ) {
		this.tests = tests;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The position comes from the click itself, not from selectedPosition.
		EcgRecord item = (EcgRecord)tests.testList.getAdapter().getItem(position);
		tests.downloadTest( item );
	}



}
