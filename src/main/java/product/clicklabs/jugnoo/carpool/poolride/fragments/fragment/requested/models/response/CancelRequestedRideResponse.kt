/*
 * The reply to cancelling a request, carrying only the common response fields.
 */
package product.clicklabs.jugnoo.carpool.poolride.fragments.fragment.requested.models.response

import com.mimevo.feed.models.FeedCommonResponse

class CancelRequestedRideResponse : FeedCommonResponse()
