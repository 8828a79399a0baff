/*
 * Adds to the cell grid a sixteen-slot tone queue, a 32 by 4 table of DataCodec slots and a set of
 * counters that all start at zero. The constructor clears cellData and the inherited flagged table
 * and builds an extra zero rectangle. enqueue is the only method that changes state, and it fills
 * the queue in order.
 */
package app.core;

public class ExtendedGridState extends GridState {
    protected ToneSettings[] queue;
    protected int queueCount;
    public Bounds extraBounds;
    protected PlaceholderNode[] records;
    protected DataCodec[][] cellData;
    protected int received;
    protected int attempts;
    protected long deadline;
    protected int sent;
    protected int pending;
    protected long startTime;
    public long elapsed;
    protected boolean ready;
    protected int errorCode;
    protected int retryCount;
    protected int state;
    protected int lastCode;
    protected boolean dirty;
    protected int phase;

    public ExtendedGridState() {
        cellData = new DataCodec[32][4];
        records = new PlaceholderNode[16];
        queue = new ToneSettings[16];
        for (int x = 0; x < 32; x++) {
            for (int y = 0; y < 4; y++) {
                cellData[x][y] = null;
                flagged[x][y] = false;
            }
        }
        try {
            extraBounds = new Bounds();
            extraBounds.left = 0;
            extraBounds.top = 0;
            extraBounds.right = 0;
            extraBounds.bottom = 0;
        } catch (Exception e) {
            extraBounds = null;
        }
        dirty = false;
        phase = 0;
        attempts = 0;
        startTime = 0;
        errorCode = 0;
        lastCode = 0;
        ready = false;
        pending = 0;
        sent = 0;
        deadline = 0;
        received = 0;
        retryCount = 0;
        state = 0;
        queueCount = 0;
        elapsed = 0;
    }

    /**
     * Reuses any ToneSettings already in the slot, copying red, green, blue and flags into
     * darkLevel, lightLevel, contrast and brightness. Once sixteen entries are held, further calls
     * store nothing but still return true; only queueCount shows the queue is full.
     */
    public boolean enqueue(ColorTone colorTone, int red, int green, int blue, int flags) {
        if (queueCount < queue.length) {
            if (queue[queueCount] == null) queue[queueCount] = new ToneSettings();
            queue[queueCount].tone = colorTone;
            queue[queueCount].darkLevel = red;
            queue[queueCount].lightLevel = green;
            queue[queueCount].contrast = blue;
            queue[queueCount].brightness = flags;
            queueCount++;
        }
        return true;
    }

    /**
     * Reads nothing and reports the whole buffer size as consumed.
     */
    public int consume(byte[] inputBuffer, int bufferSize) {
        return bufferSize;
    }

    public long getProtocolId() {
        return 7696;
    }
}
