/*
 * Tracks which vital types currently have an active alert and drives one shared audio alert. The
 * first alert for a vital starts playback, and a repeat for the same vital is only logged.
 * Playback stops once the last tracked vital is removed, and restartAudioAlert replays the sound
 * while any vital is still tracked.
 */
package com.brirotro.sdk.util4

import com.brirotro.sdk.audio.AudioAlertPlayer
import org.apache.commons.collections4.CollectionUtils
import timber.log.Timber

object AlertManager {
    /**
     * Public and mutable: CountryContentProvider.resetData clears it directly, which skips the
     * stopAlert call in removeAlert.
     */
    var alertedVitals = mutableListOf<String>()

    fun triggerAlert(vitalType: String) {
        if (!alertedVitals.contains(vitalType)) {
            alertedVitals.add(vitalType)
            Timber.v("Trigger Alert")
            AudioAlertPlayer.playAlert()
        } else {
            Timber.w("already alerted to this vital")
        }
    }

    fun restartAudioAlert() {
        if (CollectionUtils.isNotEmpty(alertedVitals)) {
            Timber.v("Restart Audio Alert")
            AudioAlertPlayer.playAlert()
        }
    }

    fun removeAlert(vitalType: String) {
        if (alertedVitals.contains(vitalType)) {
            Timber.v("Remove Alert")
            alertedVitals.remove(vitalType)
        } else {
            Timber.w("there is no alert with for this vital")
        }
        if (CollectionUtils.isEmpty(alertedVitals)) {
            AudioAlertPlayer.stopAlert()
        }
    }
}
