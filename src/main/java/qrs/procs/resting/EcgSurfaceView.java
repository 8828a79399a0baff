package qrs.procs.resting;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import app.core.Bounds;
import app.core.PlatformAdapter;
import app.overlay.SegmentOverlayRenderer;
import qrs.ecg.Lead;
import qrs.ecg.ProtocolSession;
import qrs.ecg.TracePlotter;
import qrs.ecg.Waveform;
import utility.Logger.CardiologyLogger;

/**
 * Surface view that draws ECG grid paper and the lead traces of a data source.
 * <p/>
 * Redrawing is done by a {@link DrawThread} started when the surface is created.
 */
public class EcgSurfaceView extends SurfaceView
        implements SurfaceHolder.Callback {
    /**
     * Each table is indexed by lead mode 0 to 3. Row n of the per-lead tables below has
     * LEAD_COUNTS[n] entries, one per channel.
     */
    private static final int[] LEAD_COUNTS = {1, 3, 6, 12};
    private static final int[] SAMPLE_RATES = {10000, 10000, 4900, 4900};
    private static final int[][] LEAD_OFFSETS = {
            {0},
            {0, 0, 0},
            {0, 0, 0, 5050, 5050, 5050},
            {0, 0, 0, 0, 0, 0, 5050, 5050, 5050, 5050, 5050, 5050}};
    private static final int[][] LEAD_X_POSITIONS = {
            {5000},
            {1700, 5000, 8300},
            {1700, 5000, 8300, 1700, 5000, 8300},
            {833, 2500, 4167, 5833, 7500, 9167,
                    833, 2500, 4167, 5833, 7500, 9167}};
    private static final int[][] LEAD_SPACINGS = {
            {500},
            {500, 500, 500},
            {100, 100, 100, 5100, 5100, 5100},
            {100, 100, 100, 100, 100, 100, 5100, 5100, 5100, 5100, 5100, 5100}};
    private static final int[][] LEAD_AMPLITUDES = {
            {1000},
            {100, 3400, 6700},
            {100, 3400, 6700, 100, 3400, 6700},
            {33, 1700, 3367, 5033, 6700, 8367, 33, 1700, 3367, 5033, 6700, 8367}};
    /**
     * Only three leads, which is enough for mode 1 as set up in the constructor. Modes 2 and 3
     * need a longer array.
     */
    private static final Lead[] LEADS = {
            Lead.LEAD_II,
            Lead.LEAD_V1,
            Lead.LEAD_V4};
    /**
     * Holder of this view's surface.
     */
    final SurfaceHolder holder;
    float xDpi, yDpi;
    CardiologyLogger logger = null;
    ProtocolSession ecgPlotter;
    Waveform dataSource = null;
    float scanPeriod, nextTick, cursor;
    /**
     * Just what it says. Pixels, not millimeters.
     */
    int viewWidth, viewHeight;
    /**
     * Sample index reached by the last sweep update.
     */
    int lastSampleIndex;
    float speed;
    private DrawThread drawThread;
    private boolean demoMode;
    boolean splitLayout;

    /**
     * The view size is taken to be 796 by 300 pixels until the surface
     * reports its real size.
     */
    public EcgSurfaceView(PlatformAdapter context, float xDpi, float yDpi, CardiologyLogger logger) {
        super(context.context);
        this.xDpi = xDpi;
        this.yDpi = yDpi;

        this.logger = logger;

        holder = getHolder();
        // I'm a Callback object
        holder.addCallback(this);
        // arrange to receive touches.
        setFocusable(true);

        scanPeriod = 240;        // You have to specify this
        viewWidth = 796;
        viewHeight = 300;

        // The plotter must exist before the calls below, since each of them silently skips its
        // work when ecgPlotter is null.
        ecgPlotter = new ProtocolSession();
        // dataSource is still null here; setDataSource supplies the real one later.
        ecgPlotter.setSource(dataSource);
        ecgPlotter.setBorderColor(null, Color.rgb(140, 40, 40));

        ecgPlotter.setEnabled(true);
        configureLeads(1, LEADS);
        setScale(10);
        setSpeed(25);
        nextTick = 0;
        cursor = 0;
        demoMode = false;
        splitLayout = false;
    }

    /**
     * Passes the gain on to the plotter.
     */
    public void setScale(int gain) {
        if (ecgPlotter != null) {
            ecgPlotter.setGain(gain);
        }
    }

    /**
     * Sets up the plotter channels for a lead mode.
     * 0 is 1 lead, 1 is 3 leads, 2 is 6 leads, 3 is 12 leads.
     */
    public void configureLeads(int leadMode, Lead[] leadNames) {
        if (ecgPlotter != null && leadMode < LEAD_COUNTS.length) {
            ecgPlotter.setChannelCount(LEAD_COUNTS[leadMode]);
            ecgPlotter.setRowCount(1);
            ecgPlotter.setSegmentLength(SAMPLE_RATES[leadMode]);
            for (int channel = 0; channel < LEAD_COUNTS[leadMode]; channel++) {
                ecgPlotter.setLead(channel, leadNames[channel]);
                ecgPlotter.setPlotId(channel, 0, channel);
                ecgPlotter.setFlagged(channel, 0, true);
                ecgPlotter.setCell(channel, 0, Color.BLACK, 0, 0);
                ecgPlotter.setLimit(channel, 0, LEAD_OFFSETS[leadMode][channel]);
                ecgPlotter.setVertPlotAnchor(channel, 0, LEAD_X_POSITIONS[leadMode][channel]);
                ecgPlotter.setHorzTextAnchor(channel, 0, LEAD_SPACINGS[leadMode][channel]);
                ecgPlotter.setVertTextAnchor(channel, 0, LEAD_AMPLITUDES[leadMode][channel]);
            }
        }
        // In split layouts the traces sit in two columns, so DrawThread sweeps over only half the
        // view width.
        splitLayout = leadMode == 2 || leadMode == 3;
        // Zero makes DrawThread recompute the page length before the next update.
        nextTick = 0;
    }

    void setDataSource(Waveform source) {
        dataSource = source;
        ecgPlotter.setSource(dataSource);
        lastSampleIndex = 0;
        if (dataSource != null) {
            // With a null source, scanPeriod keeps its previous value.
            scanPeriod = dataSource.getSampleRate();
        }
    }

    /**
     * Shows or hides the demo watermark.
     */
    public void setDemoMode(boolean demomode) {
        demoMode = demomode;
    }

    /**
     * Sets the speed (25 by default) and restarts the sweep.
     */
    public void setSpeed(int speed) {
        this.speed = speed;
        // The page length depends on the speed, so the sweep must be recomputed.
        nextTick = 0;                    // Reset
        if (ecgPlotter != null) ecgPlotter.setSpeed(speed);
    }

    /**
     * Draws the grid paper, the optional demo watermark and the traces.
     */
    @Override
    public void onDraw(Canvas canvas) {
        Paint paint = new Paint();

        try {
            TracePlotter plotter = new TracePlotter(canvas, xDpi, yDpi, viewWidth, viewHeight);

            // dpi / 5.08 gives the pixels of one 5 mm grid square
            double gridFilter = 5.08;

            SegmentOverlayRenderer overlayRenderer = new SegmentOverlayRenderer(logger);
            canvas.drawColor(Color.BLACK);
            paint.setAntiAlias(true);
            paint.setStyle(Paint.Style.FILL);

            // draw the white background
            paint.setColor(Color.WHITE);
            canvas.drawRect(0, 0, viewWidth, viewHeight, paint);

            // draw the red borders
            paint.setColor(Color.rgb(255, 154, 157));
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawRect(0, 0, viewWidth, viewHeight, paint);

            // draw the dot matrix

            for (int gridX = 0, vix = 1; gridX <= viewWidth; vix++) {
                int prevX = gridX;
                gridX = (int) ((double) vix * xDpi / gridFilter);
                canvas.drawLine(gridX, 0, gridX, viewHeight, paint);
                for (int viy = 1; ; viy++) {
                    int gridY = (int) ((double) viy * yDpi / gridFilter);
                    canvas.drawLine(prevX, gridY, gridX, gridY, paint);
                    // Four dots in each direction fill the 1 mm steps between the 5 mm lines.
                    for (int dotX = 1; dotX < 5; dotX++) {
                        for (int dotY = 1; dotY < 5; dotY++) {
                            canvas.drawCircle(gridX - (dotX * (float) (xDpi / 25.4)), gridY - (dotY * (float) (yDpi / 25.4)), 0.5f, paint);
                        }
                    }
                    if (gridY > viewHeight)
                        break;
                }
            }

            if (demoMode) {
                paint.setColor(Color.BLUE);
                paint.setTextSize(48);
                paint.setTypeface(Typeface.DEFAULT_BOLD);
                paint.setTextAlign(Paint.Align.CENTER);
                canvas.drawText("DEMO Patient", viewWidth / 2, viewHeight / 3, paint);
            }

            // Bounds are in thousandths of an inch. For example, 796 px at 160 dpi gives 4975.
            ecgPlotter.setBounds(new Bounds(0, 0, (int) (1000.0 * viewWidth / xDpi), (int) (1000.0 * viewHeight / yDpi)));
            overlayRenderer.render(plotter, ecgPlotter, canvas.getClipBounds());


        } catch (Exception e) {
            String msg = e.getMessage();
            if (msg == null) msg = "detail";
            logger.logExceptionMessage(msg);
        }
    }

    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        viewWidth = width;
        viewHeight = height;
        // A new size changes the page length, so the sweep restarts.
        nextTick = 0;
        logger.logOemMessage("surfaceChanged");
    }

    public void surfaceCreated(SurfaceHolder holder) {
        // A new thread is made on every surface creation, because a stopped thread cannot be
        // restarted.
        drawThread = new DrawThread(this);
        drawThread.start();
        logger.logOutgoingService2("EcgControl");
    }

    public void surfaceDestroyed(SurfaceHolder holder) {
        // This blocks until the thread ends, so nothing draws on the surface after this callback
        // returns.
        drawThread.stopAndWait(logger);
        drawThread = null;
        logger.logIncomingService("EcgControl");
    }

}
