/*
 * Condition entry identified by name alone, able to render its duration as number and unit.
 */
package com.brinerio.models

import timber.log.Timber

data class ConditionItem(
        val duration: Duration?,
        val id: String?,
        val name: String,
        val platformPartner: String?
) : ConvertedDurationUnits() {



    // Items are considered equal when their names match
    override fun equals(other: Any?): Boolean {
        // Null or other types are unequal; id, duration and partner are ignored.
        val input = other as? ConditionItem ?: return false
        Timber.v("Condition " + name + " -- " + input.name)
        return this.name == input.name
    }

    /**
     * Consistent with equals, so collections dedupe by name.
     */
    override fun hashCode(): Int {
        return name.hashCode()
    }

    fun getMonitoringDurationToDisplay(): String {
        // Throws when duration is null.
        val inputNumber = duration!!.value
        return inputNumber.toString() + " " + (duration!!.getMonitoringDurationToDisplay(inputNumber, duration!!.durationUnits))
    }

}
