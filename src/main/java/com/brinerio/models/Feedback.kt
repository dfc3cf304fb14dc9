/*
 * Holds a mutable rating, description and chosen options; rating and description may be null.
 */
package com.brinerio.models

data class Feedback(var rating: Int?, var description: String?, var options: List<FeedbackMasterItem.Option>)
