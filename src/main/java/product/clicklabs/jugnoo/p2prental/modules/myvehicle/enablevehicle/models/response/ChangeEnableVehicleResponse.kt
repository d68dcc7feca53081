package product.clicklabs.jugnoo.p2prental.modules.myvehicle.enablevehicle.models.response

import com.mimevo.feed.models.FeedCommonResponse

/** The answer to listing a vehicle for rent or taking it off. */
class ChangeEnableVehicleResponse : FeedCommonResponse()
