/*
 * Runs on the UI thread to show second-pass progress from itemCount and currentItem. The label
 * counts from 1, so item 0 of 8 reads "1 of 8".
 */
package app.valnonex;

class VerifyFileProgressRunnable implements Runnable {
    VerifyFileProgressRunnable( ActivityVerifyLocalDb o ) {
        this.o = o;
    }

    public void run() {
        o.progressBar.setMax( o.itemCount );
        o.progressBar.setProgress( o.currentItem );
        o.messageView.setText( "Examining SCP File " + (o.currentItem + 1) + " of " + o.itemCount );
    }

    private final ActivityVerifyLocalDb o;
}
