/*
 * Storage contract for lead-status records; the query and count methods default to empty or zero
 * results unless an implementation overrides them.
 */
package com.brirotro.sdk.database

interface LeadStatusDao {
    fun queryAll(): ArrayList<EcgLeadStatusDataRoom> {
        return ArrayList()
    }
    fun insert(data: DeviceLeadData)
    fun deleteByTime(time: Long)
    fun deleteAll()
    fun getCount(): Long {
        return 0
    }
    fun getCount(name: String?): Long {
        return 0
    }
    fun deleteBatchByTime(timeList: MutableList<Long>)
}
