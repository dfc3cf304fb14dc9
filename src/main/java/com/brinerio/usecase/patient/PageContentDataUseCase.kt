/*
 * Loads page content from PatientService for one PageContentType and reports the result or the
 * failure through a Callback2. fetch unpacks three fields of the parameter, passes them with a
 * fixed string to fetchPageContentByKeys, and then calls onSuccess.
 */
package com.brinerio.usecase.patient

import com.brinerio.models.PageContentDataResponse
import com.brinerio.models.PageContentType
import com.brinerio.utils.AppLogUtilities
import com.brirotro.sdk.api3.PatientService
import com.brirotro.sdk.async.Fetcher
import com.brirotro.sdk.async.Fetcher.Callback2
import javax.inject.Inject

class PageContentDataUseCase @Inject constructor(private val patientRepository: PatientService):
    Fetcher<PageContentType, PageContentDataResponse> {
    /**
     * The fields of param map by position onto the last three arguments of the call: contentType,
     * then category, then feature.
     */
    override suspend fun fetch(param: PageContentType, callback: Callback2<PageContentDataResponse>) {
        try {
            val pageContentName = param.contentType
            val mobileAppName = param.category
            val languageCode=param.feature
            val value = patientRepository.fetchPageContentByKeys(
                "dmlnb2NhcmU6JDJhJDEwJEhpY0JmS1hhckFoZ2pNMGNFRlZoWWU2ZHA4WkRJVFdXTXltaWUwNGQuWlYuRWFQTkRDNFlH",
                pageContentName,
                mobileAppName,
                languageCode
            )
            callback.onSuccess(value)
        } catch (e: Exception) {
            // onSuccess sits inside the same try, so an exception it throws also ends up here and
            // reaches onError.
            callback.onError(e)
            AppLogUtilities.logE("PageContentDataUseCase - ${e.printStackTrace()}")
        }
    }
}
