/*
 * Adapts the Room EcgDataDao to the EcgVitalDataDao interface. It converts VV330PatchData inputs
 * into EcgData rows for writes and wraps the returned EcgData rows in SampleData for reads. Write
 * methods catch any Exception, log it to Timber, standard error and AppLogUtilities, and return
 * normally, so callers get no failure signal. Read methods are not wrapped and assert the dao's
 * result with !!, so a null list throws.
 */
package com.brirotro.sdk.database

import androidx.room.Transaction

import com.brinerio.database.VitalDatabase
import com.brinerio.utils.AppLogUtilities
import com.brirotro.sdk.common.utils.ListUtils
import com.brirotro.sdk.model.SampleData
import com.brirotro.sdk.uc.ErrorMessages
import timber.log.Timber

class EcgVitalDataDaoRoom(database: VitalDatabase) : EcgVitalDataDao {
    /**
     * Assigned once in init from database.ecgDataDao(); a null from that call throws during
     * construction.
     */
    var dao: EcgDataDao

    /**
     * Builds one EcgData per input from the wrapped vitalData fields plus sentAt. Time is
     * converted with toLong, and extras must already be a HashMap or the cast throws. An empty
     * vararg yields an empty array.
     */
    private fun toVitalDataArray(vararg list: VV330PatchData): Array<EcgData> {
        if (ListUtils.isEmpty(*list)) {
            return arrayOf<EcgData>()
        } else {
            val copy: Array<EcgData?> = arrayOfNulls<EcgData>(list.size)
            for (i in list.indices) {
                copy[i] = EcgData(
                    list[i].vitalData.id,
                    list[i].vitalData.deviceID,
                    list[i].vitalData.deviceSN,
                    list[i].vitalData.deviceName,
                    list[i].vitalData.deviceModel,
                    list[i].vitalData.time.toLong(),
                    list[i].vitalData.extras as HashMap<String, Any>,
                    list[i].sentAt
                )
            }
            // every slot has been filled by the loop above
            return copy as Array<EcgData>
        }
    }


    /**
     * Works like toVitalDataArray, but null entries are skipped, so the result can be shorter than
     * the input; for example, [a, null, b] gives two rows.
     */
    private fun toVitalDataList(dataList: List<VV330PatchData?>): List<EcgData> {
        val temp = ArrayList<EcgData>()
        if (ListUtils.isEmpty(dataList)) {
            return temp
        } else {
            for (data in dataList) {
                data?.let {
                    temp.add(
                        EcgData(
                            data.vitalData.id,
                            data.vitalData.deviceID,
                            data.vitalData.deviceSN,
                            data.vitalData.deviceName,
                            data.vitalData.deviceModel,
                            data.vitalData.time.toLong(),
                            data.vitalData.extras as HashMap<String, Any>,
                            data.sentAt
                        )
                    )
                }

            }
            return temp
        }
    }

    private fun toSampleDataArrayList(list: List<EcgData>): ArrayList<SampleData> {
        val dataList: ArrayList<SampleData> = ArrayList()
        if (ListUtils.isEmpty(list)) {
            return dataList
        }
        for (i in list.indices) {
            dataList.add(SampleData(list[i]))
        }
        return dataList
    }

    /**
     * Wraps each row in SampleData in input order, as toSampleDataArrayList does, but typed as
     * List; an empty input returns an empty list.
     */
    private fun toSampleDataList(list: List<EcgData>): List<SampleData> {
        val dataList: MutableList<SampleData> = ArrayList()
        if (ListUtils.isEmpty(list)) {
            return dataList
        }
        for (i in list.indices) {
            dataList.add(SampleData(list[i]))
        }
        return dataList
    }

    override fun update(vararg data: VV330PatchData) {
        try {
            // Conversion runs inside the try, so a failed extras cast is also caught and logged
            // here instead of being thrown.
            dao.updateEntities(*toVitalDataArray(*data))
        } catch (e: Exception) {
            Timber.e(e)
            val msg = e.localizedMessage
            e.printStackTrace()
            AppLogUtilities.logE("EcgVitalDataDaoRoom update $msg and " + ErrorMessages.message)
        }
    }

