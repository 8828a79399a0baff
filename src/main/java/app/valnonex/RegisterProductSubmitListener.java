/*
 * Builds a product key from the four entry views p1 to p4 and hands it to a ProductIdHolder. The
 * key is validated first, then written into a RegistryConfig built for product.platform. Only when
 * both steps succeed does the activity finish with RESULT_OK. If either step fails, the assist
 * view shows the atk_2 text and the screen stays open for another try.
 */
package app.valnonex;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.TextView;

import app.core.CharString;
import qrs.ecg.ProductIdHolder;
import qrs.ecg.RegistryConfig;

class RegisterProductSubmitListener implements OnClickListener  {
	
	final ActivityRegisterProduct product;
	
	RegisterProductSubmitListener(ActivityRegisterProduct product) {
		this.product = product;
	}
	
	@Override
	public void onClick(View v) {
		ProductIdHolder pid = new ProductIdHolder();
		
		// the four key fields are joined with "-"
		CharString p = new CharString();
		
		// A missing view or null text skips only that part. The separator calls after it still
		// run, so each remaining part keeps its place.
		EditText p1 = (EditText)product.findViewById( R.id.p1 );
		if ( p1 != null ) {
			if ( p1.getText() != null ) {
				p.setString( p1.getText().toString() );
			}
		}
		p.setString( "-" );
		
		EditText p2 = (EditText)product.findViewById( R.id.p2 );
		if ( p2 != null ) {
			if ( p2.getText() != null ) {
				p.setString( p2.getText().toString() );
			}
		}
		p.setString( "-" );
		
		EditText p3 = (EditText)product.findViewById( R.id.p3 );
		if ( p3 != null ) {
			if ( p3.getText() != null ) {
				p.setString( p3.getText().toString() );
			}
		}
		p.setString( "-" );
		
		EditText p4 = (EditText)product.findViewById( R.id.p4 );
		if ( p4 != null ) {
			if ( p4.getText() != null ) {
				p.setString( p4.getText().toString() );
			}
		}
		
		pid.setProductId( p );
	
		if ( pid.validate(product.logger) ) {
			
			// The config is created only after validation passes, so a key that fails validate
			// never reaches writeTo.
			RegistryConfig config = new RegistryConfig( product.platform );
			
			if ( pid.writeTo( config, product.logger ) ) {
				Intent b = new Intent();
				product.setResult( Activity.RESULT_OK, b );
				product.finish();
			}
			else {
				// A write failure shows the same atk_2 text as a validation failure.
				TextView assist = (TextView)product.findViewById( R.id.assist );
				if ( assist != null ) {
					assist.setText( product.getString(R.string.atk_2) );
				}
			}
		
		}
		else {
			TextView assist = (TextView)product.findViewById( R.id.assist );
			if ( assist != null ) {
				assist.setText( product.getString(R.string.atk_2) );
			}
		}
			
	}
	
	
	
}
