/*
 * Non-data class holding a source string, so instances compare by reference.
 */
package com.brinerio.models

class RestartAppService(
    val source: String
)
