/*
 * Sends the user's activation details to a RemoteTestDb on a worker thread and reports the outcome
 * to the activity's handler. Message 0 means accepted, 1 means refused with the error text under
 * "Error", and 2 means the request threw. activity.secret is a fresh 512-char buffer that the
 * request fills and that carries the error text back on refusal.
 */
package app.valnonex;

import android.os.Bundle;
import android.os.Message;

import app.core.PlatformAdapter;
import emr.uai.RemoteTestDb;

/**
 * Run in a thread during the activation process
 */
class ActivationRunnable implements Runnable {

	final ActivityActivate activity;
	
	ActivationRunnable(ActivityActivate activity) {
		this.activity = activity;
	}
	
	public void run() {
		try {
			activity.secret = new char[512];

			RemoteTestDb         r = null;
			r = new RemoteTestDb(new PlatformAdapter(activity));

			boolean result = false;

			// Each field gets a '\0' appended before conversion, so the request receives
			// NUL-terminated char arrays.
			result = r.requestActivation((activity.passwordText + '\0').toCharArray(),
					(activity.accountText + '\0').toCharArray(),
					(activity.nameText + '\0').toCharArray(),
					(activity.telephoneText + '\0').toCharArray(),
					(activity.organizationText + '\0').toCharArray(),
					(activity.emailText + '\0').toCharArray(),
					(activity.userName + '\0').toCharArray(),
					activity.secret, activity.secret.length);

			if (result) {
				// activation succeeded
				activity.handler.sendEmptyMessage(0);
			} else {
				String secretstr = new String(activity.secret);
				
				// The error text ends at the first NUL; if there is none, all 512 chars are kept.
				int i = secretstr.indexOf(0);
				
				if (i >= 0) 
					secretstr = secretstr.substring(0, i);
				
				// activation refused, error text in the bundle
				Message msg = new Message();
				Bundle b = new Bundle();
				msg.what = 1;
				b.putString("Error", secretstr); 
				msg.setData(b);			

				activity.handler.sendMessage(msg);
			}

		} catch (Exception e) {
			// activation request threw
			activity.handler.sendEmptyMessage(2);
		} 
	}
}
