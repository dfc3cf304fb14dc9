/*
 * Checks that firmware versions compare part by part as numbers, so 2.2.3 is older than 2.10.0,
 * and that trailing parts a version lacks count as zero.
 */
package com.brirotro.sdk.common.utils

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class VersionUtilsTest {
    @Test
    fun comparesFirmwareVersionsPartByPartAsNumbers() {
        assertTrue(VersionUtils.compareVersion("1.2.1.0027", "1.2.1.0014") > 0)
        assertTrue(VersionUtils.compareVersion("2.2.3", "2.10.0") < 0)
        assertTrue(VersionUtils.compareVersion("3.0.0.0016", "3.0.0") > 0)
        assertEquals(0, VersionUtils.compareVersion("2.2.0", "2.2.0.0000"))
    }
}
