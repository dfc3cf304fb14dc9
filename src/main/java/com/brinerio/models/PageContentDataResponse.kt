/*
 * Models a paged response: a mutable list of content records, each with one image, several text
 * values and tagging strings, plus count and page totals.
 */
package com.brinerio.models

import java.io.Serializable

data class PageContentDataResponse(
    var pageContents: MutableList<PageContent>,
    var count: Int,
    var pages: Int
) {
    class PageContent(
        var id: String, var attributeName: String,
        var contentImage: ContentImage,
        var contentText: MutableList<Content>,
        var language: String, var client: String, var feature: String, var category: String,
        var platformPartner: String, var attributeDisplayName: String,
        var expired: String, var contentType: String
    )

    /**
     * Unlike the other classes here, this image holder implements Serializable.
     */
    class ContentImage(
        var base64: String, var imageFormat: String
    ) : Serializable

    class Content(
        var value: String
    )
}
