/*
 * Stores login credentials in SharedPreferences and keeps the LoggedInComponent for the session.
 * The constructor creates a component only when isEmpty() is true, meaning a username is stored.
 * putString2 saves credentials and always creates a fresh component, and clear drops both.
 * getValue2 requires a component, while getUserComponentOrNull tolerates its absence.
 */
package com.brirotro.sdk.preferences

import android.content.SharedPreferences
import com.brirotro.sdk.session.LoggedInComponent
import com.brirotro.sdk.value.ValueProvider
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class UserManager @Inject constructor(
    private val userComponentFactory: LoggedInComponent.Builder,
    private val preferences: SharedPreferences,
): ValueProvider<LoggedInComponent>, SettingsStore {

    private var userComponent: LoggedInComponent? = null

    init {

        if(isEmpty()){
            userComponent = userComponentFactory.create()
        }
    }

    /**
     * Throws NullPointerException after clear, or if no username was stored at construction and
     * putString2 has not run since.
     */
    override fun getValue2(): LoggedInComponent = userComponent!!

    fun getUserComponentOrNull(): LoggedInComponent? =userComponent
    override fun putString2(username: String, password: String) {
        // The component is replaced before the preferences are written. apply persists them
        // asynchronously.
        userComponent = userComponentFactory.create()
        preferences.edit()
            .putString(KEY_USERNAME, username)
            .putString(KEY_PASSWORD, password)
            .apply()

    }

    // true when a non-empty username is stored
    override fun isEmpty(): Boolean =
        preferences.getString(KEY_USERNAME, "")?.isEmpty()!!.not()

    override fun clear() {
        userComponent = null
        preferences.edit()
            .remove(KEY_USERNAME)
            .remove(KEY_PASSWORD)
            .apply()
    }

    companion object{
        private const val KEY_USERNAME = "username"
        private const val KEY_PASSWORD = "password"
    }
}
