/*
 * An empty reply to a ride cancel, using only the common response fields.
 */
package product.clicklabs.jugnoo.carpool.poolride.fragments.fragment.ongoing.models.response

import com.mimevo.feed.models.FeedCommonResponse

class CancelOnGoingRideResponse : FeedCommonResponse()
