/*
 * Base thread whose run calls the subclass's work once. sleepAndCheck sleeps, prints and swallows
 * any interrupt, then returns running. That flag starts false and is the only stop signal for work
 * to poll.
 */
package app.core;

public abstract class WorkerThread extends Thread {
    boolean running;

    protected WorkerThread()
    {
        running = false;
    }


    protected abstract void work();

    protected void busyWait(int count) {
        if (count > 0) {
            int i = count;
            while (i > 0) {
                i--;
            }
        }
        return;
    }

    /**
     * Starts the given thread; null is ignored.
     */
    protected void startWorker(WorkerThread worker) {
        if (worker != null) {
            worker.start();
        }
        return;
    }

    protected void onStop() {
        return;
    }


    protected boolean sleepAndCheck(int milliSeconds) {
        if (milliSeconds > 0 ) {
            try {
                sleep(milliSeconds);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        return running;
    }

    @Override
    public void run() {
         work();
    }
}
