/*
 * Shows a read-only text summary of three groups of resting screen settings: acquisition, direct
 * view page and direct view rhythm. onCreate builds the PlatformAdapter, then the logger from it,
 * sets the layout, attaches the four listener fields to their image buttons and calls
 * refreshDisplay. refreshDisplay reads a new RestingConfig on each call and writes each value into
 * its TextView, so helper and logger must already be set. onActivityResult calls it again only for
 * request code 102 with RESULT_OK. Nothing is edited here; the text always comes from the stored
 * configuration.
 */
package qrs.procs.resting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import app.core.PlatformAdapter;
import qrs.ecg.Lead;
import app.valnonex.R;
import utility.Logger.CardiologyLogger;

/**
 * Summary of the resting screen settings: acquisition from the Acq values, direct view page from
 * the DvPag values, direct view rhythm from the DvRhy values. Each configure button opens an
 * editor; the summary is rebuilt only when one returns.
 */
public class ActivityRestingConfigurationScreens extends Activity
{
	/**
	 * Package-private and null until onCreate runs; refreshDisplay and onDestroy both log through
	 * it.
	 */
	CardiologyLogger logger;
	private PlatformAdapter helper;
				
	/**
	 * These listeners are built when the activity object is constructed, before onCreate, so at
	 * that point they get an activity whose helper and logger are still null.
	 */
	private View.OnClickListener configureAcqListener = new ConfigurationScreensAcqListener(this);
	private View.OnClickListener configureDvPagListener = new ConfigurationScreensDvPagListener(this);
	private View.OnClickListener configureDvRhyListener = new ConfigurationScreensDvRhyListener(this);
	private View.OnClickListener cancelListener = new ScreensCancelListener(this);
	
