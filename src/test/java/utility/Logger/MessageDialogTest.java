/*
 * Checks that CardiologyLogger's message helpers start dialog activities for a result from the
 * host activity. OK-only dialogs use request code 1001 and OK/Cancel dialogs use 1000. answer()
 * takes the next started intent, builds that dialog, checks its text, clicks one button and
 * returns the result code. Each show call must therefore be followed by exactly one answer call,
 * in the same order.
 */
package utility.Logger;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import app.core.PlatformAdapter;
import app.valnonex.R;

@RunWith(RobolectricTestRunner.class)
public class MessageDialogTest {

	/** Opens the dialog the host asked for, checks its request code and text, clicks the button and returns the result code. */
	private static int answer(Activity host, Class<? extends Activity> dialog, int request, String text, int button) {
		// Taking the next started intent removes it, so each answer call sees the next show
		// request.
		ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
		assertEquals(dialog.getName(), started.intent.getComponent().getClassName());
		assertEquals(request, started.requestCode);
		Activity d = Robolectric.buildActivity(dialog, started.intent).setup().get();
		assertEquals(text, ((TextView) d.findViewById(R.id.message)).getText().toString());
		d.findViewById(button).performClick();
		// Clicking either button must finish the dialog, so that a result code is set.
		assertTrue(d.isFinishing());
		return shadowOf(d).getResultCode();
	}

	@Test
	public void dialogsShowTheMessageAndReturnTheirResult() {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		CardiologyLogger log = new CardiologyLogger(new PlatformAdapter(host));

		log.showMessageOk(host, "Saved");
		assertEquals(Activity.RESULT_OK, answer(host, ActivityMessageOk.class, 1001, "Saved", R.id.ok));
		log.showAlert(host, "Invalid field.");
		// showAlert opens the same OK dialog, with the same request code, as showMessageOk.
		assertEquals(Activity.RESULT_OK, answer(host, ActivityMessageOk.class, 1001, "Invalid field.", R.id.ok));

		log.showMessageOkCancel(host, "Continue?", false);
		assertEquals(Activity.RESULT_OK, answer(host, ActivityMessageOkCancel.class, 1000, "Continue?", R.id.ok));
		log.showMessageOkCancel(host, "Continue?", false);
		// Cancel gives RESULT_CANCELED; OK gives RESULT_OK.
		assertEquals(Activity.RESULT_CANCELED, answer(host, ActivityMessageOkCancel.class, 1000, "Continue?", R.id.cancel));
	}
}
