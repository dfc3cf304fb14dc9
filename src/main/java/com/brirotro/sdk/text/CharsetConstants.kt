package com.brirotro.sdk.text

import java.nio.charset.Charset

/**
 * Charset the app reads its bundled JSON assets with.
 */
object CharsetConstants {
    @JvmField
    val DEFAULT_CHARSET: Charset = Charsets.UTF_8
}
