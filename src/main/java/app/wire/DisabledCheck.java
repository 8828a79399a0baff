package app.wire;

/**
 * Stub check that always reports itself as unsupported.
 */

public class DisabledCheck {

    /**
     * Always false, so callers can leave the check out.
     */
    public boolean isSupported() {
        return false;
    }
}
