package com.brinerio.models

import com.google.gson.Gson
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/**
 * The active case as the server sends it: its stage string decides which monitoring work runs
 * (polling, data sync, battery and case status events).
 */
class CaseStageTest {

    private fun case(stage: String) =
        Gson().fromJson("{\"caseNumber\":\"C-1\",\"stage\":\"$stage\"}", CaseInititaliseResponse::class.java)

    @Test
    fun stageChecksMatchTheExactStageName() {
        // Each check matches one exact stage string.
        assertTrue(case("MONITORING").isInMonitoringStage())
        assertTrue(case("DATASYNC").isInDataSYNCStage())
        assertTrue(case("LIVESTREAMING").isInLiveStreamingStage())
        assertTrue(case("COMPLETED").isInCompletedStage())
        // The data-sync check does not take DATASYNCCOMPLETED, and the match is case-sensitive.
        assertFalse(case("DATASYNCCOMPLETED").isInDataSYNCStage())
        // Lower case does not match, so a server that changes the case of the stage turns every
        // check false.
        assertFalse(case("monitoring").isInMonitoringStage())
        assertFalse(case("MONITORING").isInCompletedStage())
    }
}
