/*
 * Shows product details on an about screen and re-reads them when the registration or key-transfer
 * screens return. refreshInfo builds a ReportEncryption from the shared PlatformAdapter and
 * logger, then copies its values into whichever text views the layout holds; a null value shows as
 * "...". onActivityResult chains request 101 into ActivityTransferKey under request 102, but only
 * when 101 ends with RESULT_OK. A result for request 100 or 102 triggers a refresh. onCreate must
 * set appContext and logger before its first refreshInfo call, because that method uses both.
 */
package app.valnonex;

import app.core.CharString;
import app.core.PlatformAdapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import qrs.ecg.RegistryConfig;
import qrs.ecg.ReportEncryption;

import utility.Logger.CardiologyLogger;

public class ActivityAbout extends Activity {
	CardiologyLogger logger=null;
	private PlatformAdapter appContext;
	//
	private View.OnClickListener
	registerListener=new RegisterProductClickListener(this),
	serviceListener=new UnlockTransferKeyListener(this);
	//
	void refreshInfo() {  
		// The ReportEncryption is built again on every call rather than kept in a field, so each
		// refresh starts from a new object.
		final ReportEncryption ret=new ReportEncryption(appContext, new RegistryConfig(appContext), logger);
		// Version
		final TextView vid=(TextView)findViewById(R.id.version);
		// Each view is filled only if the layout contains it, so a layout without one of these ids
		// still loads.
		if (null!=vid) vid.setText("1.50");
		// Product ID
		final TextView pid=(TextView)findViewById(R.id.pid);
		if (null!=pid) {	
			final CharString c=ret.getInfo();
			if (null!=c) pid.setText(c.getString());
			else pid.setText("...");
		}
		// Serial number
		final TextView sn=(TextView)findViewById(R.id.sn);
		if (null!=sn)  {
			final CharString chstr=ret.getHeader();
			if (null!=chstr) {
				final String fullsn=new String(chstr.toCharArray2());
				sn.setText(fullsn);
			} else sn.setText("...");
		}
		// Licence
		final TextView l=(TextView)findViewById(R.id.license);
		if (null!=l) {	
			final CharString ec=ret.getBlockE();
			final CharString ac=ret.getBlockA();
			if ((null!=ec) && (null!=ac)) {
				String combined=new String(ec.toCharArray2());
				// The first block is cut at its first NUL character before the second is appended.
				// For example, "AB\0xx" becomes "AB".
				int cutAt=combined.indexOf(0);
				if (cutAt>=0) combined=combined.substring(0,cutAt);
				combined+="  "+(new String(ac.toCharArray2()));
				// The second cut can only fall inside the appended block, since the first block
				// has already lost its NULs. For example, "AB" + "  " + "CD\0z" gives "AB  CD".
				cutAt=combined.indexOf(0);
				if (cutAt>=0) combined=combined.substring(0,cutAt);
				l.setText(combined);
			} else l.setText("...");
		}
		final TextView l1=(TextView)findViewById(R.id.l1);
		if (null!=l1) {	
			final CharString c=ret.getBlockB();
			if (null!=c) l1.setText(new String(c.toCharArray2()));
			else l1.setText("...");
		}
		final TextView l2=(TextView)findViewById(R.id.l2);
		if (null!=l2) {	
			final CharString c=ret.getBlockC();
			if (null!=c) l2.setText(new String(c.toCharArray2()));
			else l2.setText("...");
		}
		final TextView l3=(TextView)findViewById(R.id.l3);
		if (null!=l3) {	
			final CharString c=ret.getBlockD();
			if (null!=c) l3.setText(new String(c.toCharArray2()));
			else l3.setText("...");
		}
	}
	//
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		if (requestCode==100) refreshInfo();
		else if (requestCode==101) {
			// If request 101 ends with any other result code, nothing follows and the screen is
			// not refreshed.
			if (resultCode==RESULT_OK)
				try {
					final Intent activateKeyIntent=new Intent(this.getBaseContext(),ActivityTransferKey.class);
					startActivityForResult(activateKeyIntent,102);
				} catch (Exception m) {
					logger.logExceptionMessage("LOGGER");
					m.printStackTrace();
				}
		} else if (requestCode==102) refreshInfo();
	}
	//
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// appContext and logger must exist before refreshInfo runs below, because refreshInfo
		// passes both to ReportEncryption.
		appContext=new PlatformAdapter(this);
		logger=new CardiologyLogger(new PlatformAdapter(this));
		logger.logOutgoingService2("ABOUT");
		setContentView(R.layout.about);
		refreshInfo();
		// RegProd button
		final Button button=(Button)findViewById(R.id.regprod);
		// Each button is wired only if the layout has it. The listeners are built with this
		// activity when the object is constructed.
		if (null!=button) button.setOnClickListener(registerListener);
		// TxKey button
		final Button buttonlv=(Button)findViewById(R.id.service);
		if (null!=buttonlv) buttonlv.setOnClickListener(serviceListener);
	}
	//
	@Override
	protected void onDestroy() {
		logger.logIncomingService("ABOUT");
		super.onDestroy();
	}
}
