package com.brinerio.models

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The case duration drives the monitoring end time and the active-case polling; these are the
 * unit and display rules it rests on.
 */
@RunWith(RobolectricTestRunner::class)
class TotalDurationTest {

    @Test
    fun durationIsConvertedToMillisByItsUnit() {
        // Worked example: 2 days is 2 × 86,400,000 = 172,800,000 ms.
        assertEquals(2L * 24 * 60 * 60 * 1000, TotalDuration(2, "DAYS").durationInMillis)
        assertEquals(3L * 60 * 60 * 1000, TotalDuration(3, "HOURS").durationInMillis)
        assertEquals(5L * 60 * 1000, TotalDuration(5, "MINUTES").durationInMillis)
        // A unit that is not a CaseDurationUnits name is rejected.
        try {
            // The unit must match exactly; "days" throws IllegalArgumentException, and the empty
            // catch accepts only that.
            TotalDuration(1, "days").durationInMillis
            throw AssertionError("lower-case unit accepted")
        } catch (expected: IllegalArgumentException) {
        }
    }

    @Test
    fun displayAndAvailabilityFollowValueAndUnit() {
        assertEquals("3 Days", TotalDuration(3, "DAYS").getMonitoringDurationToDisplay())
        // A value of 1 takes the singular "Day".
        assertEquals("1 Day", TotalDuration(1, "DAYS").getMonitoringDurationToDisplay())
        // A value of 0 shows "N/A" in place of the unit.
        assertEquals("0 N/A", TotalDuration(0, "DAYS").getMonitoringDurationToDisplay())
        assertTrue(TotalDuration(1, "HOURS").isTotalDurationAvailable)
        assertFalse(TotalDuration(0, "HOURS").isTotalDurationAvailable)
        // An empty unit makes the duration unavailable even when the value is positive.
        assertFalse(TotalDuration(4, "").isTotalDurationAvailable)
    }
}
