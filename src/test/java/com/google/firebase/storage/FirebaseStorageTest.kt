package com.google.firebase.storage

import android.content.Context
import android.net.Uri
import org.robolectric.RuntimeEnvironment
import com.google.firebase.FirebaseApp
import com.google.firebase.FirebaseOptions
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
class FirebaseStorageTest {

    private val context: Context = RuntimeEnvironment.getApplication()

    @Test
    fun putFileWritesTheFileUnderItsReferencePathAndReportsTheOutcome() {
        if (FirebaseApp.getApps(context).isEmpty()) {
            FirebaseApp.initializeApp(context, FirebaseOptions.Builder()
                .setApplicationId("1:1:android:1").setProjectId("test").setApiKey("test").build())
        }
        val log = File(context.cacheDir, "case-1.zip").apply { writeBytes(byteArrayOf(1, 2, 3, 4, 5)) }
        val reference = FirebaseStorage.getInstance().reference.child("VigoLife-Android-App-Logs/case-1.zip")

        var uploaded: UploadTask.TaskSnapshot? = null
        var progress: UploadTask.TaskSnapshot? = null
        var failure: Exception? = null
        reference.putFile(Uri.fromFile(log))
            .addOnSuccessListener { uploaded = it }
            .addOnFailureListener { failure = it }
            .addOnProgressListener { progress = it }

        assertNull(failure)
        assertEquals(5L, uploaded!!.bytesTransferred)
        assertNotNull(progress)
        // The bucket folder is in the files dir of the app Firebase was started with.
        val filesDir = FirebaseApp.getInstance().applicationContext.filesDir
        val stored = File(filesDir, "firebase-storage/VigoLife-Android-App-Logs/case-1.zip")
        assertArrayEquals(byteArrayOf(1, 2, 3, 4, 5), stored.readBytes())

        // A file that is not there fails the upload and leaves nothing behind.
        uploaded = null
        FirebaseStorage.getInstance().reference.child("VigoLife-Android-App-Logs/missing.zip").putFile(Uri.fromFile(File(context.cacheDir, "missing.zip")))
            .addOnSuccessListener { uploaded = it }
            .addOnFailureListener { failure = it }
        assertNull(uploaded)
        assertNotNull(failure)
        assertFalse(File(filesDir, "firebase-storage/VigoLife-Android-App-Logs/missing.zip").exists())
    }
}
