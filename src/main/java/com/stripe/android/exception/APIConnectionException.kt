/*
 * Exception for I/O failures during Stripe API requests. create wraps the IOException as the cause
 * and builds a message that includes the IOException's message and, when given, the request URL.
 */
package com.stripe.android.exception

import java.io.IOException

class APIConnectionException @JvmOverloads constructor(
    message: String? = null,
    cause: Throwable? = null
) : StripeException(cause = cause, message = message) {
    companion object {
        internal fun create(e: IOException, url: String? = null): APIConnectionException {
            // A null or blank url yields the name "Stripe", and a URL u yields "Stripe (u)".
            val urlInfo = url.takeUnless { it.isNullOrBlank() }?.let {
                "($it)"
            }

            val apiName = listOfNotNull(
                "Stripe",
                urlInfo
            ).joinToString(separator = " ")

            return APIConnectionException(
                "IOException during API request to $apiName: ${e.message}." +
                        " Please check your internet connection and try again. If this problem persists," +
                        " you should check Stripe's service status at https://twitter.com/stripestatus," +
                        " or let us know at support@stripe.com.",
                cause = e
            )
        }
    }
}
