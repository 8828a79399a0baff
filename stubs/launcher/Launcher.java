/*
 * Stand-in for the Android host (the device's launcher): under Robolectric it starts a launcher activity of the
 * manifest, prints what each screen shows (its views' texts) and follows the screens it starts, handing a finished
 * screen's result back to the screen that started it, until a screen waits for the user.
 * Run: mvn -B test -Dtest=Launcher -Dsurefire.failIfNoSpecifiedTests=false [-Dlaunch=app.valnonex.ActivityTabNew]
 */
package launcher;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class Launcher {

	@Test
	public void launch() throws Exception {
		String wanted = System.getProperty("launch", "app.valnonex.CardiologySuite");
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		Intent start = null;
		for (ResolveInfo info : RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0))
			if (info.activityInfo.name.equals(wanted))
				start = new Intent(main).setClassName(info.activityInfo.packageName, info.activityInfo.name);
		if (start == null)
			throw new IllegalArgumentException(wanted + " is no launcher activity of the manifest");

		List<Activity> screens = new ArrayList<Activity>();
		List<Intent> intents = new ArrayList<Intent>();
		screens.add(show(start));
		intents.add(start);
		// At most 30 transitions are followed, a cap Android itself does not have.
		for (int step = 0; step < 30; step++) {
			Intent next = waitForNext();
			Activity top = screens.get(screens.size() - 1);
			if (next != null) {
				// Each started intent gets a new activity: unlike Android, launch modes and intent
				// flags such as single top or clear top are not honored, and the screen below is
				// never paused or stopped.
				screens.add(show(next));
				intents.add(next);
			} else if (top.isFinishing() && screens.size() > 1) {
				ShadowActivity finished = shadowOf(top);
				System.out.println("== " + top.getClass().getSimpleName() + " finished with result " + finished.getResultCode());
				screens.remove(screens.size() - 1);
				shadowOf(screens.get(screens.size() - 1)).receiveResult(intents.remove(intents.size() - 1),
						finished.getResultCode(), finished.getResultIntent());
			} else {
				System.out.println("== " + top.getClass().getSimpleName() + " waits for the user");
				return;
			}
		}
	}

	private static Activity show(Intent intent) throws Exception {
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(type, intent).setup().get();
		ShadowLooper.idleMainLooper();
		System.out.println("== " + type.getSimpleName());
		print(activity.getWindow().getDecorView());
		return activity;
	}

	/** Waits up to two seconds for a screen to be started (screens may start one from a worker thread). */
	private static Intent waitForNext() throws InterruptedException {
		for (int i = 0; i < 20; i++) {
			ShadowLooper.idleMainLooper();
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (next != null)
				return next;
			Thread.sleep(100);
		}
		return null;
	}

	private static void print(View view) {
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			if (text.length() == 0)
				text = ((TextView) view).getHint();
			if (text != null && text.length() > 0)
				System.out.println("   " + view.getClass().getSimpleName() + ": " + text);
		}
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i));
	}
}
