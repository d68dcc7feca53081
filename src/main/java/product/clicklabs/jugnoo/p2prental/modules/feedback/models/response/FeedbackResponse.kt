package product.clicklabs.jugnoo.p2prental.modules.feedback.models.response

import com.mimevo.feed.models.FeedCommonResponse

/** The answer to a rental's feedback. */
class FeedbackResponse : FeedCommonResponse()
