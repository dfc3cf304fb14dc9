/*
 * Serves PageContentSource by forwarding a page request to the injected PageContentApi. All five
 * strings pass through in the same order, untouched, and API failures are not caught here.
 */
package com.brirotro.sdk.repository2

import com.brinerio.models.PageContentDataResponse
import com.brirotro.sdk.api2.PageContentApi
import com.brirotro.sdk.api3.PageContentSource
import javax.inject.Inject

class PageContentRepository @Inject constructor(
    private val apiService: PageContentApi
) : PageContentSource {
    override suspend fun fetchPageContent(token: String, pageId: String, language: String, pageContentamp: String, id: String): PageContentDataResponse {
        return apiService.getPageContent(token, pageId, language, pageContentamp, id)
    }
}
