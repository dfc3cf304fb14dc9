package com.velvinex.life.utils

import android.app.Activity
import android.os.Looper
import com.brinerio.control.Statics
import com.brinerio.utils.AppLogUtilities
import com.brinerio.utils.AppPreferences
import com.google.firebase.FirebaseApp
import com.peel.prefs.SharedPrefs
import java.io.File
import java.util.zip.ZipFile
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The menu's "App logs" upload: the app's log file, zipped, goes to the log folder of the storage bucket. */
@RunWith(RobolectricTestRunner::class)
class AppLogUploadTest {
    @Test
    fun theAppLogIsZippedAndUploaded() {
        val app = RuntimeEnvironment.getApplication()
        Statics.APP = app
        // initializeApp throws if the default app already exists, so it is called only when none
        // has been set up in this process.
        if (FirebaseApp.getApps(app).isEmpty()) FirebaseApp.initializeApp(app)
        SharedPrefs.init(app)
        Statics.CURRENT_ACTIVITY = Robolectric.buildActivity(Activity::class.java).setup().get()
        // Logging is turned on before logI, because the assertion expects the line in the log
        // file.
        AppPreferences.setLog(app, true)
        AppLogUtilities.logI("patch connected")

        LogUploader.uploadLogs()
        // Idling runs the upload's callbacks that were posted to the main thread.
        shadowOf(Looper.getMainLooper()).idle()

        // The storage stand-in's bucket is a folder of the files dir of Firebase's app context.
        val bucket = File(FirebaseApp.getInstance().applicationContext.filesDir, "firebase-storage")
        // single() fails if the log folder holds no "NA--" file or more than one.
        val upload = ZipFile(File(bucket, "VigoLife-Android-App-Logs").listFiles()!!.single { it.name.startsWith("NA--") })
        val entry = upload.entries().toList().single { it.name.endsWith("vigo_life_logs.txt") }
        assertTrue(upload.getInputStream(entry).bufferedReader().readText().contains("patch connected"))
    }
}
