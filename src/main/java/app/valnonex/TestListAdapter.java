/*
 * Array adapter that fills one testlist row per EcgRecord, inflating a new row view only when none
 * is passed in for reuse. Text from the record arrives as NUL-terminated char arrays and is cut at
 * the first NUL. A single 256-char scratch buffer is refilled by each call that formats or copies
 * text. Each child view is looked up and null-checked, so a layout lacking one of them is skipped
 * field by field.
 */
package app.valnonex;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import qrs.ecg.ProcessType;
import qrs.report.EcgRecord;

/**
 * Renders one EcgRecord per row: procedure icon, serial number, date, formatted text, and a badge
 * in t0 chosen by record.listHeader.
 */
public class TestListAdapter extends ArrayAdapter {

	/**
	 * The same list reference passed to super, so get(position) reads the row the adapter is
	 * drawing.
	 */
	private ArrayList     items    = null;
	private Activity      activity = null;

	public TestListAdapter(Activity activity, int textViewResourceId, ArrayList objects) {
		super(activity, textViewResourceId, objects);

		this.activity = activity;
		this.items    = objects;
	}

	public View getView(int position, View view, ViewGroup parent) { 
		View v = view; 

		// Each copyPatientName or formatInto call overwrites this buffer, with its length passed
		// as the capacity.
		char[] ctemp = new char[256];

		// A recycled view keeps its old text, colours and visibility, so every branch below sets
		// them again.
		if (v == null) { 
			LayoutInflater vi = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
			v = vi.inflate(R.layout.testlist, null); 
		} 
		
		EcgRecord record = (EcgRecord) items.get(position); 
		
		if (record != null) {
	    	Drawable d = null;
	    	
	        // The icon follows the procedure type; any other type gets the "right" drawable.
	        if (record.getProcType() == ProcessType.QRSPROC_RESTING) {
	            d = activity.getResources().getDrawable(R.drawable.prest);
	        } else if (record.getProcType() == ProcessType.QRSPROC_STRESS) {
	            d = activity.getResources().getDrawable(R.drawable.pstress);
	        } else if (record.getProcType() == ProcessType.QRSPROC_HOLTER) {
	            d = activity.getResources().getDrawable(R.drawable.pholter);
	        } else if (record.getProcType() == ProcessType.QRSPROC_ABPM) {
	            d = activity.getResources().getDrawable(R.drawable.pabpm);
	        } else if (record.getProcType() == ProcessType.QRSPROC_SPIRO) {
	            d = activity.getResources().getDrawable(R.drawable.pspiro);
	        } else {
	            d = activity.getResources().getDrawable(R.drawable.right);
	        }

			ImageView icon = (ImageView) v.findViewById(R.id.icon);
			if (icon != null) {
                icon.setImageDrawable(d);
			}
			
			TextView txt = (TextView) v.findViewById(R.id.t1);
			if (txt != null) {
				String s = new String(record.getPatientId());
                // The id must contain a NUL; with none, indexOf gives -1 and substring throws.
                txt.setText(s.substring(0, s.indexOf(0)));
			}
			
			txt = (TextView) v.findViewById(R.id.t2);
			if (txt != null) {
				String s = new String(record.copyPatientName(ctemp, ctemp.length));
                String m = s.substring(0, s.indexOf(0));
				
				// When several flags are set, confirmed wins over scheduled, and scheduled over overread.
				if (record.isConfirmed()) { 
					// The prefixes +, @ and ~ go with dark blue, dark green and dark red text, and
					// an unflagged row goes back to black.
					txt.setText("+ " + m);
					txt.setTextColor(Color.rgb(0, 0, 150));
				} else if (record.isScheduled()) {
					txt.setText("@ " + m);
					txt.setTextColor(Color.rgb(0, 150, 0));
				} else if (record.isOverread()) { 
					txt.setText("~ " + m);
					txt.setTextColor(Color.rgb(150, 0, 0));
				} else {
					txt.setText(m);
					txt.setTextColor(Color.rgb(0, 0, 0));
				}
			}
			
			txt = (TextView) v.findViewById(R.id.t3);
			if (txt != null) {
				String s = new String(record.formatInto(ctemp, ctemp.length));
				txt.setText(s.substring(0, s.indexOf(0)));
			}
			
			txt = (TextView) v.findViewById(R.id.t0);
			if (txt != null) {
				if (record.listHeader == 1) {
					String s = new String(record.copyPatientName(ctemp, ctemp.length));
                    int indx = s.indexOf(0);
                    // Keeps at most the first character, uppercased: a NUL at index 0 gives an
                    // empty badge, and "smith\0" gives "S".
                    String m = s.substring(0, indx > 1 ? 1 : indx).toUpperCase();
                    txt.setVisibility(View.VISIBLE);
					txt.setText(m);
					txt.setTextColor(Color.rgb(255, 255, 255));
				} else if (record.listHeader == 2) {
					record.formatInto(ctemp, ctemp.length);
					txt.setVisibility(View.VISIBLE);
					// Takes the first ten chars of the formatted text straight from the buffer,
					// with no cut at the NUL, so shorter text carries the NUL and leftover chars.
					txt.setText("" + ctemp[0] + ctemp[1] + ctemp[2] + ctemp[3] + ctemp[4] + ctemp[5] + ctemp[6] + ctemp[7] + ctemp[8] + ctemp[9]);
					txt.setTextColor(Color.rgb(168, 255, 168));
				} else if (record.listHeader == 3) {
					String s = new String(record.getPatientId());
                    int indx = s.indexOf(0);
                    String m = s.substring(0, indx > 1 ? 1 : indx).toUpperCase();
                    txt.setVisibility(View.VISIBLE);
					txt.setText(m);
					txt.setTextColor(Color.rgb(255, 255, 168));
				} else if (record.listHeader == 4) { // procedure
					// Procedure types not listed below show "...".
					String s = "...";
					
					if (record.getProcType() == ProcessType.QRSPROC_RESTING) {
                        s = "Resting ECG";
                    } else if (record.getProcType() == ProcessType.QRSPROC_STRESS) {
                        s = "Stress ECG";
                    } else if (record.getProcType() == ProcessType.QRSPROC_HOLTER) {
                        s = "Holter ECG";
                    } else if (record.getProcType() == ProcessType.QRSPROC_ABPM) {
                        s = "ABPM";
                    } else if (record.getProcType() == ProcessType.QRSPROC_SPIRO) {
                        s = "Spirometry";
                    }
                    
                    txt.setVisibility(View.VISIBLE);
					txt.setText(s);
					txt.setTextColor(Color.rgb(168, 255, 255));
						
				} else {
					// Any other listHeader value, including 0, hides the badge so a recycled row
					// does not show a stale one.
					txt.setVisibility(View.GONE);
				}
			}
		} 

		return v;
	} 
}
