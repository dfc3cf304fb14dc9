/*
 * Holds process-wide, replaceable references to the ECG vital data DAO and the lead status DAO.
 * initialize builds the Room database through VitalDatabaseHolder and wraps it in Room-backed
 * DAOs. Until initialize or a setter runs, both getters return null. The update methods simply
 * forward to the matching setters.
 */
package com.brirotro.sdk.database

import android.content.Context
import com.brinerio.analytics.EventsUtils

class DaoProvider private constructor() : DataRecord {

    companion object {
        private var currentEcgDataDao: EcgVitalDataDao? = null
        private var currentLeadStatusDao: LeadStatusDao? = null

        val ecgDataDaoOrNull: EcgVitalDataDao?
            get() = currentEcgDataDao

        /**
         * Returns the same nullable reference as ecgDataDaoOrNull, so callers still need a null
         * check.
         */
        val ecgDataDao: EcgVitalDataDao?
            get() = ecgDataDaoOrNull

        val leadStatusDaoOrNull: LeadStatusDao?
            get() = currentLeadStatusDao

        val leadStatusDao: LeadStatusDao?
            get() = leadStatusDaoOrNull


        /**
         * A null context throws at context!!. The getDatabase()!! calls rely on
         * VitalDatabaseHolder.initialize having just stored the database.
         */
        fun initialize(context: Context?){
            VitalDatabaseHolder.initialize(context!!)
            EventsUtils.sendInsightEvent("DatabaseInitialised")
            setEcgDataDao(EcgVitalDataDaoRoom(VitalDatabaseHolder.getDatabase()!!))
            setLeadStatusDao(LeadStatusDaoRoom(VitalDatabaseHolder.getDatabase()!!))
        }

        fun updateEcgDataDao(dao: EcgVitalDataDao?) {
            setEcgDataDao(dao)
        }

        fun updateLeadStatusDao(leadStatusDao: LeadStatusDao) {
            setLeadStatusDao(leadStatusDao)
        }

        fun setEcgDataDao(dao: EcgVitalDataDao?) {
            currentEcgDataDao = dao
        }

        fun setLeadStatusDao(dao: LeadStatusDao?) {
            currentLeadStatusDao = dao
        }
    }
}
