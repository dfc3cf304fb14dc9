package com.brinerio.models

/**
 * text is the only var, so changing it also changes equals and hashCode; keep mutated instances
 * out of hash-based sets and maps.
 */
data class ActivityType(
    val code: String?,
    val event: String?,
    var text: String?,
    val type: String?,
    val eventTime: Long
) {
    // The given event name is stored as the type; code and event stay null.
    constructor(event: String, text: String) : this(null, null, text, event, 0L)

    /**
     * Same mapping as the constructor above: the event name becomes the type, code and event stay
     * null, and the given eventTime is kept.
     */
    constructor(event: String, text: String, eventTime: Long) : this(null, null, text, event, eventTime)
}
