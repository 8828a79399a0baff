/*
 * Builds the context menu for the remote test list. The record at tests.selectedPosition supplies
 * the header title from its patient name. The items Open, Delete and Cancel get ids 200, 201 and
 * 203, in that order.
 */
package app.valnonex;

import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.View;
import android.view.View.OnCreateContextMenuListener;
import android.widget.ListAdapter;

import qrs.report.EcgRecord;

class RemoteContextMenuListener implements OnCreateContextMenuListener {
	
	final ActivityRemoteTests tests;
	
	RemoteContextMenuListener(ActivityRemoteTests tests) {
		this.tests = tests;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {
		ListAdapter adapter = tests.testList.getAdapter();
		// copyPatientName fills this buffer, limited to text.length (256 chars), and the title
		// String is built from what it returns.
		char[] text = new char[256];
		EcgRecord item = (EcgRecord)adapter.getItem( tests.selectedPosition );
		// A null record leaves the menu empty.
		if ( item != null ) {
			menu.setHeaderTitle( new String( item.copyPatientName(text, text.length) ) );
			menu.add( 0, 200, 1, "Open" );
			menu.add( 0, 201, 2, "Delete" );
			menu.add( 0, 203, 3, "Cancel" );
		}
	}

}
