package product.clicklabs.jugnoo.retrofit.model;

import com.mimevo.feed.models.FeedCommonResponse;

/**
 * An answer that carries only the flag and its message.
 */
public class SettleUserDebt extends FeedCommonResponse {
}
