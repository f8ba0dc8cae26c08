/*
 * Repeats doWork on whichever thread runs it until that thread is interrupted. pause and resume
 * set a flag under the object's lock, and the loop waits on that lock while the flag is set.
 */
package buffer;

/**
 * A producer that runs doWork() over and over on its own thread while it is not paused.
 */
public abstract class AdWorker implements Runnable {

    private boolean paused;

    public abstract void doWork();

    @Override
    public void run() {
        while (!Thread.currentThread().isInterrupted()) {
            synchronized (this) {
                try {
                    while (paused) {
                        wait();
                    }
                } catch (InterruptedException e) {
                    return;
                }
            }
            // doWork runs outside the lock, so a pause takes effect only after the current call
            // returns.
            doWork();
        }
    }

    public synchronized void pause() {
        paused = true;
    }

    public synchronized void resume() {
        paused = false;
        notifyAll();
    }
}
