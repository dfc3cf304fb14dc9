/*
 * Checks that a DataChain with one ECG smoothing step hands back the very SampleData it was given.
 * A sample carrying raw ECG and a magnification gains a millivolt ECG array, while a sample with
 * no ECG gains nothing.
 */
package com.brirotro.sdk.chain

import com.brirotro.sdk.ecg.SmoothEcgProcessor
import com.brirotro.sdk.model.Device
import com.brirotro.sdk.model.SampleData
import com.brirotro.sdk.model.common.DataType
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DataChainTest {
    @Test
    fun aStepWorksOnTheSamplesItAcceptsAndPassesTheOthersOnAsTheyAre() {
        val chain = DataChain()
            .addInterceptor("ecgSmooth", SmoothEcgProcessor(Device("AA:BB", "VV330", 0), false, false))
            .build()

        val sample = SampleData()
        sample.putData(DataType.DataKey.time, 1_700_000_000_000L)
        sample.putData(DataType.DataKey.ecg, intArrayOf(1000, -500))
        sample.putData(DataType.DataKey.magnification, 1000)
        val out = chain.process(sample)
        assertSame(sample, out)
        // Each raw value is divided by the magnification, so 1000 / 1000 gives 1 mV and -500 /
        // 1000 gives -0.5 mV.
        assertArrayEquals(floatArrayOf(1f, -0.5f), out.getData<FloatArray>(DataType.DataKey.ecgInMillivolt), 0f)

        val noEcg = SampleData()
        noEcg.putData(DataType.DataKey.time, 1_700_000_001_000L)
        assertSame(noEcg, chain.process(noEcg))
        assertNull(noEcg.getData<FloatArray>(DataType.DataKey.ecgInMillivolt))
    }
}
