package zenmenia.devicestats.library.memory

import android.app.ActivityManager
import android.content.Context
import android.os.Environment
import android.os.StatFs

/**
 * Storage and RAM figures of the device, in bytes: internal (data) and external storage, free and
 * total, and the total RAM.
 */
class DeviceMemory(private val context: Context) {

    /**
     * Each read makes a new StatFs, so every figure is current when it is read.
     */
    val availableInternalMemorySize: Long
        get() = StatFs(Environment.getDataDirectory().path).availableBytes

    val totalInternalMemorySize: Long
        get() = StatFs(Environment.getDataDirectory().path).totalBytes

    /** 0 when no external storage is mounted. */
    val availableExternalMemorySize: Long
        get() = if (externalMemoryAvailable()) StatFs(Environment.getExternalStorageDirectory().path).availableBytes else 0

    /** 0 when no external storage is mounted. */
    val totalExternalMemorySize: Long
        get() = if (externalMemoryAvailable()) StatFs(Environment.getExternalStorageDirectory().path).totalBytes else 0

    /**
     * totalMem is in bytes, like the storage figures.
     */
    val totalRAM: Long
        get() = ActivityManager.MemoryInfo().also {
            (context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).getMemoryInfo(it)
        }.totalMem

    /**
     * Only MEDIA_MOUNTED counts; storage mounted read-only reads as unavailable.
     */
    fun externalMemoryAvailable(): Boolean =
        Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED

    /** Bytes in gigabytes (1024³), e.g. 3221225472 -> 3.0. */
    fun convertToGb(bytes: Long): Double = bytes / (1024.0 * 1024.0 * 1024.0)
}
