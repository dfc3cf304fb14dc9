/*
 * Serializable carousel entry; serializing it also needs contentImage's class to be serializable.
 */
package com.brinerio.models

import java.io.Serializable

data class EducationCarouselModel(
    var type: String,
    var title: String,
    var desc: String,
    val contentImage: PageContentDataResponse.ContentImage
) : Serializable
