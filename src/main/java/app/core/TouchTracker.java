package app.core;

import android.view.MotionEvent;

/**
 * Each node tracks one pointer: its position when the node was created and the first position
 * recorded afterwards. The head is compared only with the node directly after it.
 */
public class TouchTracker {

    private float startX;
    private float startY;
    private float x;                // Position of the pointer when the tracker was created
    private float y;
    private TouchTracker next;
    private int pointerId;
    private boolean awaitingStart = true;   // Start position has not been recorded yet

    /**
     * Linked list for tracking the motion of a particular finger pointer
     */
    public TouchTracker(MotionEvent event) {
        // The bits above the low byte of the action carry the pointer index for a pointer-down
        // event; a plain ACTION_DOWN gives 0.
        pointerId = event.getAction() >> 8;
        // If no pointer of the event matches, x and y keep their default of 0.
        for (int i = 0; i < event.getPointerCount(); i++) {
            if (pointerId == event.getPointerId(i)) {
                x = event.getX(i);
                y = event.getY(i);
            }
        }
        next = null;
    }

    /**
     * Returns the difference between the recorded start y and the initial y
     * of the tracker at the given depth in the chain, or 0 past its end.
     *
     * @param index Depth in the chain, 0 for this tracker
     * @return Change in the y position
     */
    private double deltaY(int index) {
        if (index == 0) {
            return (startY - y);
        }
        else if (next != null) {
            return next.deltaY(index - 1);
        }
        else {
            return 0.0;
        }
    }

    /**
     * Compares this node with the next. When this y is greater, the deltas must differ by more
     * than 100, otherwise by more than 50. Example: y 300 against 200 with deltas 180 and 60 gives
     * 120, so true; deltas 150 and 60 give 90, so false.
     */
    private boolean isSwipeUp() {
        boolean result = true;
        double currentY = currentY(0);
        double previousY = currentY(1);
        double deltaCurrentY = deltaY(0);
        double deltaPreviousY = deltaY(1);
        if (currentY > previousY) {
            if (deltaCurrentY - deltaPreviousY <= 100.0) {
                result = false;
            }
        }
        else {
            if (deltaPreviousY - deltaCurrentY <= 50.0) {
                result = false;
            }
        }
        return result;
    }

    /**
     * Returns the initial y position of the tracker at the given depth
     * in the chain, or 0 past its end.
     *
     * @param index Depth in the chain, 0 for this tracker
     * @return The initial y position
     */
    private double currentY(int index) {
        if (index == 0) {
            return y;
        }
        else if (next != null) {
            return next.currentY(index - 1);
        }
        else {
            return 0.0;
        }
    }

    /**
     * Mirror of isSwipeUp with the delta differences reversed, so both cannot be true for the same
     * pair of nodes.
     */
    private boolean isSwipeDown() {
        boolean result = true;
        double currentY = currentY(0);
        double previousY = currentY(1);
        double deltaCurrentY = deltaY(0);
        double deltaPreviousY = deltaY(1);
        if (currentY > previousY) {
            if (deltaPreviousY - deltaCurrentY <= 100.0) {
                result = false;
            }
        }
        else {
            if (deltaCurrentY - deltaPreviousY <= 50.0) {
                result = false;
            }
        }
        return result;
    }

    /**
     * Returns the difference between the recorded start x and the initial x
     * of the tracker at the given depth in the chain, or 0 past its end.
     *
     * @param index Depth in the chain, 0 for this tracker
     * @return Change in the x position
     */
    private double deltaX(int index) {
        if (index == 0) {
            return (startX - x);
        }
        else if (next != null) {
            return next.deltaX(index - 1);
        }
        else {
            return 0.0;
        }

    }

