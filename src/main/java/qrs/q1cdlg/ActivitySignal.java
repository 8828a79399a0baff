/*
 * Shows the recording's signal and device details as read-only text, inside a parent activity
 * whose launch intent supplies the values. onCreate loads the layout and fills the title and
 * thirteen text views from the parent's intent. Some values come as char arrays that may end in a
 * zero char, and others as plain strings. Unlike the other editors, it has no saveToIntent, so
 * nothing is written back.
 */
package qrs.q1cdlg;

import app.core.PlatformAdapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.TextView;

import app.valnonex.R;

import utility.Logger.CardiologyLogger;

public class ActivitySignal extends Activity {

	public ActivitySignal() {
		super();
	}

	/**
	 * Created in onCreate and used in onDestroy, so the two calls stay paired.
	 */
	private CardiologyLogger logger;

	/**
	 * Returns "" for null or empty input, and otherwise keeps only the text before the first zero
	 * char.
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
	 * Fails only for a missing intent or title view. A missing "Title" shows "***", and a true
	 * "Modified" flag tints the banner, which is otherwise white.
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
	 * Returns false at the first missing view, so any views after it stay unfilled.
	 */
	private boolean bindSignalFields(Intent intent) {
		if (intent == null)
			return false;
		TextView editText;
		editText = (TextView) findViewById(R.id.DURATION);
		if (editText == null)
			return false;
		// Duration, device, serial, firmware and test date use the char-array conversion; the
		// remaining fields take String extras as given.
		editText.setText(charsToString(intent.getCharArrayExtra("Dur")));
		editText = (TextView) findViewById(R.id.CHANNELS);
		if (editText == null)
			return false;
		editText.setText(intent.getStringExtra("Chan"));
		editText = (TextView) findViewById(R.id.SR);
		if (editText == null)
			return false;
		editText.setText(intent.getStringExtra("sr"));
		editText = (TextView) findViewById(R.id.QUANT);
		if (editText == null)
			return false;
		editText.setText(intent.getStringExtra("q"));
		editText = (TextView) findViewById(R.id.DEVICE);
		if (editText == null)
			return false;
		editText.setText(charsToString(intent.getCharArrayExtra("Dev")));
		editText = (TextView) findViewById(R.id.SN);
		if (editText == null)
			return false;
		editText.setText(charsToString(intent.getCharArrayExtra("sn")));
		editText = (TextView) findViewById(R.id.FW);
		if (editText == null)
			return false;
		editText.setText(charsToString(intent.getCharArrayExtra("fw")));
		editText = (TextView) findViewById(R.id.BATTERY);
		if (editText == null)
			return false;
		editText.setText(intent.getStringExtra("batt"));
		editText = (TextView) findViewById(R.id.BW);
		if (editText == null)
			return false;
		editText.setText(intent.getStringExtra("bw"));
		editText = (TextView) findViewById(R.id.EIF);
		if (editText == null)
			return false;
		editText.setText(intent.getStringExtra("eif"));
		editText = (TextView) findViewById(R.id.ARF);
		if (editText == null)
			return false;
		editText.setText(intent.getStringExtra("arf"));
		editText = (TextView) findViewById(R.id.BLF);
		if (editText == null)
			return false;
		editText.setText(intent.getStringExtra("blf"));
		editText = (TextView) findViewById(R.id.TESTDATE);
		if (editText == null)
			return false;
		editText.setText(charsToString(intent.getCharArrayExtra("td")));
		return true;
	}

	/**
	 * Back presses are passed to the parent activity that hosts this one.
	 */
	@Override
	public void onBackPressed() {
		getParent().onBackPressed();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		logger = new CardiologyLogger(new PlatformAdapter(this));
		logger.logOutgoingService2("Signal");
		// The layout is set first, because the bind methods look up views in it.
		setContentView(R.layout.view_edit_signalex);
		// A bind failure is logged, and the activity still opens.
		if (!bindTitle(getParent().getIntent())) {
			logger.logOemError(toString(), 0, "Invalid Template");
		}
		if (!bindSignalFields(getParent().getIntent())) {
			logger.logOemError(toString(), 0, "Invalid Template");
		}
	}

	@Override
	protected void onDestroy() {
		logger.logIncomingService("Signal");
		super.onDestroy();
	} 

}
