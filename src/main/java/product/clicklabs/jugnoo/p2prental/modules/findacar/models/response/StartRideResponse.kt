package product.clicklabs.jugnoo.p2prental.modules.findacar.models.response

import com.mimevo.feed.models.FeedCommonResponse

/** The server's answer to the StartRide call: its flag and message. */
class StartRideResponse : FeedCommonResponse()
