/*
 * Wraps exactly one Feedback in an outer object with no other fields.
 */
package com.brinerio.models

data class FeedBackSubmission(val feedback: Feedback)
