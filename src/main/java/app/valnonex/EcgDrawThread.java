/*
 * Redraws an `EcgView` onto its surface in a loop while running is true, drawing only when
 * `needsDraw` is set. Other threads set `needsDraw` to ask for a frame and call
 * `setRunning(false)` to end the loop.
 */
package app.valnonex;

import android.annotation.SuppressLint;
import android.graphics.Canvas;
import android.view.SurfaceHolder;

class EcgDrawThread extends Thread 
{
	final EcgView ecgView;

	private SurfaceHolder holder = null;
	private EcgView view         = null;
	
	private volatile boolean running = false;
	volatile boolean needsDraw;

	public EcgDrawThread (EcgView ecgView, SurfaceHolder holder, EcgView view) 
	{
		this.ecgView      = ecgView;
		this.holder       = holder;
		this.view         = view;
	      this.needsDraw    = true;
	}
	
	public void setRunning (boolean run) 
	{
		running = run;
	}

	@SuppressLint ("WrongCall")
	@Override
	public void run () 
	{
		needsDraw = true;

		// The loop keeps spinning while running, even when no redraw is pending.
		while (running) 
		{
			if (needsDraw)
			{
				Canvas c = null;
				
				try 
				{
					c = holder.lockCanvas (null);

					// Drawing and clearing the flag happen under the holder lock; a request set
					// during `onDraw` is cleared without drawing again.
					synchronized (holder) 
					{
						view.onDraw (c);
  		                  needsDraw = false;
					}
				}
				finally 
				{
					// `lockCanvas` can return null when the surface isn't ready; only a canvas
					// that was locked is posted.
					if (c != null)
					{
						holder.unlockCanvasAndPost (c);
					}
				}
			}
		}
	}
}
