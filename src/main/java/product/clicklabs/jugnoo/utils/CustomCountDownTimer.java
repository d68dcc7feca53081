/*
 * Turns Android's CountDownTimer callbacks into text and a fraction for the operation, then sends
 * a final "00:00" and 0 before onTimerFinish.
 */
package product.clicklabs.jugnoo.utils;

import android.os.CountDownTimer;

/**
 * Counts down a time, telling the operation the remaining time as "mm:ss" with the part of the
 * whole still left (1 at the start, 0 at the end), and telling it when the time is up.
 */
public class CustomCountDownTimer extends CountDownTimer {

    public interface DownTimerOperation {
        void updateTimerText(String text, double width);

        void onTimerFinish();
    }

    private final long millisInFuture;
    private final DownTimerOperation operation;

    /** ticksPerSecond updates a second. */
    public CustomCountDownTimer(long millisInFuture, int ticksPerSecond, DownTimerOperation operation) {
        // Math.max keeps the interval finite for zero or negative ticksPerSecond; 4 ticks a second
        // gives 250 ms.
        super(millisInFuture, 1000L / Math.max(1, ticksPerSecond));
        this.millisInFuture = millisInFuture;
        this.operation = operation;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Seconds round up, so 59,001 ms left shows "01:00" and any part of a second still counts
        // as one.
        long seconds = (millisUntilFinished + 999) / 1000;
        // Half of 60,000 ms left gives 0.5; a non-positive total gives 0 instead of dividing by
        // zero.
        operation.updateTimerText(String.format(java.util.Locale.ENGLISH, "%02d:%02d", seconds / 60, seconds % 60),
                millisInFuture <= 0 ? 0 : (double) millisUntilFinished / millisInFuture);
    }

    @Override
    public void onFinish() {
        operation.updateTimerText("00:00", 0);
        operation.onTimerFinish();
    }
}
