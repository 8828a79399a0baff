/*
 * Renders each log entry as a list row. getView reuses or inflates the row view, looks up the
 * entry by position in the list given to the constructor, and picks an icon and body text color
 * from the entry's type. It then puts the date and text into the two text views.
 */
package utility.Logger;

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

import app.valnonex.R;

/**
 * Adapter that shows log entries in a list.
 */
public class LogAdapter extends ArrayAdapter
{
	private Activity activity;
	/**
	 * Indexed directly by the position passed to getView, so it must hold LogEntry objects.
	 */
	private ArrayList entries;

	public LogAdapter (Activity ctx, int txtViewResourceId, ArrayList objects)
	{
	    super(ctx, txtViewResourceId, objects);

	    activity = ctx;
	    entries = objects;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
	    View v = convertView;
		// Only when no recycled row is supplied is a new one inflated.
		if (v == null)
	    {
	        LayoutInflater inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        v = inflater.inflate(R.layout.loglist, null);
	    }

	    LogEntry entry = (LogEntry)entries.get(position);
	    // When the entry is null, the view is returned without being filled.
	    if (entry != null)
	    {
	    	Drawable icon = null;
	    	// Every branch below overwrites this default.
	    	int textColor = Color.BLACK;
	    	if (entry.getType() == LogErrorCode.CODE_MEMERR)
	    	{
	    		icon = activity.getResources().getDrawable(R.drawable.log_memory);
	    		textColor = Color.rgb(255, 100, 100);
	    	}
	    	else if (entry.getType() == LogErrorCode.CODE_SYSERR)
	    	{
	    		icon = activity.getResources().getDrawable(R.drawable.log_error);
	    		textColor = Color.rgb(255, 100, 100);
	    	}
	    	else if (entry.getType() == LogErrorCode.CODE_SYSMSG)
	    	{
	    		icon = activity.getResources().getDrawable(R.drawable.log_info);
	    		textColor = Color.BLACK;
	    	}
	    	else if (entry.getType() == LogErrorCode.CODE_EXCMSG)
	    	{
	    		icon = activity.getResources().getDrawable(R.drawable.log_except);
	    		textColor = Color.rgb(255, 100, 100);
	    	}
	    	else if (entry.getType() == LogErrorCode.CODE_OEMERR)
	    	{
	    		icon = activity.getResources().getDrawable(R.drawable.log_detail);
	    		textColor = Color.GRAY;
	    	}
	    	else
	    	{
	    		// Any unmatched type is drawn like OEMMSG. The assert checks this only when
	    		// assertions are enabled.
	    		assert entry.getType() == LogErrorCode.CODE_OEMMSG;
	    		icon = activity.getResources().getDrawable(R.drawable.log_detail);
	    		textColor = Color.GRAY;
	    	}
	    	
	    	ImageView imgIcon = (ImageView)v.findViewById(R.id.icon);
	    	// The null checks let a layout that lacks one of these ids still be filled.
	    	if (imgIcon != null) imgIcon.setImageDrawable(icon);
	    	TextView tt = (TextView)v.findViewById(R.id.l1);
	    	if (tt != null)
	    	{
	    		tt.setText(entry.getDate());
		    	// The date is always grey (100,100,100), and only the body text takes the type's
		    	// color.
		    	tt.setTextColor(Color.rgb(100, 100, 100));
	    	}
	    	
	    	TextView bt = (TextView)v.findViewById(R.id.l2);
	    	if (bt != null)
	    	{
	    		bt.setText(entry.getText());
		    	bt.setTextColor(textColor);
	    	}
	    }

	    return v;
	}
}
