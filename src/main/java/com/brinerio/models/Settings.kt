/*
 * Mutable holder for optional BP and ECG settings; either may be null.
 */
package com.brinerio.models

data class Settings(
    var BP: BPSetting?,
    var ECG: ECGSetting?
)
