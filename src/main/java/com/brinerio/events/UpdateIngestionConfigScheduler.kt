/*
 * Event carrying an ingestion schedule action, SCHEDULE or STOP, together with its trigger type.
 */
package com.brinerio.events

class UpdateIngestionConfigScheduler(var eventType: Int, var triggerType: String) {

    var getEventType: Int = eventType

    var getTriggerType: String = triggerType

    companion object {
        const val SCHEDULE = 0x00
        const val STOP = 0x01
    }


}
