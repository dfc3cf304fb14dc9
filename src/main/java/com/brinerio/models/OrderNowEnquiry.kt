/*
 * Carries an order-now enquiry's fields as mutable properties; only mobile, platformPartner and
 * source are required to be non-null.
 */
package com.brinerio.models

data class OrderNowEnquiry(
        var userType: String?,
        var name: String?,
        var mobile: MobileNumber,
        var comments: List<Comment>?,
        var platformPartner: String,
        var source: String,
        var pin: String?,
        var orderingFor: String?
) {

    class Comment (
            var text: String?
    )
}
