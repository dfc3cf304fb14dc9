package com.brinerio.utils

import android.app.ActivityManager
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.text.TextUtils

import com.brinerio.control.Statics
import com.brinerio.control.json.Json
import com.brirotro.sdk.common.ble.utils.BluetoothUtils
import com.brirotro.sdk.uc.ErrorMessages

import zenmenia.devicestats.library.base.BaseConnectivityInfo
import zenmenia.devicestats.library.base.BasicDeviceStats

import org.apache.commons.codec.binary.Hex
import org.apache.commons.codec.digest.DigestUtils

import timber.log.Timber

class VigoUtilBase {
    companion object {
        private fun getTargetSdkVersion(): Int {
            val packageInfo = Statics.APP.applicationInfo
            return packageInfo.targetSdkVersion
        }

        fun checkMonitoringTime(deviceId: String): Boolean {
            var boolean = false
            val startTime = DeviceUtils.getLiveStreamingTime(deviceId)
            // Minutes to milliseconds, e.g. 1440 minutes gives 86400000 ms; an Int period above
            // about 35791 minutes overflows before widening.
            val durationInMillis=DeviceUtils.getPatchMonitoringPeriodInMin(deviceId)*60*1000
            // True once the whole monitoring period has passed since live streaming started.
            if (System.currentTimeMillis() >= startTime + durationInMillis)
                boolean = true
            return boolean
        }


        fun getBaseConnectivityInfo(): String? {
            try {
                val baseConnectivityInfo = BaseConnectivityInfo(
                    VigoUtilBase.getBluetoothConnectionStatus(),
                    DeviceUtils.patchConnectionStatus,
                    VigoUtilBase.getMobileNetworkStatus(),
                   getPatchLeadStatus(),
                    GrpcUtils.INSTANCE.getGrpcConnectionStatus()
                )
                return Json.gson().toJson(baseConnectivityInfo)
            } catch (e: Exception) {
                Timber.e(e, "# getBaseConnectivityInfo ")
                e.printStackTrace()
                AppLogUtilities.logE(
                    "VigoUtilBase - getBaseConnectivityInfo: " + ErrorMessages.errorMessage
                )
                return null
            }
        }

        /**
         * The app's own package name is looked up, so this exception is declared rather than
         * caught here.
         */
        @Throws(PackageManager.NameNotFoundException::class)
        fun getBasicPhoneVitals():String? {
            var basicPhoneVitalsString: String? = null
            val basicDeviceInfo = BasicDeviceStats(Statics.APP).basicDeviceInfo
            // Returns null when no device info could be gathered, leaving the app version unset.
            if (basicDeviceInfo != null) {
                basicDeviceInfo.setAppVersion(
                    Statics.APP.packageManager.getPackageInfo(
                        Statics.APP.packageName,
                        PackageManager.GET_ACTIVITIES
                    ).versionName
                )
                basicPhoneVitalsString = Json.gson().toJson(basicDeviceInfo)
            }
            return basicPhoneVitalsString
        }


         fun getBluetoothConnectionStatus(): String {
            return if (BluetoothUtils.isBluetoothEnabled()) "On" else "Off"
        }

        fun getHashId(number: String): String? {
            // Empty input gives null rather than the digest of an empty string.
            if (TextUtils.isEmpty(number)) return null
            try {
                // Lowercase hex of the MD5 digest, always 32 characters for non-empty input.
                return String(Hex.encodeHex(DigestUtils.md5(number)))
            } catch (ex: Exception) {
                Timber.e(ex, "# getHashId ")
                ex.printStackTrace()
                AppLogUtilities.logE(
                    "VigoUtilBase - getHashId: " + ErrorMessages.errorMessage
                )
                return null
            }
        }

        fun getMobileNetworkStatus(): String {
            return if (NetworkChecker.instance.isValid) "On" else "Off"
        }


        fun getPatchLeadStatus():String{
            // N/A when no ECG device manager exists, so the status has three values, not two.
            var leadStatus = "N/A"
            val ecgDAO = Statics.ecgDeviceManager()
            if (ecgDAO != null) {
                leadStatus = if (ecgDAO.isLeadOn()) "On" else "Off"
            }
            return leadStatus
        }
        fun isSdk26AndAbove(): Boolean {
            val targetSdkVersion = this.getTargetSdkVersion()
            var result = false
            // Both the running device and the app's target SDK must be at least 26.
            result = if (26 <= Build.VERSION.SDK_INT) {
                26 <= targetSdkVersion
            } else {
            false
            }
            Timber.d("isSdk26AndAbove:$result target sdk:$targetSdkVersion")
            AppLogUtilities.logD(
                "VigoUtilBase - isSdk26AndAbove: " + result + " target sdk: " + targetSdkVersion + "}"
            )
            return result
        }

        fun isServiceRunning(context: Context, clazz: Class<*>): Boolean {
            val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            // Integer.MAX_VALUE asks for every running service; the match is by class name only,
            // within what this call reports.
            for (service in manager.getRunningServices(Integer.MAX_VALUE))
                if (clazz.name == service.service.className)
                    return true
            return false
        }

        fun isStorageAvailablePercentageForPatch(availableSizeForPatrchInBytes: Long):Boolean{
            var value = false
            // share of a patch storage of 345600, must be above 80 percent
            val availableSizePercentage=availableSizeForPatrchInBytes*100/345600
            if(availableSizePercentage>80L)
                value=true
            return value
        }
    }
}
