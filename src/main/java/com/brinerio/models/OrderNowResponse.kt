/*
 * Holds an order-now record with all fields non-null, including id, createdAt and updtaedAt
 * strings.
 */
package com.brinerio.models

data class OrderNowResponse (
        var userType: String,
        var name: String,
        var mobile: Mobile,
        var source: String,
        var status: String,
        var comments: List<Comments>,
        var platformPartner: String,
        var id: String,
        var createdAt: String,
        var updtaedAt: String,
        var orderingFor: String,
        var pin: String
)

{
    /**
     * createdAt is a plain constructor parameter, so its value isn't stored.
     */
    class Comments (var text: String?, createdAt: String)
}
