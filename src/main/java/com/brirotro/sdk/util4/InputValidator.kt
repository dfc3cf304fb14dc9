package com.brirotro.sdk.util4

/**
 * Input Validator class to  helps validate input fields based on criteria specified
 */
object InputValidator {
    private const val MIN_LENGTH = 5
    private const val MAX_LENGTH = 15

    /**
     * Validate username
     * @param username -> username entered by user
     * @return Boolean
     */
    fun isValidUsername(username: String): Boolean {
        val userName = username.length > 0
        return userName
    }



    /**
     * validate password
     * @param password -> Password entered by user
     * @return Boolean
     */
    fun isValidPassword(password: String): Boolean {
        // The first check is implied by the second; passwords need at least 4 characters.
        val pass = (password.length > 0) && (password.length >= 4)
        return pass
    }

    /**
     * Validate phone number
     * @param phoneNumber -> Phone number entered by user
     * @return Boolean
     */
    fun isValidPhoneNumber(phoneNumber: String): Boolean {
        // Accepts lengths 5 to 15 inclusive; characters are not checked, so letters pass too.
        return !(phoneNumber.length < MIN_LENGTH || phoneNumber.length > MAX_LENGTH)
    }

    /**
     * Validate UHID
     * @param uhid -> UHID entered by user
     * @return Boolean
     */
    fun isValidUhid(uhid : String) : Boolean {
        return uhid.length > 0
    }


}
