package com.brinerio.utils

import com.brirotro.sdk.database.DbStatInfo
import com.brirotro.sdk.database.SdkDatabase

object DataBaseUtils {
    /**
     * Returns the database record count, read a second time when the first read gives zero.
     */
    fun getDataBaseSize(): Long {
        // A zero count from the first read is not trusted, so the stats are read a second time
        // before returning.
        val dbManager: SdkDatabase.DbManager = SdkDatabase.DbManager
        var dbSize = 0L
        val info: DbStatInfo? = dbManager.getStatInfo()
        if (info != null) {
            dbSize = info.getCount()
        }
        if (dbSize == 0L) {
            val info1: DbStatInfo? = dbManager.getStatInfo()
            // A null from the second read throws NullPointerException instead of returning zero.
            dbSize = info1?.getCount()!!
        }
        AppLogUtilities.logI("DataBaseUtils getDataBaseSize dbSize $dbSize")
        return dbSize
    }
}
