/*
 * Adapts the Room lead-status DAO from the database to the LeadStatusDao contract by forwarding
 * each call to it. Delete calls catch and log any exception, while reads, counts and inserts let
 * failures reach the caller. Both getCount overloads other than the no-argument one keep the
 * interface default.
 */
package com.brirotro.sdk.database

import androidx.room.Transaction
import com.brinerio.database.VitalDatabase
import com.brinerio.utils.AppLogUtilities
import com.brirotro.sdk.uc.ErrorMessages
import timber.log.Timber

class LeadStatusDaoRoom(database: VitalDatabase) : LeadStatusDao {
    var dao: EcgLeadStatusDao

    init {
        // The !! makes construction throw a NullPointerException if the database returns no DAO.
        dao = database.ecgLeadStatusDao()!!
    }

    override fun deleteAll() {
        try {
            dao.deleteAll()
        }
        catch (e: java.lang.Exception){
            // The failure is logged three ways and then swallowed, so a caller cannot tell a
            // failed delete from a successful one.
            Timber.e(e)
            e.printStackTrace()
            AppLogUtilities.logE("LeadStatusDataDaoRoom - deleteAll ${ErrorMessages.message}")
        }
    }

    override fun getCount(): Long {
        return dao.getCount()
    }

    override fun queryAll(): ArrayList<EcgLeadStatusDataRoom> {
        // Copies the DAO's list into a new ArrayList to match the interface's return type.
        return ArrayList(dao.queryAll())
    }

    @Transaction
    override fun deleteByTime(time: Long) {
        try {
            dao.deleteByTime(time)
        }
        catch (e: java.lang.Exception){
            Timber.e(e)
            e.printStackTrace()
            AppLogUtilities.logE("LeadStatusDataDaoRoom - deleteByTime ${ErrorMessages.message}")
        }

    }

    override fun insert(data: DeviceLeadData) {
        dao.insertItem(data)
    }

    @Transaction
    override fun deleteBatchByTime(timeList: MutableList<Long>) {
        try {
            dao.deleteByTimes(timeList)
        }
        catch (e: java.lang.Exception){
            Timber.e(e)
            e.printStackTrace()
            AppLogUtilities.logE("LeadStatusDataDaoRoom - deleteBatchByTime ${ErrorMessages.message}")
        }

    }

}
