/*
 * Feeds ECG samples one at a time into BaseLineRemover, which holds a window of neighbouring
 * samples and hands one back through both handle's return value and the listener. The listener's
 * pops are collected in popped, one per handled sample.
 */
package com.brirotro.sdk.open

import com.brirotro.sdk.model.Device
import com.brirotro.sdk.model.SampleData
import com.brirotro.sdk.model.common.DataType
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The live samples' baseline window, as EcgDeviceManager hands the patch's samples to it (one pop per sample). */
@RunWith(RobolectricTestRunner::class)
class BaseLineRemoverTest {
    private val popped = mutableListOf<SampleData?>()
    private val remover = BaseLineRemover(Device("AA:BB:CC:DD:EE:01", "ECGRec_A1", -60), object : BaseLineRemover.Listener {
        override fun onDataPop(device: Device, sampleData: SampleData?) { popped += sampleData }
    })

    private fun sample(time: Long, size: Int) = SampleData().apply {
        setTime(time)
        // Values step by 37 modulo 200, shifted into -100..99; for example, index 3 gives 111 -
        // 100 = 11, so the signal is not constant.
        putData(DataType.DataKey.ecg, IntArray(size) { (it * 37 % 200) - 100 })
    }

    @Test
    fun theMiddleOfThreeContinuousSamplesGetsTheFilteredEcgOfItsOwnLength() {
        remover.handle(sample(1_000, 128))
        // The middle sample is 126 long against 128 for its neighbours, so the filtered output's
        // size shows it follows the middle sample.
        remover.handle(sample(2_000, 126))
        val middle = remover.handle(sample(3_000, 128))!!
        assertEquals(2_000L, middle.time)
        assertEquals(126, middle.getData<IntArray>(DataType.DataKey.denoiseEcg).size)
    }

    @Test
    fun aGapReleasesTheMiddleSampleOnce() {
        remover.handle(sample(1_000, 128))
        remover.handle(sample(2_000, 128))
        // 9_000 is far past the one-second spacing of the first two, so it breaks continuity and
        // the window releases the two it holds.
        remover.handle(sample(9_000, 128))
        assertEquals(listOf(null, 1_000L, 2_000L), popped.map { it?.time })
    }
}
