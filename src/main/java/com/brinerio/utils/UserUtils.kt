/*
 * Reads the stored customer record from shared preferences to report registration and the user id,
 * and derives a unique id from it.
 */
package com.brinerio.utils

import android.text.TextUtils
import com.peel.prefs.SharedPrefs
import com.brinerio.control.AppKeys
import com.brinerio.models.Customer
import kotlin.jvm.JvmStatic
import timber.log.Timber

object UserUtils {
    @JvmStatic
    fun isUserRegistered(): Boolean {
        return SharedPrefs.get<Customer>(AppKeys.CUSTOMER_INFO) != null
    }

    @JvmStatic
    fun isRegistrationCompleted(): Boolean {
        return SharedPrefs.get<Customer>(AppKeys.CUSTOMER_INFO) != null
    }

    @JvmStatic
    fun getUserId(): String? {
        val customer: Customer? = SharedPrefs.get(AppKeys.CUSTOMER_INFO)
        return customer?.id
    }

    /**
     * Returns null when there is no user id. Otherwise it returns the stored unique id if one
     * exists. If none is stored, it hashes the user id with VigoUtilBase.getHashId and stores a
     * non-empty result, so later calls skip the hash.
     */
    @JvmStatic
    fun getUniqueId(): String? {
        return if (TextUtils.isEmpty(getUserId())) {
            null
        } else if (!TextUtils.isEmpty(SharedPrefs.get(AppKeys.UNIQUE_ID, ""))) {
            SharedPrefs.get(AppKeys.UNIQUE_ID, "")
        } else {
            val userId = VigoUtilBase.getHashId(getUserId()!!)
            Timber.d("# UserId: %s and UniqueId %s ", getUserId(), userId)
            AppLogUtilities.logI("UserUtils - UserId: ${getUserId()} and UniqueId: $userId")
            if (!TextUtils.isEmpty(userId)) SharedPrefs.put(AppKeys.UNIQUE_ID, userId)
            userId
        }
    }
}
