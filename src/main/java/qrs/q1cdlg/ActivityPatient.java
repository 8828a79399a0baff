/*
 * Shows one patient's identity and address fields for editing, inside a parent activity whose
 * launch intent supplies the values. onCreate loads the layout, then fills the title banner and
 * the edit fields from the parent's intent extras. Most text extras arrive as char arrays that may
 * end in a zero char, and are turned into strings first. saveToIntent copies the edited values
 * back into a given intent as String extras. The caller chooses that intent.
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

public class ActivityPatient extends Activity {

	public ActivityPatient() {
		super();
	}

	/**
	 * Created in onCreate and used again in onDestroy, so onDestroy relies on onCreate having run
	 * first.
	 */
	private CardiologyLogger logger;

	/**
	 * Returns "" for a null or empty array and cuts the text at the first zero char, so
	 * {'A','B',0,'x'} gives "AB".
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
	 * Returns false if the intent or the title view is missing. A missing "Title" extra shows
	 * "***".
	 */
	private boolean bindTitle(Intent intent) {
		if (intent == null)
			return false;
		TextView text = (TextView) findViewById(R.id.title);
		if (text == null)
			return false;
		String title = intent.getStringExtra("Title");
		text.setText(title == null ? "***" : title);
		// A true "Modified" flag gives the banner a tinted background; otherwise it is plain
		// white.
		if (intent.getBooleanExtra("Modified", false)) {
			text.setBackgroundColor(Color.rgb(255, 254, 207));
		} else {
			text.setBackgroundColor(Color.rgb(255, 255, 255));
		}
		return true;
	}

	/**
	 * Returns false at the first view it cannot find, leaving the fields after it unset. The
	 * "EditName" flag, false by default, decides whether the id and name fields can be edited.
	 */
	private boolean bindPatientFields(Intent intent) {
		if (intent == null)
			return false;
		boolean enabled = intent.getBooleanExtra("EditName", false);
		EditText editText;
		String patientId = charsToString(intent.getCharArrayExtra("Id"));
		editText = (EditText) findViewById(R.id.PID);
		if (editText == null)
			return false;
		editText.setText(patientId);
		editText.setEnabled(enabled);
		String patient = charsToString(intent.getCharArrayExtra("Patient"));
		String surname = "";
		String prefix = "";
		String postfix = "";
		// The name extra is split on '^' into surname, first part and optional second part.
		// "DOE^JOHN^Q" gives surname "DOE", prefix "JOHN " and postfix "Q ". "DOE" alone becomes
		// the surname only.
		if (patient != null) {
			int off = patient.indexOf("^");
			if (off >= 0) {
				surname = patient.substring(0, off);
				off++;
				String first = patient.substring(off);
				int middle = first.indexOf("^");
				if (middle >= 0) {
					prefix = first.substring(0, middle) + " ";
					middle++;
					// A trailing '^' with nothing after it, as in "DOE^JOHN^", adds no postfix.
					if (middle < first.length())
						postfix = first.substring(middle) + " ";
				} else {
					prefix = first.substring(0) + " ";
				}
			} else {
				surname = patient.substring(0);
			}
		}
		// Puts the surname last, so "DOE^JOHN^Q" is shown as "JOHN Q DOE".
		patient = prefix + postfix + surname;
		editText = (EditText) findViewById(R.id.pname);
		if (editText == null)
			return false;
		editText.setText(patient);
		editText.setEnabled(enabled);
		editText = (EditText) findViewById(R.id.DOB);
		if (editText == null)
			return false;
		// Date of birth arrives as a String extra, unlike the char-array address fields.
		editText.setText(intent.getStringExtra("Dob"));
		editText = (EditText) findViewById(R.id.STREET);
		if (editText == null)
			return false;
		editText.setText(charsToString(intent.getCharArrayExtra("Street")));
		editText = (EditText) findViewById(R.id.CITY);
		if (editText == null)
			return false;
		editText.setText(charsToString(intent.getCharArrayExtra("City")));
		editText = (EditText) findViewById(R.id.STATE);
		if (editText == null)
			return false;
		editText.setText(charsToString(intent.getCharArrayExtra("State")));
		editText = (EditText) findViewById(R.id.ZIP);
		if (editText == null)
			return false;
		editText.setText(charsToString(intent.getCharArrayExtra("Zip")));
		editText = (EditText) findViewById(R.id.TELEPHONE);
		if (editText == null)
			return false;
		editText.setText(charsToString(intent.getCharArrayExtra("Phone")));
		return true;
	}

	/**
	 * Each missing view is skipped, not treated as an error, and null text writes nothing.
	 */
	public void saveToIntent(Intent intent) {
		EditText editText;
		editText = (EditText) findViewById(R.id.PID);
		if (editText != null) {
			Editable value = editText.getText();
			// Id and name are written only while their fields are enabled, so a read-only name is
			// never sent back in its reordered display form.
			if (value != null && editText.isEnabled()) {
				intent.putExtra("Id", value.toString());
			}
		}
		editText = (EditText) findViewById(R.id.pname);
		if (editText != null) {
			Editable value = editText.getText();
			if (value != null && editText.isEnabled()) {
				intent.putExtra("Patient", value.toString());
			}
		}
		editText = (EditText) findViewById(R.id.DOB);
		if (editText != null) {
			Editable value = editText.getText();
			if (value != null) {
				intent.putExtra("Dob", value.toString());
			}
		}
		editText = (EditText) findViewById(R.id.STREET);
		if (editText != null) {
			Editable value = editText.getText();
			if (value != null) {
				intent.putExtra("Street", value.toString());
			}
		}
		editText = (EditText) findViewById(R.id.CITY);
		if (editText != null) {
			Editable value = editText.getText();
			if (value != null) {
				intent.putExtra("City", value.toString());
			}
		}
		editText = (EditText) findViewById(R.id.STATE);
		if (editText != null) {
			Editable value = editText.getText();
			if (value != null) {
				intent.putExtra("State", value.toString());
			}
		}
		editText = (EditText) findViewById(R.id.ZIP);
		if (editText != null) {
			Editable value = editText.getText();
			if (value != null) {
				intent.putExtra("Zip", value.toString());
			}
		}
		editText = (EditText) findViewById(R.id.TELEPHONE);
		if (editText != null) {
			Editable value = editText.getText();
			if (value != null) {
				intent.putExtra("Phone", value.toString());
			}
		}
	}

	/**
	 * Back presses go to the parent activity, which assumes this activity is always hosted by one.
	 */
	@Override
	public void onBackPressed() {
		getParent().onBackPressed();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		logger = new CardiologyLogger(new PlatformAdapter(this));
		logger.logOutgoingService2("Patient");
		// The layout must be set before the bind steps, because they look up views in it.
		setContentView(R.layout.view_edit_patientex);
		// A failed bind is only logged; the activity still opens with whatever fields were filled.
		if (!bindTitle(getParent().getIntent())) {
			logger.logOemError(toString(), 0, "onCreate");
		}
		if (!bindPatientFields(getParent().getIntent())) {
			logger.logOemError(toString(), 0, "onCreate");
		}
	}

	@Override
	protected void onDestroy() {
		logger.logIncomingService("Patient");
		super.onDestroy();
	} 

}