    @Transaction
    override fun delete(vararg data: VV330PatchData) {
        try {
            dao.deleteEntities(*toVitalDataArray(*data))
        } catch (e: Exception) {
            Timber.e(e)
            val msg = e.localizedMessage
            e.printStackTrace()
            AppLogUtilities.logE("EcgVitalDataDaoRoom delete $msg and " + ErrorMessages.message)
        }
    }

    override fun insert(vararg data: VV330PatchData) {
        try {
            dao.insertEntities(*toVitalDataArray(*data))
        } catch (e: Exception) {
            Timber.e(e)
            val msg = e.localizedMessage
            e.printStackTrace()
            AppLogUtilities.logE("EcgVitalDataDaoRoom insert $msg and " + ErrorMessages.message)
        }
    }

    override val count: Long
        get() = dao.getCount()

    /**
     * There is no try here, so database errors and a null result from the dao reach the caller.
     */
    override fun queryAll(): ArrayList<SampleData> {
        val list = dao.queryAll()!!
        return toSampleDataArrayList(list)
    }

    @Transaction
    override fun deleteByTime(time: Long) {
        try {
            dao.deleteByTime(time)
        } catch (e: Exception) {
            Timber.e(e)
            val msg = e.localizedMessage
            e.printStackTrace()
            AppLogUtilities.logE("EcgVitalDataDaoRoom deleteByTime $msg and " + ErrorMessages.message)
        }
    }

    /**
     * toVitalDataList drops null items before the dao sees the list; an empty or all-null input
     * still calls dao.insertAll with an empty list.
     */
    override fun insertAll(data: List<VV330PatchData?>) {
        try {
            dao.insertAll(toVitalDataList(data))
        } catch (e: Exception) {
            Timber.e(e)
            val msg = e.localizedMessage
            e.printStackTrace()
            AppLogUtilities.logE("EcgVitalDataDaoRoom insertAll $msg and " + ErrorMessages.message)
        }
    }

    /**
     * startTime and endTime go to queryPendingRetrieve in that order, with no check that start is
     * not after end.
     */
    override fun queryByTimeRange(startTime: Long, endTime: Long): List<SampleData>? {
        val list = dao.queryPendingRetrieve(startTime, endTime)!!
        return toSampleDataList(list)
    }

    @Transaction
    override fun deleteBatchByTime(timeList: List<Long>) {
        try {
            dao.deleteByTimes(timeList)
        } catch (e: Exception) {
            Timber.e(e)
            val msg = e.localizedMessage
            e.printStackTrace()
            AppLogUtilities.logE("EcgVitalDataDaoRoom deleteBatchByTime $msg and " + ErrorMessages.message)
        }
    }

    override fun updateByTime(startTime: Long, endTime: Long) {
        try {
            dao.updateRetrieveAt(startTime, endTime)
        } catch (e: Exception) {
            Timber.e(e)
            val msg = e.localizedMessage
            e.printStackTrace()
            AppLogUtilities.logE("EcgVitalDataDaoRoom updateByTime $msg and " + ErrorMessages.message)
        }
    }

    override fun queryPage(page: Int, size: Int): List<SampleData>? {
        // The dao receives size first and page second, so queryPage(40, 20) calls
        // dao.queryPage(20, 40).
        val list = dao.queryPage(size, page)!!
        return toSampleDataList(list)
    }

    override fun updateBatchByTime(timeList: List<Long>, key: Long) {
        try {
            dao.updateRetrieveAtByTimes(timeList, key)
        } catch (e: Exception) {
            Timber.e(e)
            val msg = e.localizedMessage
            e.printStackTrace()
            AppLogUtilities.logE("EcgVitalDataDaoRoom updateBatchByTime $msg and " + ErrorMessages.message)
        }
    }

    override fun deleteAll() {
        try {
            dao.deleteAll()
        } catch (e: Exception) {
            Timber.e(e)
            val msg = e.localizedMessage
            e.printStackTrace()
            AppLogUtilities.logE("EcgVitalDataDaoRoom deleteAll $msg and " + ErrorMessages.message)
        }
    }

    /**
     * Runs after the property declarations and assigns dao before any method can be called on the
     * instance.
     */
    init {
        dao = database.ecgDataDao()!!
    }
}
