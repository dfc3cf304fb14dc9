/*
 * A second playAlert stops the running tone before starting a new one. Both methods lock the same
 * object, so at most one repeater thread and one tone generator exist at a time.
 */
package com.brirotro.sdk.audio

import android.media.AudioManager
import android.media.ToneGenerator
import timber.log.Timber

/**
 * Sounds the vital alert that [com.brirotro.sdk.util4.AlertManager] triggers: an alarm tone on the
 * alarm stream, repeated until [stopAlert].
 */
object AudioAlertPlayer {
    private const val REPEAT_MS = 1500L
    /**
     * A 1000 ms tone restarts every 1500 ms, which leaves about 500 ms of silence between beeps.
     */
    private const val TONE_MS = 1000

    private var toneGenerator: ToneGenerator? = null
    private var repeater: Thread? = null

    @Synchronized
    fun playAlert() {
        stopAlert()
        try {
            val tone = ToneGenerator(AudioManager.STREAM_ALARM, ToneGenerator.MAX_VOLUME)
            toneGenerator = tone
            repeater = Thread {
                try {
                    while (!Thread.currentThread().isInterrupted) {
                        tone.startTone(ToneGenerator.TONE_CDMA_EMERGENCY_RINGBACK, TONE_MS)
                        Thread.sleep(REPEAT_MS)
                    }
                } catch (e: InterruptedException) {
                    // stopped
                } catch (e: RuntimeException) {
                    // released by stopAlert while sounding
                }
            }.apply { isDaemon = true; start() }
        } catch (e: RuntimeException) {
            // When the generator cannot be created nothing plays, and any earlier alert has
            // already been stopped.
            Timber.e(e, "AudioAlertPlayer: no tone generator")
        }
    }

    @Synchronized
    fun stopAlert() {
        repeater?.interrupt()
        repeater = null
        toneGenerator?.let {
            it.stopTone()
            it.release()
        }
        toneGenerator = null
    }
}
