/*
 * On a long press, stores the pressed position and opens the list's context menu.
 */
package app.valnonex;

import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemLongClickListener;

class RemoteItemLongClickListener implements OnItemLongClickListener {

	final ActivityRemoteTests tests;

	RemoteItemLongClickListener( ActivityRemoteTests tests ) {
		this.tests = tests;
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		// This must be set before showContextMenu, because the menu builder reads selectedPosition
		// to pick its record.
		tests.selectedPosition = position;
		tests.testList.showContextMenu();
		// Returning true consumes the press, so no plain item click follows it.
		return true;
	}

}
