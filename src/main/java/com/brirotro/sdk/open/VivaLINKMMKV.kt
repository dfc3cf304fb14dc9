/*
 * Sets up MMKV key-value storage under a caller-chosen root directory and returns one shared
 * store, opened in multi-process mode so separate app processes see the same data.
 */
package com.brirotro.sdk.open

import android.content.Context

import com.tencent.mmkv.MMKV
import com.tencent.mmkv.MMKVLogLevel
import com.brirotro.sdk.common.utils.log.LogUtils

object VivaLINKMMKV {
    const val mmkvTag = "VivaLINK_MMKV_KV"

    @JvmStatic
    fun initialize(context: Context, root: String): String {
        // Debug-level logging is fixed here; initialization must run before defaultMMKV is used.
        MMKV.initialize(context, root, null, MMKVLogLevel.LevelDebug)
        LogUtils.i("mmkv root: $root")
        return root
    }

    @JvmStatic
    fun defaultMMKV(): MMKV = MMKV.mmkvWithID(mmkvTag, MMKV.MULTI_PROCESS_MODE)
}