	/**
	 * Rebuilds every summary field from storage rather than from cached values, so a second call
	 * shows anything saved since the first. Any exception in the block is caught and logged as
	 * "Invalid layout" with code 200, and fields already written keep their new text.
	 */
	void refreshDisplay()
	{
		try
		{
			RestingConfig params = new RestingConfig();
			// If loading fails, no field is touched and the views keep whatever text they already
			// had; the same error code 200 is used as for an exception.
			if (params.loadConfig(helper, logger) == false)
			{
				// Error
				logger.logOemError("RestingConfigurationScreens", 200, "param null");
			}
			else
			{
				// These three locals are reused by the acquisition, direct view page and direct
				// view rhythm sections in turn.
				int count;
				int i;
				int v;
				
				TextView textview;
				// Each lookup is null-checked, so a view missing from the layout skips only its
				// own field.
				textview = (TextView)findViewById(R.id.acqgain);
				if(textview != null) 
				{
					// The empty-string concatenation turns the int into text unchanged, e.g. a
					// gain of 10 shows "10".
					textview.setText("" + params.getAcqGain());
				}
				textview = (TextView)findViewById(R.id.acqspeed);
				if(textview != null) 
				{
					textview.setText("" + params.getAcqSpeed());
				}
				textview = (TextView)findViewById(R.id.acqview);
				if(textview != null) 
				{
					StringBuilder buffer = new StringBuilder();
					
					// The view code sets how many leads are listed: 0, 1, 2 and 3 give 1, 3, 6 and
					// 12. For example, v = 2 writes the prefix "(6)  " and then six lead names.
					// Any other code leaves count at 0.
					v = params.getAcqView();
					count = 0;
					if (v == 0)
					{
						buffer.append("(1)  ");
						count = 1;
					}
					else if (v == 1)
					{
						buffer.append("(3)  ");
						count = 3;
					}
					else if (v == 2)
					{
						buffer.append("(6)  ");
						count = 6;
					}
					else if (v == 3)
					{
						buffer.append("(12)  ");
						count = 12;
					}
					
					if (count > 0)
					{
						for (i=0; i<count; i++)
						{
							// The separator goes before every lead except the first, so no
							// trailing comma is written.
							if (i > 0)
							{
								buffer.append(", ");
							}
								
							// A lead that matches none of the twelve constants below adds no name,
							// but its separator has already been added.
							Lead lead = params.getAcqLead(v, i);
							if (lead == Lead.LEAD_I)
							{
								buffer.append("I");
							}
							else if (lead == Lead.LEAD_II)
							{
								buffer.append("II");
							}
							else if (lead == Lead.LEAD_III)
							{
								buffer.append("III");
							}
							else if (lead == Lead.LEAD_aVR)
							{
								buffer.append("aVR");
							}
							else if (lead == Lead.LEAD_aVL)
							{
								buffer.append("aVL");
							}
							else if (lead == Lead.LEAD_aVF)
							{
								buffer.append("aVF");
							}
							else if (lead == Lead.LEAD_V1)
							{
								buffer.append("V1");
							}
							else if (lead == Lead.LEAD_V2)
							{
								buffer.append("V2");
							}
							else if (lead == Lead.LEAD_V3)
							{
								buffer.append("V3");
							}
							else if (lead == Lead.LEAD_V4)
							{
								buffer.append("V4");
							}
							else if (lead == Lead.LEAD_V5)
							{
								buffer.append("V5");
							}
							else if (lead == Lead.LEAD_V6)
							{
								buffer.append("V6");
							}
						}

						// For example, a 3-lead view holding I, II and III shows "(3)  I, II,
						// III".
						textview.setText(buffer.toString());
					}
					else
					{
						// Shown when the view code is outside 0 to 3.
						textview.setText("...");
					}
				}
				textview = (TextView)findViewById(R.id.acqshowtoolbar);
				if(textview != null) 
				{
					// The boolean toolbar flag is shown as the words Yes or No.
					if (params.isAcqShowToolbar() == true)
					{
						textview.setText("Yes");
					}
					else
					{
						textview.setText("No");
					}
				}

				
				
				// The direct view page section repeats the acquisition steps, using the DvPag
				// getters and views.
				textview = (TextView)findViewById(R.id.dvpaggain);
				if(textview != null) 
				{
					textview.setText("" + params.getDvPagGain());
				}
				textview = (TextView)findViewById(R.id.dvpagspeed);
				if(textview != null) 
				{
					textview.setText("" + params.getDvPagSpeed());
				}
				textview = (TextView)findViewById(R.id.dvpagview);
				if(textview != null) 
				{
					StringBuilder buffer = new StringBuilder();
					
					// This uses the same code-to-count mapping as the acquisition view, e.g. 3
					// gives "(12)  " and twelve names.
					v = params.getDvPagView();
					count = 0;
					if (v == 0)
					{
						buffer.append("(1)  ");
						count = 1;
					}
					else if (v == 1)
					{
						buffer.append("(3)  ");
						count = 3;
					}
					else if (v == 2)
					{
						buffer.append("(6)  ");
						count = 6;
					}
					else if (v == 3)
					{
						buffer.append("(12)  ");
						count = 12;
					}

					if (count > 0)
					{
						for (i=0; i<count; i++)
						{
							if (i > 0)
							{
								buffer.append(", ");
							}
								
							Lead lead = params.getDvPagLead(v, i);
							if (lead == Lead.LEAD_I)
							{
								buffer.append("I");
							}
							else if (lead == Lead.LEAD_II)
							{
								buffer.append("II");
							}
							else if (lead == Lead.LEAD_III)
							{
								buffer.append("III");
							}
							else if (lead == Lead.LEAD_aVR)
							{
								buffer.append("aVR");
							}
							else if (lead == Lead.LEAD_aVL)
							{
								buffer.append("aVL");
							}
							else if (lead == Lead.LEAD_aVF)
							{
								buffer.append("aVF");
							}
							else if (lead == Lead.LEAD_V1)
							{
								buffer.append("V1");
							}
							else if (lead == Lead.LEAD_V2)
							{
								buffer.append("V2");
							}
							else if (lead == Lead.LEAD_V3)
							{
								buffer.append("V3");
							}
							else if (lead == Lead.LEAD_V4)
							{
								buffer.append("V4");
							}
							else if (lead == Lead.LEAD_V5)
							{
								buffer.append("V5");
							}
							else if (lead == Lead.LEAD_V6)
							{
								buffer.append("V6");
							}
						}

						textview.setText(buffer.toString());
					}
					else
					{
						textview.setText("...");
					}
				}
				textview = (TextView)findViewById(R.id.dvpagshowtoolbar);
				if(textview != null) 
				{
					if (params.isDvPagShowToolbar() == true)
					{
						textview.setText("Yes");
					}
					else
					{
						textview.setText("No");
					}
				}
				

				
				// The rhythm section has the same gain, speed, view and toolbar fields, and also
				// scale and grid.
				textview = (TextView)findViewById(R.id.dvrhygain);
				if(textview != null) 
				{
					textview.setText("" + params.getDvRhyGain());
				}
				textview = (TextView)findViewById(R.id.dvrhyspeed);
				if(textview != null) 
				{
					textview.setText("" + params.getDvRhySpeed());
				}
				textview = (TextView)findViewById(R.id.dvrhyview);
				if(textview != null) 
				{
					StringBuilder buffer = new StringBuilder();
					
					// Same mapping again, read from the DvRhy settings.
					v = params.getDvRhyView();
					count = 0;
					if (v == 0)
					{
						buffer.append("(1)  ");
						count = 1;
					}
					else if (v == 1)
					{
						buffer.append("(3)  ");
						count = 3;
					}
					else if (v == 2)
					{
						buffer.append("(6)  ");
						count = 6;
					}
					else if (v == 3)
					{
						buffer.append("(12)  ");
						count = 12;
					}
					
					if (count > 0)
					{
						for (i=0; i<count; i++)
						{
							if (i > 0)
							{
								buffer.append(", ");
							}
								
							Lead lead = params.getDvRhyLead(v, i);
							if (lead == Lead.LEAD_I)
							{
								buffer.append("I");
							}
							else if (lead == Lead.LEAD_II)
							{
								buffer.append("II");
							}
							else if (lead == Lead.LEAD_III)
							{
								buffer.append("III");
							}
							else if (lead == Lead.LEAD_aVR)
							{
								buffer.append("aVR");
							}
							else if (lead == Lead.LEAD_aVL)
							{
								buffer.append("aVL");
							}
							else if (lead == Lead.LEAD_aVF)
							{
								buffer.append("aVF");
							}
							else if (lead == Lead.LEAD_V1)
							{
								buffer.append("V1");
							}
							else if (lead == Lead.LEAD_V2)
							{
								buffer.append("V2");
							}
							else if (lead == Lead.LEAD_V3)
							{
								buffer.append("V3");
							}
							else if (lead == Lead.LEAD_V4)
							{
								buffer.append("V4");
							}
							else if (lead == Lead.LEAD_V5)
							{
								buffer.append("V5");
							}
							else if (lead == Lead.LEAD_V6)
							{
								buffer.append("V6");
							}
						}

						textview.setText(buffer.toString());
					}
					else
					{
						textview.setText("...");
					}
				}
				textview = (TextView)findViewById(R.id.dvrhyscale);
				if(textview != null) 
				{
					// DvRhy scale 0, 1 and 2 show None, HR and RR. Any other value shows an empty
					// field.
					if (params.getDvRhyScale() == 0)
					{
						textview.setText("None");
					}
					else if (params.getDvRhyScale() == 1)
					{
						textview.setText("HR");
					}
					else if (params.getDvRhyScale() == 2)
					{
						textview.setText("RR");
					}
					else
					{
						textview.setText("");
					}
				}
				// The grid flag is shown as Yes or No, like the toolbar flags.
				textview = (TextView)findViewById(R.id.dvrhygrid);
				if(textview != null) 
				{
					if (params.isDvRhyGrid() == true)
					{
						textview.setText("Yes");
					}
					else
					{
						textview.setText("No");
					}
				}
				textview = (TextView)findViewById(R.id.dvrhyshowtoolbar);
				if(textview != null) 
				{
					if (params.isDvRhyShowToolbar() == true)
					{
						textview.setText("Yes");
					}
					else
					{
						textview.setText("No");
					}
				}
			}
		}
		catch(Exception e)
		{
			// Error
			logger.logOemError("RestingConfigurationScreens", 200, "Invalid layout");
		}
	}

