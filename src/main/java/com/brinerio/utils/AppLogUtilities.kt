/*
 * Appends timestamped messages to one log file when the logging preference is on, and keeps that
 * file bounded by emptying it once it grows large. Except for logEwithoutLogStore, each log method
 * refreshes the shared res field, turns a null message into an empty string and checks
 * AppPreferences.getLog. It then hands the message to generateNotesOnSD, which resolves the file,
 * clears it through clearLogFileData at the size limit and appends one line. On Android R and
 * later the file sits in the app's internal files directory. On older versions it sits under
 * external storage and is written only when WRITE_EXTERNAL_STORAGE is granted or the device is
 * below Android M. Statics.APP must be set before any log method runs.
 */
package com.brinerio.utils

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.content.res.Resources
import android.os.Build
import android.os.Environment
import android.util.Log

import androidx.core.content.ContextCompat

import com.brinerio.control.Statics
import com.brirotro.sdk.c6.vvb

import java.io.BufferedWriter
import java.io.File
import java.io.FileWriter
import java.io.IOException
import java.io.PrintWriter
import java.io.StringWriter
import java.text.SimpleDateFormat
import java.util.Date

object AppLogUtilities {

    /**
     * Used only by the direct Log.i call that reports a failed file creation inside
     * generateNotesOnSD.
     */
    private var TAG = "VigoLife"

    /**
     * Shared mutable state that every log method overwrites from Statics.APP before it checks the
     * logging flag.
     */
    var res: Resources? = null

    /**
     * On R and later this is the file name directly under filesDir. Before R it is the file name
     * inside the logFilePath directory. The fileName parameters of the private helpers are not
     * read, so this field alone picks the file.
     */
    var logFileName: String = "vigo_life_logs.txt"

    /**
     * Read only before R, where it is resolved against the external storage root and treated as a
     * directory.
     */
    var logFilePath: String = "/data/data/Vigo/Logs"

