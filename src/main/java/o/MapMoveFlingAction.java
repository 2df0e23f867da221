package o;
import app.Logger4;

/**
 * Moves the map in shrinking steps on its own thread after a fling.
 */
public class MapMoveFlingAction extends AbstractTask {
    /**
     * Thread which runs fling animation.
     */
    private volatile Thread thread;

    /**
     * Fling velocity X.
     */
    private float velocityX;

    /**
     * Fling velocity Y.
     */
    private float velocityY;

    /**
     * Constructor.
     *
     * @param velocityX fling velocity in X
     * @param velocityY fling velocity in Y
     */
    public MapMoveFlingAction(float velocityX, float velocityY) {
        super();

        int SCROLL_STEP_LIMIT = 50;
        // Dividing by -50 flips the sign, so the map moves against the fling. A velocity of 1000
        // becomes a first step of -20.
        this.velocityX = velocityX / -SCROLL_STEP_LIMIT;
        this.velocityY = velocityY / -SCROLL_STEP_LIMIT;
    }

    /**
     * Stop running fling.
     */
    @Override
    public void cancel() {
        super.cancel();
        // Clearing the field ends the loop at its next check, which then reports success.
        thread = null;
    }

    @Override
    public void onStart(final MapContent mc) {
        // A repeated start replaces the field, so any earlier thread leaves its loop at the next
        // check.
        thread = new Thread(() -> runFling(mc));
        thread.start();
    }

    void runFling(final MapContent mc) {
        boolean finish = false;

        try {
            int sleepDiff = 32;
            int velocityChange = 80;
            int scrollLimit = 100;

            while (thread == Thread.currentThread() && !finish) {
                // recalculate velocities
                float speedX = velocityX * velocityChange / scrollLimit;
                float speedY = velocityY * velocityChange / scrollLimit;
                // The step that reaches 1 or less in both axes still moves, with finish set to
                // mark it as the last one.
                finish = !(Math.abs(velocityX) > 1) && !(Math.abs(velocityY) > 1);

                // run scroll
                mc.getMapMover().scrollBy(velocityX, velocityY, finish);

                // synchronize velocities
                velocityX = speedX;
                velocityY = speedY;

                // update UI
                mc.refresh();

                // wait a bit
                Thread.sleep(sleepDiff);
            }

            finish(true);
        } catch (Exception ex) {
            Logger4.w(ex, "MapActionMoveFling", "startPrivate(" + mc + ")");
            // Any exception, including an interrupt during sleep, ends the fling and reports
            // failure.
            finish(false);
        }
    }
}
