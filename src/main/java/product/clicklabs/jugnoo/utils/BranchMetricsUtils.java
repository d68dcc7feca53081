/*
 * Holds no logic of its own, only this callback interface, which callers implement for both
 * outcomes.
 */
package product.clicklabs.jugnoo.utils;

/**
 * The referral links shared with the link service's metrics.
 */
public class BranchMetricsUtils {

    /** The link made, or why none could be. */
    public interface BranchMetricsEventHandler {
        void onSuccess(String link);

        void onError(String error);
    }
}
