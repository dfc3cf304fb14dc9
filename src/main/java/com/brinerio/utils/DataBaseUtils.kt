package com.brinerio.utils

import com.brirotro.sdk.database.DaoProvider

object DataBaseUtils {
    /**
     * Returns the database record count, read a second time when the first read gives zero.
     */
    fun getDataBaseSize(): Long {
        // A zero count from the first read is not trusted, so the stats are read a second time
        // before returning.
        val dbManager = DaoProvider.ecgDataDao
        var dbSize = 0L
        val info: Long? = dbManager?.count
        if (info != null) {
            dbSize = info
        }
        if (dbSize == 0L) {
            val info1: Long? = dbManager?.count
            // A null from the second read counts as zero.
            dbSize = info1 ?: 0L
        }
        AppLogUtilities.logI("DataBaseUtils getDataBaseSize dbSize $dbSize")
        return dbSize
    }
}
