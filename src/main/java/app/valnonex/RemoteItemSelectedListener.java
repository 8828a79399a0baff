/*
 * Keeps tests.selectedPosition in step with the list's selection, which the context menu reads.
 */
package app.valnonex;

import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;

class RemoteItemSelectedListener implements OnItemSelectedListener {

	final ActivityRemoteTests tests;
	
	RemoteItemSelectedListener(ActivityRemoteTests tests) {
		this.tests = tests;
	}
	
	@Override
	public void onItemSelected(AdapterView< ? > arg0, View v, int index, long arg3) {
		tests.selectedPosition = index;
	}

	@Override
	public void onNothingSelected( AdapterView< ? > arg0 ) {
		// -1 marks that no row is selected.
		tests.selectedPosition = -1;
	}
}
