/*
 * Gathers the app's own log file and, when one exists, the first SDK log found in a fixed external
 * folder, zips them into that folder and uploads the zip to Firebase Storage. uploadLogs drives
 * the whole flow: it shows a loading indicator, resolves the file paths, has ZipCompressor write
 * the archive, then starts an asynchronous upload whose success and failure callbacks dismiss the
 * indicator and show a toast. The storage fields are reassigned on every call, and the same
 * generated name is used for the local zip and the remote object.
 */
package com.velvinex.life.utils

import android.net.Uri
import android.os.Build
import android.os.Environment
import android.widget.Toast

import com.google.firebase.storage.FirebaseStorage
import com.google.firebase.storage.StorageReference
import com.google.firebase.storage.UploadTask
import com.brinerio.control.Statics
import com.brinerio.utils.AppLogUtilities
import com.brinerio.utils.CaseUtils
import com.brirotro.sdk.callbacks.SettingsHelper
import timber.log.Timber

import java.io.File
import java.io.FileFilter
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import org.apache.commons.io.FilenameUtils

object LogUploader {
    var storage: FirebaseStorage? = null
    var storageReference: StorageReference? = null
    private val logFilter =
        FileFilter { file -> isLogFile(file) }

    /**
     * Matches case-insensitively, so both log_a.txt and LOG_A.TXT pass the SDK log filter.
     */
    private fun isLogFile(file: File): Boolean {
        val name = file.name.lowercase(Locale.getDefault())
        return name.startsWith("log_") && name.endsWith(".txt")
    }

    /**
     * Uses the default locale, so the month abbreviation and AM/PM marker follow the device
     * language.
     */
    private fun formatTimestamp(): String {
        return SimpleDateFormat("dd-MMM-yyyy h:mm:ss a").format(Date(System.currentTimeMillis()))
    }

    private fun onUploadSuccess(taskSnapshot: UploadTask.TaskSnapshot) {
        SettingsHelper.dismissLoading()
        Toast.makeText(Statics.CURRENT_ACTIVITY, "Uploaded Successfully", Toast.LENGTH_SHORT)
            .show()
    }

    private fun onUploadFailure(exception: java.lang.Exception) {
        Toast.makeText(Statics.CURRENT_ACTIVITY, "Failed to upload logs", Toast.LENGTH_SHORT).show()
        SettingsHelper.dismissLoading()
    }

    fun getFileName2(): String {
        val caseNumber: String? = CaseUtils.getActiveCaseNumber()
        // A null or empty case number becomes NA, giving names shaped like NA-<patient
        // id>-<timestamp>.zip.
        val caseNum: String = (if (caseNumber.isNullOrEmpty()) "NA" else caseNumber)
        return caseNum + "-" + CaseUtils.getPatientId() + "-" + formatTimestamp() + ".zip"
    }

    fun uploadLogs() {
        SettingsHelper.showLoading(Statics.CURRENT_ACTIVITY, false)
        storage = FirebaseStorage.getInstance()
        storageReference = storage!!.reference
        val externalFilesDir = Statics.APP.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)
        File(externalFilesDir, "vigo_life_logs.txt")
        val vitaltraceDir: File
        // From API 30 the app log is read from internal app storage; earlier versions look under
        // the external storage root plus the configured log path.
        vitaltraceDir = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            File(Statics.APP.filesDir, AppLogUtilities.logFileName)

        } else {

            var dir =
                File(Environment.getExternalStorageDirectory(), AppLogUtilities.logFilePath)
            dir = File(dir, AppLogUtilities.logFileName)
            dir
        }

        var sdkLogFile: File? = null

        try {
            val path =
                Environment.getExternalStorageDirectory().absolutePath+"/Android" + "/data/vigo.life.android/" + "vitalsdk/logs/"
            val sdkLogFilesDir = File(path)
             // Created even when no SDK logs exist, because the zip is written into this same
             // folder below.
             if (!sdkLogFilesDir.exists()) {
                sdkLogFilesDir.mkdirs()
            }
            val dir = sdkLogFilesDir.listFiles(logFilter)

            if (dir != null) {
                // listFiles returns files in no guaranteed order, so which matching log is picked
                // when several exist is not defined.
                val entries = sdkLogFilesDir.listFiles(logFilter)!!
                if (entries.isNotEmpty()) {
                    sdkLogFile = entries[0]
                    FilenameUtils.getName(sdkLogFile.toString())
                }

            }
            val filesList = ArrayList<String>()
            filesList.add(vitaltraceDir.absolutePath)
            if (sdkLogFile != null&& sdkLogFile.exists()) {
                filesList.add(sdkLogFile.absolutePath)
            }
            // One name for the zip, the file to upload and the remote object
            val fileName = getFileName2()
            val compressor = ZipCompressor()
            compressor.setSource(filesList, path + fileName)
            compressor.compress()
            val fileToUpload = File(path, fileName)
            val fileStorageReference =
                storageReference!!.child("VigoLife-Android-App-Logs/" + fileName)
            val fileUri = Uri.fromFile(fileToUpload)

            // The upload runs asynchronously: uploadLogs returns at once, and only these callbacks
            // dismiss the loading indicator, while the catch below handles errors thrown while
            // preparing the upload.
            fileStorageReference.putFile(fileUri).addOnSuccessListener { taskSnapshot ->
                onUploadSuccess(
                    taskSnapshot
                )
            }.addOnFailureListener { e -> onUploadFailure(e) }.addOnProgressListener { snapshot ->
                onUploadProgress(
                    snapshot
                )
            }
        } catch (e: java.lang.Exception) {
            Timber.e(e)
            Toast.makeText(Statics.CURRENT_ACTIVITY, "Failed to upload logs", Toast.LENGTH_SHORT).show()
            SettingsHelper.dismissLoading()
        }
    }
    private fun onUploadProgress(snapshot: UploadTask.TaskSnapshot) {

    }

}
