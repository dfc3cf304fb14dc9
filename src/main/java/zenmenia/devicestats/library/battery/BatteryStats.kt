package zenmenia.devicestats.library.battery

import android.app.ActivityManager
import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.media.AudioManager
import android.os.BatteryManager
import android.os.Build
import android.provider.Settings
import zenmenia.devicestats.library.base.CheckDataValidity
import java.math.BigDecimal
import java.math.RoundingMode
import timber.log.Timber

/**
 * ************************************************************************************************
 * Initializing the [BatteryStats] with Contex.
 *
 * @param [context]: Android context.
 * *************************************************************************************************
 */
class BatteryStats(private val context: Context) {

    val POWER_PROFILE_CLASS = "com.android.internal.os.PowerProfile"
    val MINS = "mins"
    val HOURS = "hours"

    var DISCHARGE_CURRENT_STATIC: Double = 70.0
    var CURRENT_PER_SERVICE: Double = 0.05
    var CURRENT_IN_VIBRATE_MODE: Double = 0.47
    var mPowerProfile_: Any? = null
    var batteryTotalCapacity: Double = 0.0
    var brightnessConsumption: Double = 0.0
    var bluetoothConsumption: Double = 0.0

    /**
     * @function checking user has permissions to change system settings.
     * @return Boolean.
     */
    fun canChangeSystemSettings(): Boolean {
        // Settings.System.canWrite exists only from API 23, so older versions always report false.
        if (Build.VERSION.SDK_INT >= 23) {
            try {
                return Settings.System.canWrite(context)
            } catch (runtimeException: RuntimeException) {
                return false
            }

        }
        return false
    }

    /**
     * @function checking device has battery is good health or bad health.
     * @return Int: return 1 if battery health is good, otherwise 0.
     */
    fun getBatterHealth(): Int {
        val batteryStatus: Intent? = batteryStatusIntent
        var health = false
        val batteryPct = batteryStatus?.getIntExtra(BatteryManager.EXTRA_HEALTH, 0)
        // Any health value other than BATTERY_HEALTH_GOOD, including a missing intent, yields 0.
        if (batteryPct == BatteryManager.BATTERY_HEALTH_GOOD) {
            health = true
        }
        return if (health) 1 else 0
    }

