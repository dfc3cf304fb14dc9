/*
 * Fetches page content from the injected PageContentSource using the request's content type,
 * category, feature and country. The suspend fetch reports the result to the callback: onSuccess
 * with the response, or onError with any thrown Exception.
 */
package com.brinerio.usecase.admin

import com.brinerio.models.PageContentDataResponse
import com.brinerio.models.PageContentType
import com.brinerio.utils.AppLogUtilities
import com.brirotro.sdk.api3.PageContentSource
import com.brirotro.sdk.async.Fetcher
import javax.inject.Inject

class PageContentUseCase @Inject constructor(
    private val adminRepository: PageContentSource
) : Fetcher<PageContentType, PageContentDataResponse> {

    override suspend fun fetch(request: PageContentType, callback: Fetcher.Callback2<PageContentDataResponse>) {
        try {
            val contentType = request.contentType
            val category = request.category
            val feature = request.feature
            val country = request.country

            // A fixed string is passed first, followed by the four request fields in this order.
            val response = adminRepository.fetchPageContent(
                "dmlnb2NhcmU6JDJhJDEwJEhpY0JmS1hhckFoZ2pNMGNFRlZoWWU2ZHA4WkRJVFdXTXltaWUwNGQuWlYuRWFQTkRDNFlH",
                contentType,
                category,
                feature,
                country
            )

            callback.onSuccess(response)
        } catch (e: Exception) {
            // The error reaches the callback before its stack trace is logged.
            callback.onError(e)
            AppLogUtilities.logE("PatientEducationUseCase - ".plus(AppLogUtilities.getStackTraceString(e)))
        }
    }

}
