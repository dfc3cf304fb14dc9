package zenmenia.devicestats.library.base

/**
 * Device figures read from the system can be missing: a blank value is reported as "Unknown".
 */
object CheckDataValidity {
    /**
     * Null, "" and whitespace all become "Unknown"; any other value is returned unchanged.
     */
    fun checkValidData(data: String?): String = if (data.isNullOrBlank()) "Unknown" else data
}
