/*
 * There is one operation, submitting feedback, and it shows the progress wheel by default unless
 * the caller passes false.
 */
package product.clicklabs.jugnoo.p2prental.modules.feedback.presenter

import product.clicklabs.jugnoo.p2prental.modules.feedback.models.request.FeedbackRequest

interface Presenter {
    fun submitFeedback(pFeedbackRequest: FeedbackRequest, pShowProgress: Boolean = true)
}
