/*
 * Holds a stored feedback record in which every field, rating included, is a non-null String.
 */
package com.brinerio.models

data class FeedbackResponse(

    val comment: String,
    val createdAt: String,
    val customerCaseId: String,
    val customerId: String,
    val feedbackName: String,
    val id: String,
    val platformPartner: String,
    val rating: String,
    val updatedAt: String
)
