/*
 * Alerts that no PDF viewer is available. It plays a short beep on the notification stream, then
 * writes a message to the activity's logger.
 */
package app.valnonex;

import android.media.AudioManager;
import android.media.ToneGenerator;

// Plays an audio tone to alert the user.
class NoPdfViewerRunnable
implements Runnable
{              
  final ActivityLocalTests activity;
  
  NoPdfViewerRunnable (ActivityLocalTests containingActivity)
  {
    this.activity = containingActivity;
  }
  
  @Override
  public void run ()
  {
    // Volume 100 is the top of ToneGenerator's 0 to 100 range.
    ToneGenerator tg = new ToneGenerator (AudioManager.STREAM_NOTIFICATION, 100);
    tg.startTone (ToneGenerator.TONE_PROP_BEEP);
    // Log the failure
    activity.logger.logOemMessage ("No Application Available to View PDF");
  }
}
