/*
 * Rebuilds a stored recording from intent extras and draws it. The display metrics set the view's
 * scale, then each of the eight Chan arrays is copied into a Waveform, which is handed to the
 * EcgView. Every menu item and Back end the activity through navigateTo, which returns the chosen
 * Navigate code with RESULT_OK.
 */
package app.valnonex;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import app.core.PlatformAdapter;
import qrs.ecg.Channel;
import qrs.ecg.Waveform;
import utility.Logger.CardiologyLogger;

/**
 * Waveform viewer of a stored test. Shows the leads Chan0..Chan7 (I, II, V1..V6, ChannelLength
 * samples each, sample period SR, quantum QNT) in an EcgView and returns a "Navigate" code 500-505.
 */
public class ActivityEcgView extends Activity
{
	/**
	 * The order fixes which extra feeds which lead: Chan0 is I, Chan1 is II, and Chan2 to Chan7
	 * are V1 to V6.
	 */
	private static final Channel[] channels = { Channel.CHAN_I, Channel.CHAN_II, Channel.CHAN_V1, Channel.CHAN_V2,
		Channel.CHAN_V3, Channel.CHAN_V4, Channel.CHAN_V5, Channel.CHAN_V6 };
	private CardiologyLogger logger;

	/**
	 * Every exit in this class goes through here, so the caller gets RESULT_OK with a code even on
	 * Back.
	 */
	void navigateTo(int operation)
	{
		Intent result = new Intent();
		result.putExtra("Navigate", operation);
		setResult(RESULT_OK, result);
		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		logger = new CardiologyLogger(new PlatformAdapter(this));
		logger.logOutgoingService2("EcgView");
		EcgView ecgView = new EcgView(this);
		setContentView(ecgView);
		DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		ecgView.setScale(displayMetrics.xdpi, displayMetrics.ydpi, displayMetrics.widthPixels, displayMetrics.heightPixels);
		// Without samples (no waveform in the test) the grid is shown with no traces.
		Intent intent = getIntent();
		int length = intent.getIntExtra("ChannelLength", 0);
		if (length > 0)
		{
			// Missing SR or QNT extras give 0 and are passed on unchanged.
			Waveform record = new Waveform(channels.length, channels, length, intent.getIntExtra("SR", 0), intent.getIntExtra("QNT", 0));
			for (int c = 0; c < channels.length; c++)
			{
				int[] data = intent.getIntArrayExtra("Chan" + c);
				short[] samples = record.getSamples(channels[c]);
				// A missing Chan array leaves that lead as Waveform created it. Each int is
				// narrowed to short, so 40000 becomes -25536.
				for (int i = 0; (data != null) && (i < length); i++)
					samples[i] = (short)data[i];
			}
			record.setLimit(length);
			ecgView.setAnnotations(record);
		}
		else
			logger.logOemError(toString(), 1, "No waveform");
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.restview, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		if (item.getItemId() == R.id.viewedit)
			navigateTo(500);
		else if (item.getItemId() == R.id.viewview)
			navigateTo(501);
		else if (item.getItemId() == R.id.viewsummary)
			navigateTo(502);
		else if (item.getItemId() == R.id.viewsave)
			navigateTo(503);
		else if (item.getItemId() == R.id.viewreport)
			navigateTo(504);
		else if (item.getItemId() == R.id.viewclose)
			navigateTo(505);
		else
			return super.onOptionsItemSelected(item);
		return true;
	}

	@Override
	public void onBackPressed()
	{
		// Back reports 505, the same code as the close menu item.
		navigateTo(505);
	}

	@Override
	protected void onDestroy()
	{
		logger.logIncomingService("EcgView");
		super.onDestroy();
	}
}
