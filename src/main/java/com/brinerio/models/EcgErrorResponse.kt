/*
 * Pairs an integer error code with a message string for an ECG error.
 */
package com.brinerio.models

class EcgErrorResponse(
    var code: Int,
    var string: String
)
