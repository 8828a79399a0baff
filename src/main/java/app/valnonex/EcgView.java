package app.valnonex;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import app.core.Bounds;
import app.core.PlatformAdapter;
import app.core.TouchTracker;
import app.overlay.SegmentOverlayRenderer;
import qrs.ecg.Lead;
import qrs.ecg.ProtocolSession;
import qrs.ecg.TracePlotter;
import qrs.ecg.Waveform;
import utility.Logger.CardiologyLogger;

/**
 * Displays ECG traces over a millimeter measurement grid.
 */
public class EcgView 
extends SurfaceView 
implements SurfaceHolder.Callback 
{

  /** Thread to generate display redraw calls */
  private EcgDrawThread drawThread = null;
  /** Touch handler */
  private TouchTracker touchTracker = null;
  /** Status bar string */
  private String   statusText = new String();
  /** ECG data used to generate individual channel traces */
  private ProtocolSession ecgData;
  /** Generates a common visual style for multiple display components */
  private SegmentOverlayRenderer painter;
  /** Primary application logger */
  private CardiologyLogger  logger;
  /** List of three-channel lead identifiers. */
  private Lead threeLeads[] = { Lead.LEAD_I, Lead.LEAD_II, Lead.LEAD_III };
  /** List of twelve-channel lead identifiers */
  private Lead twelveLeads[] = 
      { 
        Lead.LEAD_I, Lead.LEAD_II, Lead.LEAD_III,
        Lead.LEAD_aVR, Lead.LEAD_aVL, Lead.LEAD_aVF,        
        Lead.LEAD_V1, Lead.LEAD_V2, Lead.LEAD_V3,
        Lead.LEAD_V4, Lead.LEAD_V5, Lead.LEAD_V6        
      };
  
  /** Record supplied by the client and rendered over the grid. */
  private Waveform annotations;
  /** Screen resolution in dots per inch, across */
  private float xDpi;
  /**
   * Both resolutions are zero until setScale is called, and onDraw steps grid lines by them and
   * divides by them.
   */
  private float yDpi;
  /** Screen width in pixels. */
  private int screenWidthPx;
  /**
   * The screen size and both resolutions go to a new TracePlotter on every draw.
   */
  private int screenHeightPx;
  /** Flags when the drawing thread must be recreated on next surface creation */
  private boolean needsRecreate;
  /** Current width of view in pixels */
  private int viewWidth;
  /** Current height of view in pixels */
  private int viewHeight;
  /** Paint used for grid and text drawing */
  private final Paint      paint = new Paint();

  
  /**
   * Construct the view for the specified application context. 
   * 
   * @param context Reference to the application context.
   */
  public EcgView (
      Context  context 
    )
  {
    super (context);
    needsRecreate = false;
    logger        = new CardiologyLogger(new PlatformAdapter(context));
    painter       = new SegmentOverlayRenderer (logger);
    // The three constructors do the same setup; a change to one must be made in all three.
    logger.logOemMessage (this.toString());
    
    // Announce intent to handle surface holder callbacks
    getHolder ().addCallback (this);

    // Create the thread that will do surface drawing.
    drawThread = new EcgDrawThread (this, getHolder (), this);
    setFocusable (true);

    // Initial view size, will be reset when surface changes.
    viewWidth  = 796;
    viewHeight = 300;
    
    // Assume no annotations to start
    annotations = null;
    
    // Allocate ECG data structure.
    ecgData = new ProtocolSession();
    
    // Initial display assumes three traces
    initThreeLeads(); 
    // ecgData and drawThread must exist before these calls, which write into the session and raise
    // needsDraw. Each setter rebuilds statusText from both fields, so the line is complete only
    // after the second call.
    setGain (10);
    setSpeed (25);
  } 

  /**
   * This two-argument form is the one Android uses when the view is inflated from a layout.
   */
  public EcgView (
      Context  context, 
      AttributeSet attrs
      ) 
  {
    super(context, attrs);
    needsRecreate = false;
    logger        = new CardiologyLogger(new PlatformAdapter(context));
    painter       = new SegmentOverlayRenderer (logger);
    logger.logOemMessage (this.toString());

    // Announce intent to handle surface holder callbacks
    getHolder ().addCallback (this);

    // Create the thread that will do surface drawing.
    drawThread = new EcgDrawThread (this, getHolder (), this);
    setFocusable (true);

    // Initial view size, will be reset when surface changes.
    viewWidth  = 796;
    viewHeight = 300;

    // Assume no annotations to start
    annotations = null;
    
    // Allocate ECG data structure.
    ecgData = new ProtocolSession();
    
    // Initial display assumes three traces
    initThreeLeads(); 
    setGain (10);
    setSpeed (25);
  } 
  
  /**
   * Constructor with a default style; the setup matches the other two.
   */
  public EcgView (
      Context  context, 
      AttributeSet attrs, 
      int defStyle
      )
  {
    super(context, attrs, defStyle);
    needsRecreate = false;
    logger        = new CardiologyLogger(new PlatformAdapter(context));
    painter       = new SegmentOverlayRenderer (logger);
    logger.logOemMessage (this.toString());

    // Announce intent to handle surface holder callbacks
    getHolder ().addCallback (this);

    // Create the thread that will do surface drawing.
    drawThread = new EcgDrawThread (this, getHolder (), this);
    setFocusable (true);

    // Initial view size, will be reset when surface changes.
    viewWidth  = 796;
    viewHeight = 300;

    // Assume no annotations to start
    annotations = null;
    
    // Allocate ECG data structure.
    ecgData = new ProtocolSession();
    
    // Initial display assumes three traces
    initThreeLeads(); 
    setGain (10);
    setSpeed (25);
  } 
  
  /**
   * Decrease gain setting for this display component. 
   */
  private void decreaseGain ()
  {
    // Gain steps down 20 -> 10 -> 5. At 5 or any value off this ladder, nothing changes and no
    // redraw is requested.
    if (ecgData.getGain () == 20)
    {
      setGain (10);
    }
    else if (ecgData.getGain () == 10)
    {
      setGain (5);
    }
    else
    {
      // Assume this is a bounds error
      return;
    }
    
    this.drawThread.needsDraw = true;
  }
  
  /**
   * Decrease speed setting for this display component
   */
  private void decreaseSpeed ()
  {
    // Speed steps down 50 -> 25 -> 10 -> 5, with 5 as the floor. setSpeed itself requests the
    // redraw.
    if (ecgData.getSpeed () == 50)
    {
      setSpeed (25);
    }
    else if (ecgData.getSpeed () == 25)
    {
      setSpeed (10);
    }
    else if (ecgData.getSpeed () == 10)
    {
      setSpeed (5);
    }
    else
    {
      // Assume this is a bounds error
      return;
    }
  }
  
  /**
   * Increase the gain setting for this display component.
   */
  private void increaseGain ()
  {
    // Gain steps up 5 -> 10 -> 20, with 20 as the ceiling.
    if (ecgData.getGain () == 5)
    {
      setGain (10);
    }
    else if (ecgData.getGain () == 10)
    {
      setGain (20);
    }
    else
    {
      // Assume this is a bounds error
      return;
    }
    
    this.drawThread.needsDraw = true;
  }
  
  private void increaseSpeed  ()
  {
    // Speed steps up 5 -> 10 -> 25 -> 50, with 50 as the ceiling.
    if (ecgData.getSpeed () == 5)
    {
      setSpeed (10);
    }
    else if (ecgData.getSpeed () == 10)
    {
      setSpeed (25);
    }
    else if (ecgData.getSpeed () == 25)
    {
      setSpeed (50);
    }
    else
    {
      // Assume this is a bounds error
      return;
    }
    
  }
  
  /**
   * Rotate drag direction forward through available leads.
   */
  private void rotateLeadsForward ()
  {
    // Leads rotate only in the three-channel layout; the twelve-lead layout is left unchanged.
    if (ecgData.getChannelCount () == 3)
    {
      for (int i=0; i < 3; i++)
      {
        // Each channel moves one step through I, II, III, aVR, aVL, aVF, V1..V6 and wraps after
        // V6. From I, II, III a forward step gives II, III, aVR. A lead outside this cycle is
        // written back unchanged.
        Lead lead = ecgData.lookupLead (i, 0);
        
        if (lead == Lead.LEAD_I)
        {
          lead = Lead.LEAD_II;
        }
        else if (lead == Lead.LEAD_II)
        {
          lead = Lead.LEAD_III;
        }
        else if (lead == Lead.LEAD_III)
        {
          lead = Lead.LEAD_aVR;
        }
        else if (lead == Lead.LEAD_aVR)
        {
          lead = Lead.LEAD_aVL;
        }
        else if (lead == Lead.LEAD_aVL)
        {
          lead = Lead.LEAD_aVF;
        }
        else if (lead == Lead.LEAD_aVF)
        {
          lead = Lead.LEAD_V1;
        }
        else if (lead == Lead.LEAD_V1)
        {
          lead = Lead.LEAD_V2;
        }
        else if (lead == Lead.LEAD_V2)
        {
          lead = Lead.LEAD_V3;
        }
        else if (lead == Lead.LEAD_V3)
        {
          lead = Lead.LEAD_V4;
        }
        else if (lead == Lead.LEAD_V4)
        {
          lead = Lead.LEAD_V5;
        }
        else if (lead == Lead.LEAD_V5)
        {
          lead = Lead.LEAD_V6;
        }
        else if (lead == Lead.LEAD_V6)
        {
          lead = Lead.LEAD_I;
        }
        
        ecgData.setLead (i, lead);
      }
      
      this.drawThread.needsDraw = true;
    }
  }
  
  /**
   * Rotate drag direction back through available leads.
   */
  private void rotateLeadsBackward ()
  {
    if (ecgData.getChannelCount () == 3)
    {
      for (int i=0; i < 3; i++)
      {
        Lead lead = ecgData.lookupLead (i, 0);
        
        if (lead == Lead.LEAD_I)
        {
          lead = Lead.LEAD_V6;
        }
        else if (lead == Lead.LEAD_II)
        {
          lead = Lead.LEAD_I;
        }
        else if (lead == Lead.LEAD_III)
        {
          lead = Lead.LEAD_II;
        }
        else if (lead == Lead.LEAD_aVR)
        {
          lead = Lead.LEAD_III;
        }
        else if (lead == Lead.LEAD_aVL)
        {
          lead = Lead.LEAD_aVR;
        }
        else if (lead == Lead.LEAD_aVF)
        {
          lead = Lead.LEAD_aVL;
        }
        else if (lead == Lead.LEAD_V1)
        {
          lead = Lead.LEAD_aVF;
        }
        else if (lead == Lead.LEAD_V2)
        {
          lead = Lead.LEAD_V1;
        }
        else if (lead == Lead.LEAD_V3)
        {
          lead = Lead.LEAD_V2;
        }
        else if (lead == Lead.LEAD_V4)
        {
          lead = Lead.LEAD_V3;
        }
        else if (lead == Lead.LEAD_V5)
        {
          lead = Lead.LEAD_V4;
        }
        else if (lead == Lead.LEAD_V6)
        {
          lead = Lead.LEAD_V5;
        }
        
        ecgData.setLead (i, lead);
      }
      
      this.drawThread.needsDraw = true;
    }
  }
  
  /**
   * Initialize a display of three control channels on six inch strip.
   */
  public void initThreeLeads ()
  {
    // Pre-load channel data
    ecgData.setChannelCount (3);
    ecgData.setRowCount (1);
    ecgData.setSegmentLength (10000);
    
    for (int i = 0; i < 3; i += 1)
    {
      ecgData.setLead (i, threeLeads[i]);  
      ecgData.setPlotId (i, 0, i);
      ecgData.setFlagged (i, 0, true);
      // 0xff000000 is opaque black in Android's ARGB color int.
      ecgData.setCell (i, 0, 0xff000000, 0, 0);
      // ((2*i)+1)*10000/6 gives 1666, 5000 and 8333 for i = 0, 1 and 2. These are the midpoints of
      // three equal parts of 0..10000, truncated by integer division.
      ecgData.setVertPlotAnchor (i, 0, ((2 * i) + 1) * 10000 / 6);
      ecgData.setVertTextAnchor (i, 0, ((2 * i) + 1) * 10000 / 6);
      ecgData.setLimit (i, 0, 20);
      ecgData.setHorzTextAnchor (i, 0, 20);
    }
    
    // Enable view refresh on next timer callback
    this.drawThread.needsDraw = true;
  }

  /**
   * Set scale of visible picture using the screen resolution and size.
   * 
   * @param xDpi dots per inch in x axis.
   * @param yDpi dots per inch in y axis.
   * @param widthPx screen width in pixels.
   * @param heightPx screen height in pixels.
   */
  public void setScale (
      final float xDpi, 
      final float yDpi,
      final int widthPx, 
      final int heightPx
      )
  {
    // xDpi and yDpi must be positive before the first draw. onDraw advances grid rows and columns
    // by them and divides by them for the micrometer bounds.
    this.xDpi = xDpi;
    this.yDpi = yDpi;
    screenWidthPx = widthPx;
    screenHeightPx = heightPx;
    this.drawThread.needsDraw = true;
  }

  /**
   * Set actual and display gain in millimeters per milli-volt.
   * 
   * @param mm The gain value specified in terms of millimeters per millivolt.
   */
  public void setGain (int mm)
  {
    ecgData.setGain (mm);

    // Both fields go into the same line, e.g. "Speed:  25mm/S      Gain:  10mm/mV      Filter:
    // none".
    statusText = "Speed:  " + ecgData.getSpeed () + 
      "mm/S      Gain:  " + ecgData.getGain () + 
      "mm/mV      Filter:  none";
    
    this.drawThread.needsDraw = true;
  }

  /**
   * The list is only stored here. It reaches ecgData.setSource on the next onDraw, and null is the
   * starting value.
   */
  public void setAnnotations (
      final Waveform  list
      )
  {
    // Cache a reference to this annotation list
    this.annotations = list;
    
    // Enable view refresh on next timer callback
    this.drawThread.needsDraw = true;
  }
  
  /**
   * Initialize a display of 12 control channels on 2 six inch strips.
   */
  public void initTwelveLeads ()
  {
    // Pre-load channel data
    ecgData.setChannelCount (12);
    ecgData.setRowCount (1);
    ecgData.setSegmentLength (4900);
    
    for (int i = 0; i < 12; i += 1)
    {
      ecgData.setLead (i, twelveLeads[i]); 
      ecgData.setPlotId (i, 0, i);
      ecgData.setFlagged (i, 0, true);
      ecgData.setCell (i, 0, 0xff000000, 0, 0);
      // i % 6 repeats the six rows for both halves: 833, 2500, 4166, 5833, 7500, 9166. These are
      // the midpoints of six equal parts of 0..10000.
      ecgData.setVertPlotAnchor (i, 0, ((2 * (i % 6)) + 1) * 10000 / 12);
      ecgData.setVertTextAnchor (i, 0, ((2 * (i % 6)) + 1) * 10000 / 12);
      // i / 6 is 0 for the first six leads and 1 for the rest. That gives 20 for leads I..aVF and
      // 5120 for V1..V6.
      ecgData.setLimit (i, 0, 20 + ((i / 6) * 5100));
      ecgData.setHorzTextAnchor (i, 0, 20 + ((i / 6) * 5100));
    }
    
    // Enable view refresh on next timer callback
    this.drawThread.needsDraw = true;
  }

  
  /**
   * Set actual and display speed in millimeters per second.
   * 
   * @param mm The speed value specified in terms of millimeters per second
   */
  public void setSpeed (int mm)
  {
    ecgData.setSpeed (mm);
    
    statusText = "Speed:  " + ecgData.getSpeed () + 
      "mm/S      Gain:  " + ecgData.getGain () + 
      "mm/mV      Filter:  none";
    
    this.drawThread.needsDraw = true;
  } 

  /**
   * The new start time is the current one minus x, clamped to 0..9000. From 5000, x = -2000 gives
   * 7000 and x = 6000 gives 0. From 8000, x = -3000 gives 11000, which is clamped to 9000.
   */
  void scrollPosition (int x)
  {
    int startTime;
    int remaining = ecgData.getStartTime () - x;
    if (remaining < 0)
    {
      startTime = 0;
    }
    else if (remaining > 9000)
    {
      startTime = 9000;
    }
    else
    {
      startTime = remaining;
    }
    ecgData.setStartTime (startTime);
    this.drawThread.needsDraw = true;
  }
  
  @Override
  public void onDraw (Canvas canvas)
  {
    // A new plotter is built per frame, so resolution or size changes apply on the next draw.
    TracePlotter plotter = new TracePlotter (canvas, 
                                             xDpi, yDpi, 
                                             screenWidthPx, screenHeightPx);
    
    // Clear background for ruler grid 
    canvas.drawColor (0xff000000);

    // Set some graphic properties
    paint.setAntiAlias (true);
    paint.setStyle (Paint.Style.FILL);
    paint.setColor (0xffffffff);
   
    // Fill the grid background and draw its border
    canvas.drawRect (0, 0, viewWidth, viewHeight, paint);
    paint.setColor (Color.rgb (255,154,157));
    paint.setStyle (Paint.Style.STROKE);
    canvas.drawRect (0, 0, viewWidth, viewHeight, paint);

    // Draw vertical lines until the previous one passes the view width
    int previousX = 0;
    // Columns are xDpi / 5.08 pixels apart. The test uses the previous x, so one column
    // past the right edge is still drawn.
    for (int column = 1; previousX <= viewWidth; ++column)
    {
      // The cast truncates. At 50.8 dpi the lines fall at 10, 20, 30 and so on.
      int x = (int)((double) column * xDpi / 5.08);

      // Draw one vertical line 
      canvas.drawLine (x, 0, x, viewHeight, paint);

      // Draw horizontal lines until one passes the view height
      for (int row = 1; ; ++row)
      {
        // The row that first passes viewHeight is drawn before the break, so the bottom row may
        // lie partly off the view.
        int y = (int)((double) row * yDpi / 5.08);

        // Draw lines horizontal from previous vertical line to current one
        canvas.drawLine (previousX, y, x, y, paint);

        // Draw dots representing sub-millimeter grid lines
        for (int h = 1; h < 5; ++h)
        {
          for (int v = 1; v < 5; ++v)
          {
            // Dots step by xDpi / 25.4, one fifth of a cell, back from the current corner.
            // This puts a 4x4 dot pattern inside the cell above and to the left.
            canvas.drawCircle (
                x - h * (float) (xDpi / 25.4),
                y - v * (float) (yDpi / 25.4),
                0.5f, paint);
          }
        }

        if (y > viewHeight)
        {
          break;
        }
      }
      previousX = x;
    }
    
    // Paint status text string on display
    paint.setTextSize (20);
    // Black text at baseline 20 sits on the white grid fill drawn above.
    paint.setColor (0xff000000);
    canvas.drawText (statusText, 5, 20, paint);
    
    // The grid and status line are already drawn, so a failure here only loses the traces.
    try
    {
      // Set bounds of this view in micrometers
      ecgData.setBounds (
          new Bounds (
              0, 0,  // origin 
              (int)(1000.0 * viewWidth / xDpi),   // width in um
              (int)(1000.0 * viewHeight / yDpi))  // height in um
          );
      
      // Point ECG data structure at annotation record supplied by client
      ecgData.setSource (annotations);
      
      // Appearance style parameters
      ecgData.setBorderColor (null, Color.rgb (140, 40, 40));
      ecgData.setEnabled (true);
      
      // Render annotations using common style assumptions
      painter.render (plotter, ecgData, null);
    }
    catch (Exception ex)
    {
      ex.printStackTrace ();
      logger.logExceptionMessage (this.toString());
    }
  }

  @Override
  public boolean onTouchEvent (MotionEvent event) 
  {
    // Use combination of initial and terminal touch event coordinates
    // to roughly classify user gesture.
    int action = event.getAction () & MotionEvent.ACTION_MASK;
    // describeGesture returns either a " V+"/" V-"/" H+"/" H-" prefix or "dx,dy" in pixels.
    String gesture;

    if (action == MotionEvent.ACTION_DOWN)
    {
      // Record initial tap coordinate. 
      touchTracker = new TouchTracker (event);
    }
    else if (action == MotionEvent.ACTION_UP)
    {
      if (touchTracker != null)
      {
      	// Categorize gesture as single tap
      	// or horizontal/vertical drag
      	gesture = touchTracker.describeGesture (event);
      	if (gesture.startsWith (" V+"))
      	{
      		increaseGain();
      	}
      	else if (gesture.startsWith (" V-"))
      	{
      		decreaseGain();
      	}
      	// This chain is separate from the gain checks above. Every gesture not starting with " H+"
      	// or " H-" also reaches the coordinate branch.
      	if (gesture.startsWith (" H+"))
				{
      	  increaseSpeed();
      	}
      	else if (gesture.startsWith (" H-"))
      	{
      	  decreaseSpeed();
      	}
        else
        {
          // Pixel coordinates of scrollable display
          int sep = gesture.indexOf (',');
          // Text with no comma, or starting with one, is ignored. parseInt throws on text that is
          // not an integer.
          if (sep > 0)
          {
            int x = Integer.parseInt (gesture.substring (0, sep));
            int y = Integer.parseInt (gesture.substring (sep+1));
            // A vertical move beyond 100 px either way rotates leads; a positive dy rotates
            // backward. Anything smaller scrolls by dx.
            if (y > 100)
            {
              rotateLeadsBackward ();
            }
            else if (y < -100)
            {
              rotateLeadsForward ();
            }
            else
            {
              scrollPosition (x);
            }
          }
        }
        
        // Clear tracker data
        touchTracker = null;
      }
    }
    else if (action == MotionEvent.ACTION_POINTER_DOWN)
    {
      // Pointer events are ignored unless an ACTION_DOWN started a tracker.
      if (touchTracker != null)
      {
      	touchTracker.addEvent (event);
      }
    }
    else if (action == MotionEvent.ACTION_POINTER_UP)
    {
      if (touchTracker != null)
      {
      	touchTracker.recordStart (event);
      }
    }
    
    super.onTouchEvent (event);
    return true;
  }

  /**
   * Callback invoked when the surface format or size changes.
   */
  @Override
  public void surfaceChanged (SurfaceHolder holder, int format, int width, int height) 
  {
    // Record the new surface size and request a redraw.
    this.viewWidth  = width;
    // These replace the 796x300 defaults and size the grid on the next draw.
    this.viewHeight = height;
    this.drawThread.needsDraw = true;
  }

  /**
   * Callback invoked when the Surface has been created and is ready to be used.
   */
  @Override
  public void surfaceCreated (SurfaceHolder holder) 
  {
    // A Java Thread can be started only once, so the thread must be rebuilt after surfaceDestroyed
    // has joined it.
    if (needsRecreate)
    {
      drawThread = new EcgDrawThread (this, getHolder (), this);
    }

    // Start the draw thread when surface view created
    drawThread.setRunning (true);
    drawThread.start ();		
  }

  @Override
  public void surfaceDestroyed (SurfaceHolder holder) 
  {
    // Tell that thread to shut down, 
    // block until it comes to a complete stop.
    drawThread.setRunning (false);

    // join is retried after interruption so this returns only once the thread has ended; the
    // interrupt is not restored.
    boolean repeat = true;
    while (repeat)
    {
      try 
      {
        drawThread.join ();
        repeat = false;
      } 
      catch (InterruptedException e3) 
      {
        // we will try it again and again...		
      }
    }
    
    // The next surfaceCreated builds a fresh thread instead of restarting this one.
    needsRecreate = true;
  }
}
// EOF
