/*
 * Handles the single completion message, code 1, that the fetch posts. Success or failure is
 * decided by whether getAccount.account is null. With an account, it returns RESULT_OK with the
 * record's fields packed as Intent extras and finishes. Without one, it shows the lookup-failed
 * text and reveals the ok and cancel buttons bound to the activity's listeners. Other codes are
 * only logged.
 */
package app.valnonex;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.Button;

/************************************************************************************
 * This is the handler for messages from the fetch thread. This handles both
 * successful retrieval and the retry logic in the presence of errors.
 ***********************************************************************************/
class GetAccountHandler extends Handler {
	final ActivityGetAccount getAccount;

	GetAccountHandler( ActivityGetAccount ctx ) {
		super();
		getAccount = ctx;
	}

	@Override
	public void handleMessage(Message msg) {
		if( msg.what == 1 ) {
			if( getAccount.account != null ) {
				try {
					Intent data = new Intent();
					getAccount.setResult( Activity.RESULT_OK, data );
					// Each key is paired with the getter on its own line, and the account id is
					// narrowed to int. A caller reading this result must use these exact key
					// names.
					data.putExtra( "ACCOUNT", (int)getAccount.account.accountId );
					data.putExtra( "BALANCE", getAccount.account.getSex() );
					data.putExtra( "ACCOUNT_QUOTA", getAccount.account.getHeightCm() );
					data.putExtra( "ACCOUNT_NAME", getAccount.account.getCode() );
					data.putExtra( "COST_RESTING_MAN", getAccount.account.getWeightKg() );
					data.putExtra( "COST_RESTING_AUTO", getAccount.account.getAgeYears() );
					data.putExtra( "COST_RESTING_CARD", getAccount.account.getDiagnosisCode() );
					data.putExtra( "COST_STRESS_AUTO", getAccount.account.getDurationMin() );
					data.putExtra( "COST_STRESS_CARD", getAccount.account.getPressureSys() );
					data.putExtra( "COST_HOLTER_AUTO", getAccount.account.getPressureDia() );
					data.putExtra( "COST_HOLTER_CARD", getAccount.account.getHeartRate() );
					// USAGE is added only in usage mode, so a caller must not expect it otherwise.
					if( getAccount.usageMode == true ) {
						data.putExtra( "USAGE", getAccount.usage );
					}
					getAccount.finish();
				} catch( Exception e ) {
					getAccount.log.logException("LOGGER");
					e.printStackTrace();
				}
			} else {
				// Failed to find the account -- alert the user.
				if( getAccount.titleView != null ) {
					getAccount.titleView.setText( getAccount.getString(R.string.getaccount3) );
				}
				if( getAccount.messageView != null ) {
					getAccount.messageView.setText(getAccount.getString(R.string.getaccount4) + System.getProperty("line.separator") + getAccount.getString(R.string.getaccount5) );
				}
				if( getAccount.okButton != null ) {
					getAccount.okButton.setVisibility(Button.VISIBLE);
					getAccount.okButton.setOnClickListener(getAccount.okListener);
				}
				if( getAccount.cancelButton != null ) {
					getAccount.cancelButton.setVisibility(Button.VISIBLE);
					getAccount.cancelButton.setOnClickListener(getAccount.cancelListener);
				}				
			}
		} else {
			getAccount.log.logMessage(this.toString(), msg.what, getAccount.getString(R.string.unknown_message) );
		}
	}

}
