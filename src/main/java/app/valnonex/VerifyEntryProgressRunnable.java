/*
 * Runs on the UI thread to show first-pass progress from itemCount and currentItem. The label
 * counts from 1, so item 0 of 12 reads "1 of 12".
 */
package app.valnonex;

class VerifyEntryProgressRunnable implements Runnable {
    VerifyEntryProgressRunnable( ActivityVerifyLocalDb o ) {
        this.o = o;
    }

    public void run() {
        o.progressBar.setMax( o.itemCount );
        o.progressBar.setProgress( o.currentItem );
        o.messageView.setText( "Examining DB Record " + (o.currentItem + 1) + " of " + o.itemCount );
    }

    private final ActivityVerifyLocalDb o;
}
