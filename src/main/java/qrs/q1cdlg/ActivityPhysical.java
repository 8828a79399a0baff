/*
 * Shows a patient's physical data, inside a parent activity whose launch intent supplies the
 * values. Spinners show sex, race and ambulatory status as list positions. Edit fields show age,
 * height and weight. onCreate loads the layout and binds the title and fields from the parent's
 * intent. saveToIntent writes the spinner positions and the height and weight back as extras, and
 * leaves age out.
 */
package qrs.q1cdlg;

import app.core.PlatformAdapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import app.valnonex.R;

import utility.Logger.CardiologyLogger;

public class ActivityPhysical extends Activity {

    /**
     * Set in onCreate; onDestroy logs through it, so it depends on onCreate having run.
     */
    private CardiologyLogger logger;

    public ActivityPhysical() {
        super();
    }

    /**
     * Empty or null input gives ""; otherwise the text stops at the first zero char.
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
     * Fails only when the intent or the title view is missing. A missing title shows "***", and a
     * true "Modified" flag tints the banner instead of leaving it white.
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
     * Stops and returns false at the first missing view, so the views after it keep their layout
     * defaults.
     */
    private boolean bindPhysicalFields(Intent intent) {
        if (intent == null)
            return false;
        Spinner spinner;
        spinner = (Spinner) findViewById(R.id.SEX);
        if (spinner == null)
            return false;
        // A missing "Sex" extra selects position 0, the first spinner entry. The race and
        // ambulatory spinners do the same below.
        spinner.setSelection(intent.getIntExtra("Sex", 0));
        EditText editText;
        editText = (EditText) findViewById(R.id.AGE);
        if (editText == null)
            return false;
        editText.setText(charsToString(intent.getCharArrayExtra("Age")));
        // Age is shown read-only, and saveToIntent does not write it back.
        editText.setEnabled(false);
        editText = (EditText) findViewById(R.id.HEIGHT);
        if (editText == null)
            return false;
        editText.setText(charsToString(intent.getCharArrayExtra("Ht")));
        editText = (EditText) findViewById(R.id.WEIGHT);
        if (editText == null)
            return false;
        editText.setText(charsToString(intent.getCharArrayExtra("Wt")));
        spinner = (Spinner) findViewById(R.id.RACE);
        if (spinner == null)
            return false;
        spinner.setSelection(intent.getIntExtra("Race", 0));
        spinner = (Spinner) findViewById(R.id.AMBULATORY);
        if (spinner == null)
            return false;
        spinner.setSelection(intent.getIntExtra("Amb", 0));
        return true;
    }

    /**
     * Spinner values are saved as int positions and height and weight as String text. A view that
     * is not found is skipped.
     */
    public void saveToIntent(Intent intent) {
        Spinner spinner = (Spinner) findViewById(R.id.SEX);
        if (spinner != null) {
            intent.putExtra("Sex", spinner.getSelectedItemPosition());
        }
        EditText editText;
        editText = (EditText) findViewById(R.id.HEIGHT);
        if (editText != null) {
            Editable value = editText.getText();
            if (value != null) {
                intent.putExtra("Ht", value.toString());
            }
        }
        editText = (EditText) findViewById(R.id.WEIGHT);
        if (editText != null) {
            Editable value = editText.getText();
            if (value != null) {
                intent.putExtra("Wt", value.toString());
            }
        }
        spinner = (Spinner) findViewById(R.id.RACE);
        if (spinner != null) {
            intent.putExtra("Race", spinner.getSelectedItemPosition());
        }
        spinner = (Spinner) findViewById(R.id.AMBULATORY);
        if (spinner != null) {
            intent.putExtra("Amb", spinner.getSelectedItemPosition());
        }

    }

    /**
     * Back handling is passed to the parent activity, which must exist.
     */
    @Override
    public void onBackPressed() {
        getParent().onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        logger = new CardiologyLogger(new PlatformAdapter(this));
        logger.logOutgoingService2("Physical");
        // The layout is loaded before binding, because the bind methods look up views in it.
        setContentView(R.layout.view_edit_physicalex);
        // A failed bind is logged with the same message for both steps, and the activity carries
        // on.
        if (!bindTitle(getParent().getIntent())) {
            logger.logOemError(toString(), 0, "Invalid Template");
        }
        if (!bindPhysicalFields(getParent().getIntent())) {
            logger.logOemError(toString(), 0, "Invalid Template");
        }
    }

    @Override
    protected void onDestroy() {
        logger.logIncomingService("Physical");
        super.onDestroy();
    }

}
