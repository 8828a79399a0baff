package app.valnonex;

class VerifyEntryProgressRunnable implements Runnable {
    VerifyEntryProgressRunnable( ActivityVerifyLocalDb o ) {
        this.o = o;
    }

    public void run() {
        o.progressBar.setMax( o.progressCount );
        o.progressBar.setProgress( o.totalCount );
        o.messageView.setText( "Examining DB Record " + (o.totalCount + 1) + " of " + o.progressCount );
    }

    private final ActivityVerifyLocalDb o;
}
