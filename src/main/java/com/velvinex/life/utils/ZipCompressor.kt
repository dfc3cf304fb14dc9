/*
 * Writes the files given to setSource into one zip archive at the given path; setSource must be
 * called first, and any error in compress is only logged, so callers cannot tell whether the
 * archive is complete.
 */
package com.velvinex.life.utils

import com.brinerio.utils.AppLogUtilities

import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.FileInputStream
import java.io.FileOutputStream
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

class ZipCompressor {

    private val TAG = ZipCompressor::class.java.simpleName
    /**
     * Each file is read and copied in 2 KiB chunks.
     */
    private val bufferSize = 2 * 1024
    private lateinit var _files: ArrayList<String>
    private var zipPath: String? = null

    fun setSource(files: ArrayList<String>?, zipFile: String) {
        this._files = files!!
        this.zipPath = zipFile
    }

    fun compress() {
        try {
            var input: BufferedInputStream? = null
            val dest = FileOutputStream(zipPath)
            val out = ZipOutputStream(BufferedOutputStream(dest))
            val data = ByteArray(bufferSize)

            for (i in _files.indices) {
                AppLogUtilities.logI("$TAG Compress adding ${_files[i]}")

                val fi = FileInputStream(_files[i])
                input = BufferedInputStream(
                    fi,
                    bufferSize
                )

                // Drops everything up to the first slash, so an absolute path keeps its folders
                // inside the archive without the leading slash.
                val entryName = _files[i].substring(_files[i].indexOf("/") + 1)

                val entry = ZipEntry(
                    entryName
                )

                out.putNextEntry(entry)
                var count: Int
                while (input.read(data, 0, bufferSize).also { count = it } != -1) {
                    out.write(data, 0, count)
                }
                input.close()
            }
            // Closing the stream writes the zip's central directory; without it the archive is
            // unreadable.
            out.close()
        } catch (e: Exception) {
            AppLogUtilities.logE("Compress ZIP " + AppLogUtilities.getStackTraceString(e))
            e.printStackTrace()
        }
    }
}
