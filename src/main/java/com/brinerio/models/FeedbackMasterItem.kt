/*
 * Holds an id, rating, description, options and platformPartner.
 */
package com.brinerio.models

data class FeedbackMasterItem(
    var id: String,
    var rating: Int,
    var description: String,
    var options: List<Option>,
    var platformPartner: String,
) {
    /**
     * Option is a plain class, so equality compares references rather than text.
     */
    class Option(var text: String?)
}
