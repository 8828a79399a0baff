/*
 * Posts progress to this handler's own queue: sendCount sends message 2 carrying COUNT, and
 * sendItem sends message 3 carrying ITEM made one-based, so item 0 arrives as 1.
 */
package app.wire;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

/**
 * Sends count and item updates as messages to this handler.
 */
public class ProgressHandler extends Handler {

    public void sendCount(int count) {
        Bundle b = new Bundle();
        Message m = new Message();
        m.what = 2;
        b.putInt("COUNT", count);
        m.setData(b);
        sendMessage(m);
    }

    public void sendItem(int item) {
        Bundle b = new Bundle();
        Message m = new Message();
        m.what = 3;
        b.putInt("ITEM", item + 1);
        m.setData(b);
        sendMessage(m);
    }
}
