package com.peel.prefs

import android.content.Context
import org.robolectric.RuntimeEnvironment
import com.brirotro.sdk.typedkey.TypedKey
import com.google.gson.reflect.TypeToken
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SharedPrefsTest {

    data class Case(val id: String?, val caseNumber: String?)

    private val context: Context = RuntimeEnvironment.getApplication()

    @Test
    fun typedValuesArePersistedAndReadBackUnderTheirKeys() {
        SharedPrefs.init(context)
        val activeCase = TypedKey("activeCase", Case::class.java)
        val devices = TypedKey("devices", object : TypeToken<List<Case>>() {})
        val firstBoot = TypedKey("firstBoot", Boolean::class.javaObjectType)
        val token = TypedKey("token", String::class.java, "session", true)

        SharedPrefs.put(activeCase, Case("42", "C-7"))
        SharedPrefs.put(devices, listOf(Case("1", null), Case("2", "B")))
        SharedPrefs.put(firstBoot, false)
        SharedPrefs.put(token, "abc")

        assertEquals(Case("42", "C-7"), SharedPrefs.get(activeCase))
        assertEquals(listOf(Case("1", null), Case("2", "B")), SharedPrefs.get(devices))
        assertEquals(false, SharedPrefs.get(firstBoot, true))
        assertEquals("abc", SharedPrefs.get(token))
        // Stored in the app's preference files, so they outlive the process: the namespace names the file.
        assertTrue(context.getSharedPreferences("prefs", Context.MODE_PRIVATE).contains("activeCase"))
        assertTrue(context.getSharedPreferences("session", Context.MODE_PRIVATE).contains("token"))

        SharedPrefs.remove(activeCase)
        assertNull(SharedPrefs.get(activeCase))
        assertEquals(Case("0", null), SharedPrefs.get(activeCase, Case("0", null)))
        assertFalse(context.getSharedPreferences("prefs", Context.MODE_PRIVATE).contains("activeCase"))

        SharedPrefs.put(token, null)
        assertNull(SharedPrefs.get(token))
        assertEquals("fallback", SharedPrefs.get(token, "fallback"))
    }
}