    /**
     * Empties the log file in place rather than deleting it. It resolves the same path as
     * generateNotesOnSD, so both always touch the same file. Any exception is swallowed, and the
     * caller then appends to whatever remains.
     */
    private fun clearLogFileData(context: Context, fileName: String) {
        try {
            var root: File
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                root = File(
                    context.filesDir, logFileName
                )
            } else {
                root = File(Environment.getExternalStorageDirectory(), logFilePath)
            }

            if (!root.exists()) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    try {
                        root.createNewFile()
                        logI("clearLogFileData File has been created root.getAbsolutePath() " + root.absolutePath)
                    } catch (ignored: IOException) {
                        logI("clearLogFileData File has been creation failed root.getAbsolutePath() " + root.absolutePath)
                    }
                } else {
                    // Before R, root is the directory, so only the folders are created here; the
                    // file itself appears when a writer first opens it.
                    root.mkdirs()
                }
            }
            val gpxfile: File
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                gpxfile = File(root.toString())
            } else {
                gpxfile = File(root, logFileName)
            }
            // Opening a PrintWriter on a File truncates it to zero length, so printing an empty
            // string and closing leaves an empty file.
            val writer = PrintWriter(gpxfile)
            writer.print("")
            writer.close()
        } catch (e: Exception) {
        }
    }

    /**
     * Resolves the log file, creating it on R and later or its directory on older versions. It
     * clears the file when it is too large, then appends one line with the current timestamp. If
     * resolving the path throws, the message is dropped. Errors in the size check and the clear
     * step are ignored, and the write still goes ahead.
     */
    private fun generateNotesOnSD(context: Context, fileName: String, message: String) {
        var root: File
        val gpxfile: File
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                root = File(
                    context.filesDir, logFileName
                )
            } else {
                root = File(Environment.getExternalStorageDirectory(), logFilePath)
            }

            if (!root.exists()) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    try {
                        root.createNewFile()
                        // This nested logI call re-enters generateNotesOnSD. By then the file
                        // exists, so the inner call skips creation and does not recurse again. The
                        // creation notice is therefore written as the file's first line, before
                        // the original message.
                        logI("generateNotesOnSD File has been created root.getAbsolutePath() " + root.absolutePath)
                    } catch (ignored: IOException) {
                        Log.i(TAG, "generateNotesOnSD File has been creation failed root.getAbsolutePath() " + root.absolutePath)
                    }
                } else {
                    root.mkdirs()
                }
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                gpxfile = File(root.toString())
            } else {
                gpxfile = File(root, logFileName)
            }
            try {
                // FileSize already returns KiB, and this divides by 1024 again, so size is in MiB.
                // For example, a length of 20,971,520 bytes gives 20480 from FileSize and 20 here,
                // which meets the limit and triggers the clear.
                val size = FileSize(gpxfile) / 1024
                if (size >= 20) {
                    clearLogFileData(context, logFileName)
                }
            } catch (e: Exception) {
            }
        } catch (e: Exception) {
            // Returning here skips the write, because gpxfile may not have been assigned.
            return
        }

        var date = ""
        try {
            // Uses the pattern day-month-year then hours:minutes:seconds. If formatting throws,
            // date stays empty and the line begins with " : ".
            date = SimpleDateFormat("dd-MM-yyyy HH:mm:ss").format(Date())
        } catch (e: Exception) {
        }

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                val bw: BufferedWriter
                val writer = FileWriter(gpxfile, true) // true to append, false to overwrite.
                bw = BufferedWriter(writer)
                // Each entry is one line in the form "<date> : <message>", followed by the
                // platform line separator.
                bw.append("$date : $message")
                bw.newLine()
                bw.close()
            } else {
                val writer = BufferedWriter(FileWriter(gpxfile, true))
                writer.append(date + " : " + message)
                writer.newLine()
                writer.close()
            }
        } catch (e: IOException) {
            e.printStackTrace()
        } catch (e: Exception) {
        }

    }


    /**
     * Returns the length in whole KiB, using integer division, so 1500 bytes gives 1. It returns 0
     * if length() throws, and File.length() is itself 0 for a missing file.
     */
    fun FileSize(fileName: File): Long {
        var size: Long = 0
        try {
            size = fileName.length() / 1024
        } catch (e: Exception) {
        }

        return size
    }

    /**
     * Renders the exception and its full cause chain, as printStackTrace prints them, into one
     * string without writing to any log.
     */
    fun getStackTraceString(exception: Exception): String {
        val writer = StringWriter()
        exception.printStackTrace(PrintWriter(writer))
        return writer.toString()
    }

    /**
     * Refreshes res and reads the logging flag like the other methods, but never calls
     * generateNotesOnSD, so nothing reaches the log file. Statics.APP!! throws if the application
     * is not yet set.
     */
    @JvmStatic
    fun logEwithoutLogStore(message: String?) {
        try {
            res = Statics.APP!!.applicationContext.resources
        } catch (e: Exception) {
        }

        if (AppPreferences.getLog(Statics.APP!!.applicationContext)) {
            try {
                res?.getString(vvb.vvo.i)
            } catch (e: Exception) {
            }

        }
    }

    /**
     * The reads of Statics.APP that fill res use safe calls, but the getLog check uses !!, so this
     * still throws when no application is set. If the flag is off, the method returns without
     * touching the file.
     */
    fun print(message: String?) {
        var message = message
        try {
            res = Statics.APP?.applicationContext?.resources
        } catch (e: Exception) {
        }

        if (message == null) {
            message = ""
        }
        if (AppPreferences.getLog(Statics.APP!!.applicationContext)) {
            try {
                res?.getString(vvb.vvo.i)
            } catch (e: Exception) {
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                generateNotesOnSD(Statics.APP!!.applicationContext, logFileName, message)
            } else {
                // This check runs only before R. When the permission is granted, or the device is
                // below M where permissions are granted at install, the message is written.
                if (ContextCompat.checkSelfPermission(
                        Statics.APP!!.applicationContext,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                    ) != PackageManager.PERMISSION_GRANTED
                ) {
                    // Below R and at or above M without the runtime permission, the message is
                    // dropped silently.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    } else {
                        generateNotesOnSD(
                            Statics.APP!!.applicationContext,
                            "vigo_life_logs.txt",
                            message
                        )
                    }

                } else generateNotesOnSD(
                    Statics.APP!!.applicationContext,
                    "vigo_life_logs.txt",
                    message
                )
            }
        }
    }

    /**
     * Follows the same steps as print. Here even the res refresh uses Statics.APP!!, but the try
     * around it swallows that failure, and the later getLog check throws instead.
     */
    fun logE(message: String?) {
        var message = message
        try {
            res = Statics.APP!!.applicationContext.resources
        } catch (e: Exception) {
        }

        if (message == null) {
            message = ""
        }
        if (AppPreferences.getLog(Statics.APP!!.applicationContext)) {
            try {
                res?.getString(vvb.vvo.i)
            } catch (e: Exception) {
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                generateNotesOnSD(Statics.APP!!.applicationContext, logFileName, message)
            } else {
                if (ContextCompat.checkSelfPermission(
                        Statics.APP!!.applicationContext,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                    ) != PackageManager.PERMISSION_GRANTED
                ) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    } else {
                        generateNotesOnSD(
                            Statics.APP!!.applicationContext,
                            "vigo_life_logs.txt",
                            message
                        )
                    }

                } else generateNotesOnSD(
                    Statics.APP!!.applicationContext,
                    "vigo_life_logs.txt",
                    message
                )
            }
        }
    }

    /**
     * Same flow and file as logE. The level in the name changes nothing about where or how the
     * line is written.
     */
    fun logD(message: String?) {
        var message = message
        try {
            res = Statics.APP!!.applicationContext.resources
        } catch (e: Exception) {
        }

        if (message == null) {
            message = ""
        }
        if (AppPreferences.getLog(Statics.APP!!.applicationContext)) {
            try {
                res?.getString(vvb.vvo.i)
            } catch (e: Exception) {
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                generateNotesOnSD(Statics.APP!!.applicationContext, logFileName, message)
            } else {
                if (ContextCompat.checkSelfPermission(
                        Statics.APP!!.applicationContext,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                    ) != PackageManager.PERMISSION_GRANTED
                ) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    } else {
                        generateNotesOnSD(
                            Statics.APP!!.applicationContext,
                            "vigo_life_logs.txt",
                            message
                        )
                    }

                } else generateNotesOnSD(
                    Statics.APP!!.applicationContext,
                    "vigo_life_logs.txt",
                    message
                )
            }
        }
    }

    /**
     * Same flow and file as logE, with no level marker added to the written line.
     */
    fun logV(message: String?) {
        var message = message
        try {
            res = Statics.APP!!.applicationContext.resources
        } catch (e: Exception) {
        }

        if (message == null) {
            message = ""
        }
        if (AppPreferences.getLog(Statics.APP!!.applicationContext)) {
            try {
                res?.getString(vvb.vvo.i)
            } catch (e: Exception) {
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                generateNotesOnSD(Statics.APP!!.applicationContext, logFileName, message)
            } else {
                if (ContextCompat.checkSelfPermission(
                        Statics.APP!!.applicationContext,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                    ) != PackageManager.PERMISSION_GRANTED
                ) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    } else {
                        generateNotesOnSD(
                            Statics.APP!!.applicationContext,
                            "vigo_life_logs.txt",
                            message
                        )
                    }

                } else generateNotesOnSD(
                    Statics.APP!!.applicationContext,
                    "vigo_life_logs.txt",
                    message
                )
            }
        }
    }

    /**
     * Same flow and file as logE. Entries from all these methods interleave in one file in call
     * order.
     */
    fun logErrors(message: String?) {
        var message = message
        try {
            res = Statics.APP!!.applicationContext.resources
        } catch (e: Exception) {
        }

        if (message == null) {
            message = ""
        }
        if (AppPreferences.getLog(Statics.APP!!.applicationContext)) {
            try {
                res?.getString(vvb.vvo.i)
            } catch (e: Exception) {
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                generateNotesOnSD(Statics.APP!!.applicationContext, logFileName, message)
            } else {
                if (ContextCompat.checkSelfPermission(
                        Statics.APP!!.applicationContext,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                    ) != PackageManager.PERMISSION_GRANTED
                ) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    } else {
                        generateNotesOnSD(
                            Statics.APP!!.applicationContext,
                            "vigo_life_logs.txt",
                            message
                        )
                    }

                } else generateNotesOnSD(
                    Statics.APP!!.applicationContext,
                    "vigo_life_logs.txt",
                    message
                )
            }
        }
    }

    /**
     * generateNotesOnSD calls this method when it creates the log file on R and later. Its write
     * therefore goes through generateNotesOnSD a second time.
     */
    fun logI(message: String?) {
        var message = message
        try {
            res = Statics.APP?.applicationContext?.resources
        } catch (e: Exception) {
        }

        message = message ?: ""
        if (AppPreferences.getLog(Statics.APP?.applicationContext!!)) {
            try {
                res?.getString(vvb.vvo.i)
            } catch (e: Exception) {
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                generateNotesOnSD(Statics.APP!!.applicationContext, logFileName, message)
            } else {
                if (ContextCompat.checkSelfPermission(
                        Statics.APP!!.applicationContext,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                    ) != PackageManager.PERMISSION_GRANTED
                ) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    } else {
                        generateNotesOnSD(
                            Statics.APP!!.applicationContext,
                            "vigo_life_logs.txt",
                            message
                        )
                    }

                } else generateNotesOnSD(
                    Statics.APP!!.applicationContext,
                    "vigo_life_logs.txt",
                    message
                )
            }
        }
    }
}
