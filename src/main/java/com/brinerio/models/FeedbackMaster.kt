/*
 * Wraps a mutable list of FeedbackMasterItem entries in one object.
 */
package com.brinerio.models

data class FeedbackMaster(var feedbackMasters: List<FeedbackMasterItem>)
