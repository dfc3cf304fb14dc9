/*
 * Bundles one question entry into a single value: its text, options, images and nested questions.
 * Every field is required and non-null.
 */
package com.brinerio.models

data class QuestionItem(
    val description: String,
    val id: String,
    val isOptional: Boolean,
    val options: List<Option>,
    val platformPartner: String,
    val text: String,
    val type: String,
    val name: String,
    val questions: List<Question>,
    val questionType: String,
    val imageUrl: List<Image>
) {
    /**
     * Image is a plain class, not a data class, so equality is by identity. Two QuestionItems with
     * matching image type and url therefore still differ unless they share the same Image
     * instances.
     */
    class Image(
        val type: String,
        val url: String
    )
}
