/*
 * Loads a named file from the app's assets into a String decoded with the SDK's default charset,
 * and returns null when reading fails.
 */
package com.brinerio.utils

import android.content.Context
import com.brirotro.sdk.text.CharsetConstants
import java.io.IOException
import java.io.InputStream

object ReadJsonData {

    fun readJSONFromAsset(jsonData: String?, context: Context) : String? {
        var json: String? = null
        try {
            val `is`: InputStream = context.assets.open(jsonData!!)
            val size = `is`.available()
            val buffer = ByteArray(size)
            `is`.read(buffer)
            `is`.close()
            json = String(buffer, CharsetConstants.DEFAULT_CHARSET)
        } catch (ex: IOException) {
            ex.printStackTrace()
            // Any IOException, such as a missing asset, is printed and reported to the caller as
            // null.
            return null
        }
        return json
    }
}
