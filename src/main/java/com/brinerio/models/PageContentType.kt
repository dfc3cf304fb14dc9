/*
 * Groups content type, feature, category and country strings into one mutable value object.
 */
package com.brinerio.models

data class PageContentType(var contentType: String, var feature: String, var category: String,
                           var country: String)