    /**
     * Same thresholds as isSwipeUp, applied to x.
     */
    private boolean isSwipeLeft() {
        boolean result = true;
        double currentX = currentX(0);
        double previousX = currentX(1);
        double deltaCurrentX = deltaX(0);
        double deltaPreviousX = deltaX(1);
        if (currentX > previousX) {
            if (deltaCurrentX - deltaPreviousX <= 100.0) {
                result = false;
            }
        }
        else {
            if (deltaPreviousX - deltaCurrentX <= 50.0) {
                result = false;
            }
        }
        return result;
    }

    /**
     * Returns the initial x position of the tracker at the given depth
     * in the chain, or 0 past its end.
     *
     * @param index Depth in the chain, 0 for this tracker
     * @return The initial x position
     */
    private double currentX(int index) {
        if (index == 0) {
            return x;
        }
        else if (next != null) {
            return next.currentX(index - 1);
        }
        else {
            return 0.0;
        }
    }

    private boolean isSwipeRight() {
        boolean result = true;
        double currentX = currentX(0);
        double previousX = currentX(1);
        double deltaCurrentX = deltaX(0);
        double deltaPreviousX = deltaX(1);
        if (currentX > previousX) {
            if (deltaPreviousX - deltaCurrentX <= 100.0) {
                result = false;
            }
        }
        else {
            if (deltaCurrentX - deltaPreviousX <= 50.0) {
                result = false;
            }
        }
        return result;
    }

    /**
     * True once a non-zero start position has been recorded.
     */
    private boolean hasStartPosition() {
        // A start recorded exactly at x 0 or y 0 counts as not recorded.
        return (startX != 0.0) && (startY != 0.0);
    }

    /**
     * Adds a tracker for the event at the end of the chain.
     */
    public void addEvent(MotionEvent event) {
        if (next == null) {
            next = new TouchTracker(event);
        }
        else {
            // Pass the event on to the end of the chain
            next.addEvent(event);
        }
    }

    /**
     * Record the position of this tracker's pointer in the event, or pass the
     * event on to the next tracker once the position has been recorded.
     */
    public void recordStart(MotionEvent event) {
        // Recording of the start event is needed only once. Once it's got it, it's got it
        if (!awaitingStart) {
            // Only the first node still awaiting its start takes the event, so each call records
            // at most one node.
            if (next != null) {
                next.recordStart(event);
            }
        }
        else {
            // If the event lacks this pointer, the node keeps waiting and the event is not passed
            // on.
            for (int i = 0; i < event.getPointerCount(); i++) {
                if (pointerId == event.getPointerId(i)) {
                    startX = event.getX(i);
                    startY = event.getY(i);
                    awaitingStart = false;
                    break;
                }
            }
        }
    }

    /**
     * Returns " V+ ", " V- ", " H+ " or " H- " for a detected swipe,
     * otherwise the x and y movement as "dx,dy".
     *
     * @return String indicating what gesture the overall motion traces
     */
    public String describeGesture(MotionEvent event) {
        String gestureString;
        boolean isSwipeUp = false;
        boolean isSwipeDown = false;
        boolean isSwipeLeft = false;
        boolean isSwipeRight = false;
        recordStart(event);

        // Needs the next node's start, so the swipe checks run only from its recorded event on;
        // before that the result is always "dx,dy".
        if ((next != null) && next.hasStartPosition()) {
            // Compare this pointer with the next one once it has a recorded position
            isSwipeUp   = isSwipeUp();
            isSwipeDown = isSwipeDown();
            isSwipeLeft = isSwipeLeft();
            isSwipeRight= isSwipeRight();
        }
        gestureString = new String(" ");
        // The order sets priority: V+ wins over H+ when both hold.
        if      (isSwipeUp)      gestureString = new String(gestureString + "V+ ");
        else if (isSwipeDown)    gestureString = new String(gestureString + "V- ");
        else if (isSwipeLeft)    gestureString = new String(gestureString + "H+ ");
        else if (isSwipeRight)   gestureString = new String(gestureString + "H- ");
        else {
            // The int casts truncate toward zero: a start of 105.7 against 100 gives 5.
            gestureString = new String((int)(startX - x) + "," + (int)(startY - y));
        }
        return gestureString;
    }
}
