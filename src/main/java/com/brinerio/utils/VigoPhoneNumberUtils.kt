package com.brinerio.utils

import com.google.i18n.phonenumbers.PhoneNumberUtil
import com.google.i18n.phonenumbers.Phonenumber
import com.brinerio.models.MobileNumber
import com.brirotro.sdk.uc.ErrorMessages

class VigoPhoneNumberUtils {

    companion object {
        private const val MAXIMUM_PHONE_NUMBER_LENGTH = 15
        private const val MINIMUM_PHONE_NUMBER_LENGTH = 5

        /**
         * Counts digits, not value: lengths 5 through 15 inclusive pass, so 4 or 16 digits fail.
         */
        private fun isValidPhoneNumberLength(phoneToCheck: Int): Boolean {
            return !(phoneToCheck < MINIMUM_PHONE_NUMBER_LENGTH || MAXIMUM_PHONE_NUMBER_LENGTH < phoneToCheck)
        }

        fun getOnlyCountryCodeFromPhoneNumber(
            phoneNumber: String
        ): String {
            val phoneUtil = PhoneNumberUtil.getInstance()
            // An empty region means the number must carry its own leading plus and country code,
            // or parsing throws.
            return phoneUtil.parse(phoneNumber, "").countryCode.toString()
        }

        fun getOnlyPhoneNumber(
            phoneNumber: String
        ): String {
            val phoneUtil = PhoneNumberUtil.getInstance()
            // The national number is a Long, so leading zeros are dropped from the returned
            // digits.
            return phoneUtil.parse(phoneNumber, "").nationalNumber.toString()
        }

        fun getValidPhoneNumber(mobileNumber: MobileNumber): Phonenumber.PhoneNumber? {
            val phoneUtil = PhoneNumberUtil.getInstance()
            return try {
                // Returns null instead of throwing when the number cannot be parsed for the given
                // region.
                phoneUtil.parse(mobileNumber.number, mobileNumber.countryCode)
            } catch (ex: Exception) {
                ex.printStackTrace()
                AppLogUtilities.logE(
                    "getValidPhoneNumber exception " + ErrorMessages.errorMessage
                )
                null
            }
        }

        /**
         * Despite the parameter name, this takes the number itself and checks full validity for
         * the region; parse failures give false.
         */
        fun isValidPhoneNumberLength(phoneNumberLength: String, countryISO: String?): Boolean {
            val phoneUtil = PhoneNumberUtil.getInstance()
            return try {
                phoneUtil.isValidNumber(phoneUtil.parse(phoneNumberLength, countryISO))
            } catch (ex: Exception) {
                false
            }
        }

        fun validateMobileNumber(
            mobileNumber: String,
            countryISO: String?
        ): Boolean {
            // Digits only, so a leading plus or spaces fail before the region check.
            return mobileNumber.matches("[0-9]+".toRegex()) && isValidPhoneNumberLength(
                mobileNumber,
                countryISO
            )
        }

        fun validateMobileNumber(
            mobileNumber: String
        ): Boolean {
            // Only a digit count check here, with no region rules applied.
            return mobileNumber.matches("[0-9]+".toRegex()) && isValidPhoneNumberLength(
                mobileNumber.length
            )
        }

    }
}
