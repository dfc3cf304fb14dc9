/*
 * Non-data class carrying a mutable patchID, so instances compare by reference.
 */
package com.brinerio.models

class StartDataSync(var patchID: String)
