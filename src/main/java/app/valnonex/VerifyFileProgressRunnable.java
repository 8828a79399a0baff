package app.valnonex;

class VerifyFileProgressRunnable implements Runnable {
    VerifyFileProgressRunnable( ActivityVerifyLocalDb o ) {
        this.o = o;
    }

    public void run() {
        o.progressBar.setMax( o.progressCount );
        o.progressBar.setProgress( o.totalCount );
        o.messageView.setText( "Examining SCP File " + (o.totalCount + 1) + " of " + o.progressCount );
    }

    private final ActivityVerifyLocalDb o;
}
