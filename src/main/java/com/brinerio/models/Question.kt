/*
 * Holds a question's text together with its tags, each tag carrying only a name.
 */
package com.brinerio.models

data class Question(
    val question: String,
    val tags: List<Tag>
) {
    data class Tag(
        val name: String
    )
}
