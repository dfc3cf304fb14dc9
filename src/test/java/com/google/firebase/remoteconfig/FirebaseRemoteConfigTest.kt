package com.google.firebase.remoteconfig

import com.google.firebase.FirebaseApp
import com.google.firebase.FirebaseOptions
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import vigo.life.android.R

@RunWith(RobolectricTestRunner::class)
class FirebaseRemoteConfigTest {

    @Test
    fun valuesAreTheAppDefaultsAndAFetchChangesNothing() {
        val context = RuntimeEnvironment.getApplication()
        if (FirebaseApp.getApps(context).isEmpty()) {
            FirebaseApp.initializeApp(context, FirebaseOptions.Builder()
                .setApplicationId("1:1:android:1").setProjectId("test").setApiKey("test").build())
        }
        val config = FirebaseRemoteConfig.getInstance()
        assertEquals(true, config.setDefaultsAsync(R.xml.remote_config_defaults).isSuccessful)
        assertEquals("false", config.getString("events_enabled"))
        assertFalse(config.getBoolean("events_enabled"))

        assertEquals(false, config.fetchAndActivate().result)
        assertEquals("false", config.getString("events_enabled"))
        assertEquals("", config.getString("no_such_key"))
        assertEquals(0L, config.getLong("no_such_key"))
        assertEquals(0.0, config.getDouble("no_such_key"), 0.0)
    }
}