	/**
	 * Only request code 102 with RESULT_OK triggers a refresh. Other codes and cancelled results
	 * leave the summary as it is. The returned Intent is ignored because refreshDisplay rereads
	 * the stored configuration.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		// See which child activity is calling us back.
		super.onActivityResult(requestCode, resultCode, data);
	    
		// There is a single case, so any other request code falls through the switch with no
		// effect.
		switch (requestCode) 
		{
			case 102:
		if (resultCode == RESULT_OK) 
		{
		    refreshDisplay();
		}
		break;
		}
	}

	
	/*************************************************************************************************/
	/** Called when the activity is first created. */
	/*************************************************************************************************/
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

		// The helper must exist first because the logger is constructed from it.
		helper = new PlatformAdapter(this);
		logger = new CardiologyLogger(helper);
		// This call is paired with logIncomingService in onDestroy, and both use the same tag.
		logger.logOutgoingService2("RestingConfigurationScreens");			
		
		// Set the view layout resource to use
		setContentView(R.layout.cfgrestscreens);

		// Find configure acquisition button and attach a click listener to it
		ImageButton imageButton = (ImageButton) findViewById(R.id.configure_acq);
		// A missing button is logged with its own code, 1 to 4 in button order, and setup
		// continues with the next one.
		if(imageButton != null) 
		{
			imageButton.setOnClickListener(configureAcqListener);
		}
		else
		{
			logger.logOemError("RestingConfigurationScreens", 1, "Invalid layout");
		}

		
		// Find configure direct view page button and attach a click listener to it
		imageButton = (ImageButton) findViewById(R.id.configure_dvpag);
		if(imageButton != null) 
		{
			imageButton.setOnClickListener(configureDvPagListener);
		}
		else
		{
			logger.logOemError("RestingConfigurationScreens", 2, "Invalid layout");
		}
					
		// Find configure direct view rythm button and attach a click listener to it
		imageButton = (ImageButton) findViewById(R.id.configure_dvrhy);
		if(imageButton != null) 
		{
		    imageButton.setOnClickListener(configureDvRhyListener);
		}
		else
		{
			logger.logOemError("RestingConfigurationScreens", 3, "Invalid layout");
		}
		
		// Find cancel button and attach a click listener to the cancel button
		imageButton = (ImageButton) findViewById(R.id.ibcancel);
		if(imageButton != null) 
		{
			imageButton.setOnClickListener(cancelListener);
		 } 
		else
		{
			logger.logOemError("RestingConfigurationScreens", 4, "Invalid layout");
		}
		
		// This must run after setContentView. Before the layout is set, every findViewById returns
		// null and every field would be skipped.
		refreshDisplay();
	}

	/*************************************************************************************************/
	/** The final call you receive before your activity is destroyed. */
	/*************************************************************************************************/
	@Override
	protected void onDestroy() 
	{
		// The logger call comes before super.onDestroy, while the activity is still intact.
		logger.logIncomingService("RestingConfigurationScreens");			
		super.onDestroy();
	}

}
