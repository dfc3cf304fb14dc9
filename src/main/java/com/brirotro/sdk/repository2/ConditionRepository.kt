/*
 * Serves ConditionSource by handing each call unchanged to the injected ConditionApi; nothing is
 * cached or caught, so API failures reach the caller.
 */
package com.brirotro.sdk.repository2

import com.brinerio.models.ConditionItem
import com.brinerio.models.Doctor
import com.brirotro.sdk.api2.ConditionApi
import com.brirotro.sdk.api3.ConditionSource
import javax.inject.Inject

class ConditionRepository @Inject constructor(
    private val apiService: ConditionApi
) : ConditionSource {
    override suspend fun fetchConditions(): List<ConditionItem> {
        return apiService.getConditions()
    }

    /**
     * Only this call carries a token; conditions are fetched without one.
     */
    override suspend fun fetchDoctors(token: String): List<Doctor> {
        return apiService.getDoctors(token)
    }
}