    /**
     * @function return the percentage of Device battery.
     * @return Int.
     */
    fun getBatteryPercentage(): Int? {
        val batteryStatus: Intent? = batteryStatusIntent
        val batteryPct = batteryStatus?.getIntExtra(BatteryManager.EXTRA_LEVEL, -1)
        var maxValu = -1
        batteryStatus?.let {
            maxValu = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1)
        }
        // If EXTRA_SCALE is missing, maxValu stays -1 and the result is negative. Example: level
        // 50 with scale 100 gives 50.
        return if (batteryPct != null) {
            ((batteryPct / maxValu.toFloat()) * 100).toInt()
        } else {
            0
        }
    }

    /**
     * @function return the Battery Technology for example Android device - Li-ion.
     * @return String.
     */
    fun getBatteryTechnology(): String {
        val batteryStatus: Intent? = batteryStatusIntent
        val batteryTechnology = batteryStatus!!.getStringExtra(BatteryManager.EXTRA_TECHNOLOGY)!!
        return CheckDataValidity.checkValidData(batteryTechnology)
    }

    /**
     * @function return the Battery temperature in degrees Centigrade.
     * @return Float.
     */
    fun getBatteryTemperature(): Float {
        val batteryStatus: Intent? = batteryStatusIntent
        val batteryTemperature: Int?
        if (batteryStatus != null) {
            batteryTemperature = batteryStatus.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0)
            // EXTRA_TEMPERATURE is in tenths of a degree Celsius; 315 becomes 31.5.
            return (batteryTemperature.toDouble() / 10).toFloat()
        } else {
            return 0.0f
        }
    }

    /**
     * @function returns the voltage of device battery.
     * @return Int.
     */
    fun getBatteryVoltage(): Int {
        val batteryStatus: Intent? = batteryStatusIntent
        return if (batteryStatus != null) {
            batteryStatus.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0)
        } else {
            0
        }
    }

    /**
     * @function  This method calculate the current consumption of bluetooth.
     * @return return the return current consumption of bluetooth.
     */
    fun getBluetoothCurrent(context: Context): Double {
        try {
            val mPowerProfile = Class.forName(POWER_PROFILE_CLASS).getConstructor(Context::class.java).newInstance(context);
            this.mPowerProfile_ = mPowerProfile
        } catch (exc: Exception) {
            Timber.e(exc)
        }
        try {
            // When the constructor above fails, mPowerProfile_ may be null or left over from an
            // earlier call, and invoke then fails or reuses that instance; bluetoothConsumption
            // keeps its previous value in either case.
            val currentDouble: Any? = Class.forName(POWER_PROFILE_CLASS).getMethod("getAveragePower", String::class.java).invoke(mPowerProfile_, "bluetooth.controller.idle")
            bluetoothConsumption = currentDouble as Double
        } catch (expection: Exception) {
            Timber.e(expection)
        }

        return bluetoothConsumption
    }

    /**
     * @function This method calculate the current consumption of breightness of device screen.
     * @param [setBrightness]: Current screen brightness.
     * @return Double: return the current consumption.
     */

    fun getBrightnessCurrent(context: Context, setBrightness: Int): Double {
        try {
            val mPowerProfile = Class.forName(POWER_PROFILE_CLASS).getConstructor(Context::class.java).newInstance(context);
            this.mPowerProfile_ = mPowerProfile
            // If reflection fails, brightnessConsumption keeps the value from an earlier
            // successful call, or 0.0 on the first call.
            val currentDouble = Class.forName(POWER_PROFILE_CLASS).getMethod("getAveragePower", String::class.java).invoke(mPowerProfile_, "screen.full")
            brightnessConsumption = currentDouble as Double
        } catch (expection: Exception) {
            Timber.e(expection)
        }
        // Screen brightness is a 0..100 scale. getDischargeCurrent passes 0, so it gets the screen's
        // share at the current brightness.
        return brightnessConsumption * (getScreenBrightness() - setBrightness) / 100
    }

    /**
     * @function This method returns source which charging the device.
     * @return Int return the id for source like AC Charger.
     */
    fun getChargingSource(): Int {
        val batteryStatus = batteryStatusIntent!!
        val chargePlug = batteryStatus.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0)
        val source: Int
        // This maps to the app's own codes: AC=1, USB=0, wireless=2, and 3 for unplugged or any
        // other source.
        when (chargePlug) {
            BatteryManager.BATTERY_PLUGGED_AC -> source = 1
            BatteryManager.BATTERY_PLUGGED_USB -> source = 0
            BatteryManager.BATTERY_PLUGGED_WIRELESS -> source = 2
            else -> source = 3
        }
        return source
    }

    /**
     * @function This method calculate the current consumption of a device when it is not charging.
     * @return Double: return current consumption.
     */
    fun getDischargeCurrent(context: Context): Double {
        // The sum is a baseline plus a per-running-service share plus vibrate mode. With 10
        // services: 70.0 + 0.5 = 70.5, plus 0.47 when vibrating.
        var current = DISCHARGE_CURRENT_STATIC
        current += this.getServicesCurrent(context);
        // Brightness is added only when it is above 20 percent and the app can write system
        // settings.
        if (canChangeSystemSettings() && getScreenBrightness() > 20) {
            current += getBrightnessCurrent(context, 0);
        }
        if (isUserIsInRingVibrateMode()) {
            current += CURRENT_IN_VIBRATE_MODE;
        }
        return current
    }

    /**
     * @function calling [mAtoTimeSaved] is mainly use to caluculate the time formate.
     * @return String:return the formated time of deice's battery.
     */
    fun getRemainingTime(): String {
        val total = mAtoTimeSaved(getDischargeCurrent(this.context), this.context)
        val time = timeFormatter(total)
        return time[HOURS].toString() + " hr " + time[MINS].toString() + " mins"

    }

    /**
     * @function calling [mAtoTimeSaved] to calculate the remaining time in minutes.
     * @return Double: the remaining time rounded up to one decimal place.
     */
    fun getRemainingTimeInDouble(): Double {
        // RoundingMode.UP rounds away from zero to one decimal, so 12.31 becomes 12.4.
        return BigDecimal((mAtoTimeSaved(getDischargeCurrent(this.context), this.context)).toString()).setScale(1, RoundingMode.UP)
                .toDouble();
    }

    /**
     * @function This method returns the screen brightness.
     * @return Int.
     */
    fun getScreenBrightness(): Int {
        // SCREEN_BRIGHTNESS is stored as 0..255 and is mapped to 0..100 with integer division; 128
        // gives 50.
        return (Settings.System.getInt(this.context.contentResolver, Settings.System.SCREEN_BRIGHTNESS, 0)) * 100 / 255
    }

    /**
     * @function This method calculate the current consumption of the device services.
     * @param [context]: Android context.
     * @return Double.
     */
    fun getServicesCurrent(context: Context): Double {
        val noOfServices = getServicesSize(context)
        return noOfServices * CURRENT_PER_SERVICE
    }

    /**
     * @function This method checks whether battery present or not.
     * @return Boolean.
     */
    fun isBatteryPresent(): Boolean {
        var isPresent = false
        if (batteryStatusIntent!!.extras != null) {
            isPresent = batteryStatusIntent!!.extras!!.getBoolean(BatteryManager.EXTRA_PRESENT)
        }
        return isPresent
    }

    /**
     * @function This method checks device bluetooth is enabled or not.
     * @return Boolean.
     */
    fun isBluetoothEnabled(): Boolean {
        try {
            // getDefaultAdapter returns null on devices without Bluetooth, and that case reports
            // false.
            return BluetoothAdapter.getDefaultAdapter()?.isEnabled ?: false
        } catch (securityExecution: SecurityException) {
            return false
        }
    }

    /**
     * @function This method checks whether device charging or not.
     * @return Boolean.
     */
    fun isDeviceCharging(): Boolean {
        val batteryStatus = batteryStatusIntent!!
        val status = batteryStatus!!.getIntExtra(BatteryManager.EXTRA_STATUS, -1)
        // A full battery counts as charging.
        return status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL
    }

    /**
     * @function This method checks the user is in vibrate mode.
     * @return Boolean return true if user is in vibrate mode.
     */
    fun isUserIsInRingVibrateMode(): Boolean {
        return (context.getSystemService(Context.AUDIO_SERVICE) as AudioManager).getRingerMode() == AudioManager.RINGER_MODE_VIBRATE;
    }

    /**
     * Reads the battery total capacity (mAh) from the hidden PowerProfile class.
     */
    private fun getBatteryCapacity(context: Context): Double {
        try {
            val mPowerProfile = Class.forName(POWER_PROFILE_CLASS).getConstructor(Context::class.java)
                    .newInstance(context)
            this.mPowerProfile_ = mPowerProfile
        } catch (expection: Exception) {
            Timber.e(expection)
        }
        try {
            // On failure the previous batteryTotalCapacity is returned, 0.0 at first, which makes
            // mAtoTimeSaved return 0.
            val mobileTotal = Class.forName(POWER_PROFILE_CLASS).getMethod("getAveragePower", String::class.java).invoke(mPowerProfile_, "battery.capacity")
            batteryTotalCapacity = mobileTotal as Double
        } catch (expection: Exception) {
            Timber.e(expection)
        }
        return batteryTotalCapacity
    }

    /**
     * function return battery mngr intent.
     * @return Intent.
     */
    private val batteryStatusIntent: Intent?
        get() {
            val batteryFilter = IntentFilter(Intent.ACTION_BATTERY_CHANGED)
            // A null receiver returns the sticky ACTION_BATTERY_CHANGED broadcast without
            // registering anything, so each property read takes a fresh snapshot and nothing needs
            // unregistering; the result is null if no such broadcast has been sent.
            return this.context.registerReceiver(null, batteryFilter)
        }

    /**
     * @function return no of running services in device.
     * @param [context]: Android Context.
     * @return Int.
     */
    private fun getServicesSize(context: Context): Int {
        val activities = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // On newer Android versions this list may contain only the caller's own services, so the
        // count can be small.
        val service = activities.getRunningServices(Integer.MAX_VALUE)
        return service.size
    }

    /**
     * @function This method calculate the time of battery in minutes when it saved.
     * @param [currentConsumption]: current consumption.
     * @param [context]: Android context.
     * @return return the time of saved in battery.
     */
    fun mAtoTimeSaved(currentConsumption: Double, context: Context): Double {
        var mAtoTimeSaved = 0.0
        val batteryStatus = batteryStatusIntent

        if (batteryStatus != null) {
            val batteryParcentage = batteryStatus!!.getIntExtra(BatteryManager.EXTRA_LEVEL, -1)
            // Capacity in mAh times level percent gives the remaining mAh; dividing by current in
            // mA gives hours, and times 60 gives minutes. Example: 4000 mAh at 50% drawing 100 mA
            // gives 2000 / 100 * 60 = 1200 minutes. The raw level is treated as a percent here,
            // unlike getBatteryPercentage, which also divides by EXTRA_SCALE.
            mAtoTimeSaved = getBatteryCapacity(context) * batteryParcentage / 100 / currentConsumption * 60
        }
        return mAtoTimeSaved
    }


    /**
     * @function formating the hours and minuts of battery.
     * @param[mAtoTimeSaved]: mAh Time saved.
     * @return HashMap of time.
     */
    fun timeFormatter(mAtoTimeSaved: Double): HashMap<String, Int> {
        val mAh_to_Time = HashMap<String, Int>()
        // Minutes are truncated to whole minutes before the split; 125.9 gives 2 hours and 5
        // minutes.
        val mAh = mAtoTimeSaved.toInt()
        val hours = mAh / 60
        val minutes = mAh - hours * 60
        mAh_to_Time.put(HOURS, hours)
        mAh_to_Time.put(MINS, minutes)
        return mAh_to_Time
    }
}
