/*
 * Runs two library routines on synthetic input. One is the frame cipher, whose key must equal
 * EcgCryptor's and whose output must match AES/ECB on whole blocks. The other is QRSManager, which
 * must find 75 bpm and an 800 ms RR interval.
 */
package com.brirotro.sdk.core

import com.brirotro.sdk.compose.FrameCipher
import com.brirotro.sdk.core.crypt.EcgCryptor
import com.brirotro.sdk.qrs.QRSManager
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.Arrays
import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec
import kotlin.math.exp
import kotlin.math.sin

@RunWith(RobolectricTestRunner::class)
class NativeAlgorithmsTest {
    @Test
    fun aesDecryptsWholeBlocksWithTheSerialNumberKeyAndLeavesTheTail() {
        val key = FrameCipher.buildKey("VV2101A0001", "0")
        assertArrayEquals(key, EcgCryptor.getKeyBytes("VV2101A0001", "0"))

        val plain = ByteArray(35) { (it * 7 + 1).toByte() }
        val cipher = Cipher.getInstance("AES/ECB/NoPadding")
        cipher.init(Cipher.ENCRYPT_MODE, SecretKeySpec(key, "AES"))
        // 35 bytes are two whole 16-byte blocks plus 3, so only the first 32 are encrypted and the
        // last 3 are expected to pass through unchanged.
        val expected = cipher.doFinal(plain, 0, 32) + plain.copyOfRange(32, 35)

        BrirotroLibrary.aes128_init("VV2101A0001", "0")
        val encrypted = BrirotroLibrary.aes128_Encrypt(plain)
        assertArrayEquals(expected, encrypted)
        // Decryption must give back all 35 bytes, the unencrypted tail included.
        assertArrayEquals(plain, BrirotroLibrary.aes128_Decrypt(encrypted))
    }

    @Test
    fun qrsFindsTheHeartRateOfASyntheticEcg() {
        // 250 Hz, one packet per second, R peaks every 800 ms (75 bpm) on a wandering baseline.
        val fs = 250
        val manager = QRSManager(false)
        // One all-zero packet stamped 0 goes in first. Each later packet is stamped 1000 ms after
        // the one before, and only the last result is checked.
        var last = manager.calculate(0L, IntArray(fs), 0, fs)
        for (second in 0 until 10) {
            val packet = IntArray(fs) { i ->
                val n = second * fs + i
                // fromPeak runs from -100 to 99 over every 200 samples, so a bump of height 1000
                // peaks every 200 samples: 200 / 250 Hz = 800 ms, which is 60 / 0.8 = 75 bpm.
                val fromPeak = (n % 200) - 100
                (300 * sin(2 * Math.PI * 0.3 * n / fs) + 1000 * exp(-fromPeak * fromPeak / 8.0)).toInt()
            }
            last = manager.calculate(1000L * (second + 1), packet, 0, fs)
        }
        assertEquals(0, last.code)
        assertEquals(75, last.HR)
        assertTrue(Arrays.toString(last.rri), last.rri.any { it == 800 })
    }
}
