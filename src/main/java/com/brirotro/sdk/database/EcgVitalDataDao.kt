package com.brirotro.sdk.database

import com.brirotro.sdk.common.utils.ListUtils
import com.brirotro.sdk.model.SampleData

/**
 * Default bodies return zero or empty results, so an implementation only has to override the
 * writes. EcgVitalDataDaoRoom overrides count and the queries, but not getCount(sql).
 */
interface EcgVitalDataDao {

    /**
     * 获取总数
     *
     * @return 返回总数
     */
    val count: Long
        get() = 0

    /**
     * 获取总数
     *
     * @param sql filerSQL  sql
     *
     * @return 返回总数
     */
     fun getCount(sql: String?): Long {
         // Ignores sql and always returns 0. EcgVitalDataDaoRoom inherits this default.
         return 0
     }

    /**
     * 全量查询：获取全部数据
     *
     * @return full data
     */
    fun queryAll(): ArrayList<SampleData>? {
        return  ArrayList()
    }

    fun deleteAll()

    /**
     * 游标方式查询：范围时间内数据
     *
     * @param cursor 分页游标
     * @param limit  分页每页数量
     */
    fun queryPage(cursor: Int, limit: Int): List<SampleData?>? {
        // cursor and limit are not validated here. The Room implementation passes limit to the dao
        // as its row limit and cursor as its offset.
        return  ListUtils.getEmptyList()
    }

    /**
     * 删除指定时间内数据
     *
     * @param time 截止时间
     */
    fun deleteByTime(time: Long)

    /**
     * 批量数据插入：设备原始数据
     *
     * @param data 批量原始数据
     */
    fun insertAll(data: List<VV330PatchData?>)

    /**
     * 范围时间内数据查询：原始数据
     *
     * @param start 开始时间
     * @param end   结束时间
     *
     * @return 返回结果
     */
    fun queryByTimeRange(start: Long, end: Long): List<SampleData?>? {
        return  ListUtils.getEmptyList()
    }

    /**
     * 批量删除指定时间数据
     *
     * @param time 批量时间
     */
    fun deleteBatchByTime(time: List<Long>)

    /**
     * 更新指定时间内数据重传时间
     *
     * @param start 开始时间
     * @param end   结束时间
     */
    fun updateByTime(start: Long, end: Long)

    /**
     * 批量数据实体更新
     *
     * @param data 数据实体
     */
    fun update(vararg data: VV330PatchData)

    /**
     * 批量数据实体删除
     *
     * @param data 数据实体
     */
    fun delete(vararg data: VV330PatchData)

    /**
     * 插入单个数据实体
     *
     * @param data 数据实体
     */
    fun insert(vararg data: VV330PatchData)

    /**
     * 批量更新指定时间数据重传时间
     *
     * @param result 批量时间
     * @param key    数据key
     */
    fun updateBatchByTime(result: List<Long>, key: Long)
}
