/*
 * Shows the attending and referring physician, clinic, room and release fields for editing, inside
 * a parent activity. onCreate loads the layout and fills the title and fields from the parent's
 * launch intent. saveToIntent later copies all five fields into a given intent as String extras.
 */
package qrs.q1cdlg;

import app.core.PlatformAdapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.widget.EditText;
import android.widget.TextView;

import app.valnonex.R;

import utility.Logger.CardiologyLogger;

public class ActivityPhysician extends Activity {

	public ActivityPhysician() {
		super();
	}

	/**
	 * Assigned in onCreate and reused in onDestroy for the matching log call.
	 */
	private CardiologyLogger logger;

	/**
	 * Converts a char-array extra, which may end in a zero char. Null or empty input gives "", and
	 * {'X',0} gives "X".
	 */
	private String charsToString(char[] data) {
		if (data == null || data.length == 0)
			return "";
		String result = new String(data);
		int off = result.indexOf(0);
		if (off >= 0) {
			result = result.substring(0, off);
		}
		return result;
	}

	/**
	 * Returns false only for a missing intent or title view. A missing "Title" shows "***", and
	 * "Modified" picks a tinted background over white.
	 */
	private boolean bindTitle(Intent intent) {
		if (intent == null)
			return false;
		TextView text = (TextView) findViewById(R.id.title);
		if (text == null)
			return false;
		String title = intent.getStringExtra("Title");
		text.setText(title == null ? "***" : title);
		if (intent.getBooleanExtra("Modified", false)) {
			text.setBackgroundColor(Color.rgb(255, 254, 207));
		} else {
			text.setBackgroundColor(Color.rgb(255, 255, 255));
		}
		return true;
	}

	/**
	 * Returns false at the first missing view, leaving the later fields unfilled.
	 */
	private boolean bindPhysicianFields(Intent intent) {
		if (intent == null)
			return false;
		EditText editText;
		editText = (EditText) findViewById(R.id.ATTENDING);
		if (editText == null)
			return false;
		editText.setText(charsToString(intent.getCharArrayExtra("Attend")));
		editText = (EditText) findViewById(R.id.REFERRING);
		if (editText == null)
			return false;
		editText.setText(charsToString(intent.getCharArrayExtra("Refer")));
		editText = (EditText) findViewById(R.id.CLINIC);
		if (editText == null)
			return false;
		editText.setText(charsToString(intent.getCharArrayExtra("Clinic")));
		editText = (EditText) findViewById(R.id.ROOM);
		if (editText == null)
			return false;
		// Room and release are read as String extras; the other three fields use char arrays.
		editText.setText(intent.getStringExtra("Room"));
		editText = (EditText) findViewById(R.id.RELEASE);
		if (editText == null)
			return false;
		editText.setText(intent.getStringExtra("Release"));
		return true;
	}

	/**
	 * Writes all five fields as Strings, and none of them depends on an enabled flag. Views that
	 * are not found and null text are skipped.
	 */
	public void saveToIntent(Intent intent) {
		EditText editText;
		editText = (EditText) findViewById(R.id.ATTENDING);
		if (editText != null) {
			Editable value = editText.getText();
			if (value != null) {
				intent.putExtra("Attend", value.toString());
			}
		}
		editText = (EditText) findViewById(R.id.REFERRING);
		if (editText != null) {
			Editable value = editText.getText();
			if (value != null) {
				intent.putExtra("Refer", value.toString());
			}
		}
		editText = (EditText) findViewById(R.id.CLINIC);
		if (editText != null) {
			Editable value = editText.getText();
			if (value != null) {
				intent.putExtra("Clinic", value.toString());
			}
		}
		editText = (EditText) findViewById(R.id.ROOM);
		if (editText != null) {
			Editable value = editText.getText();
			if (value != null) {
				intent.putExtra("Room", value.toString());
			}
		}
		editText = (EditText) findViewById(R.id.RELEASE);
		if (editText != null) {
			Editable value = editText.getText();
			if (value != null) {
				intent.putExtra("Release", value.toString());
			}
		}
	}

	/**
	 * Back presses are handed to the hosting parent activity.
	 */
	@Override
	public void onBackPressed() {
		getParent().onBackPressed();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		logger = new CardiologyLogger(new PlatformAdapter(this));
		logger.logOutgoingService2("Physician");
		// The layout must be in place before binding, because the bind methods look up views in
		// it.
		setContentView(R.layout.view_edit_physicianex);
		// Bind failures are logged but do not close the activity.
		if (!bindTitle(getParent().getIntent())) {
			logger.logOemError(toString(), 0, "Invalid Template");
		}
		if (!bindPhysicianFields(getParent().getIntent())) {
			logger.logOemError(toString(), 0, "Invalid Template");
		}
	}

	@Override
	protected void onDestroy() {
		logger.logIncomingService("Physician");
		super.onDestroy();
	} 

}
