/*
 * Sets up a transfer screen for one account. onCreate reads the account id and balance from the
 * intent, hooks the from and to spinners (default positions 0 and 1), pre-fills the amount with
 * "100" and wires OK and cancel. The listeners, TransferMessageHandler and TransferRunnable are
 * each built with this activity. readAmount returns an amount in hundredths, taken either from the
 * intent balance or from a number parsed out of the stored block.
 */
package app.valnonex;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import app.core.CharString;
import app.core.PlatformAdapter;
import qrs.ecg.RegistryConfig;
import qrs.ecg.ReportEncryption;
import utility.Logger.CardiologyLogger;

public class ActivityTransfer extends Activity
{
	long accountId, balance;
	private PlatformAdapter context;
	Button okButton, cancelButton;
	CardiologyLogger logger;

	// Reads an amount in hundredths, from the balance (tier 0) or the stored block (tier 1)
	final long readAmount(int tier)
	{
		// Any tier other than 0 or 1, or a null block, leaves the result at 0.
		long amount = 0;
		if (tier == 0)
		{
			amount = balance;
		}
		else if (tier == 1)
		{
			// The block is read fresh from ReportEncryption on each call instead of being cached.
			ReportEncryption r = new ReportEncryption(context, new RegistryConfig(context), logger);
			CharString block = r.getBlockA();
			if (block != null)
			{
				int index = 0;
				// Skip to number
				while (index < block.length() && (block.charAt(index) < '0' || block.charAt(index) > '9'))
					index++;
				// Read the number
				while (index < block.length() && block.charAt(index) >= '0' && block.charAt(index) <= '9')
				{
					// For example, a block "id 12.5x" skips to '1', reads 12, then the fraction
					// gives 12*10+5 = 125 and 125*10 = 1250 hundredths, because 'x' is not a
					// digit.
					amount = (amount * 10) + block.charAt(index) - '0';
					index++;
				}
				// Scale the number
				if (block.charAt(index) == '.')
				{
					// Skip the decimal point
					index++;
					// Multiplying by ten twice always moves the value to hundredths. A missing
					// digit contributes 0, so "3." becomes 300.
					amount *= 10;
					if (block.charAt(index) >= '0' && block.charAt(index) <= '9')
					{
						amount += block.charAt(index) - '0';
						index++;
					}
					amount *= 10;
					if (block.charAt(index) >= '0' && block.charAt(index) <= '9')
					{
						amount += block.charAt(index) - '0';
						index++;
					}
				}
				else
				{
					// No fraction, scale to hundredths
					amount *= 100;
				}
			}
		}
		return amount;
	}

	private AdapterView.OnItemSelectedListener fromSelectListener = new FromLocationSpinnerListener(this);
	private AdapterView.OnItemSelectedListener toSelectListener   = new ToLocationSpinnerListener(this);
	private View.OnClickListener okClickListener      = new TransferClickListener(this);
	private View.OnClickListener cancelClickListener  = new TransferCancelListener(this);
	Handler handler = new TransferMessageHandler(this);
	Runnable updateTask = new TransferRunnable(this);
	
		/******************************************************************************
	 * Called when the activity is first created.
	 * @param savedInstanceState - Bundle, saved state
	 *****************************************************************************/
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The spinner and balance logic uses this adapter over the base context, while the logger
		// gets its own adapter over the activity.
		context = new PlatformAdapter(this.getBaseContext());
		logger = new CardiologyLogger(new PlatformAdapter(this));
		logger.logOutgoingService2("Transfer");
		setContentView(R.layout.cfgtransfer);
		accountId = getIntent().getLongExtra("Account", 0);
		// Balance is read as an int extra and widened into the long field. It defaults to 0 when
		// absent.
		balance = getIntent().getIntExtra("Balance", 0);
		Spinner fromSpinner = (Spinner)findViewById(R.id.from);
		if (fromSpinner != null)
		{
			fromSpinner.setOnItemSelectedListener(fromSelectListener);
			fromSpinner.setSelection(0);
		}
		Spinner toSpinner = (Spinner)findViewById(R.id.to);
		if (toSpinner != null)
		{
			toSpinner.setOnItemSelectedListener(toSelectListener);
			// The to spinner starts one position after the from spinner, so the two do not show
			// the same entry at first.
			toSpinner.setSelection(1);
		}
		EditText amountText = (EditText)this.findViewById(R.id.amount);
		if (amountText != null)
			amountText.setText("100");

		okButton = (Button)this.findViewById(R.id.ok);
		if (okButton != null)
			okButton.setOnClickListener(okClickListener);
		cancelButton = (Button)this.findViewById(R.id.cancel);
		if (cancelButton != null)
			cancelButton.setOnClickListener(cancelClickListener);
	}
	



	/******************************************************************************
	 * Called to completely destroy the activity
	 *****************************************************************************/
	@Override
	protected void onDestroy()
	{
		logger.logIncomingService("Transfer");
		super.onDestroy() ;
	}
}
