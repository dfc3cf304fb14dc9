package com.brirotro.sdk.uc

/**
 * The value the log lines append right after `e.printStackTrace()`: that call's result, Unit, under
 * the names its callers read. The tree holds no other text for them.
 */
object ErrorMessages {
    /**
     * Every field holds Unit, so string concatenation prints each one as "kotlin.Unit".
     */
    @JvmField
    val errorMessage: Unit = Unit

    @JvmField
    val message: Unit = Unit

    @JvmField
    val NO_ERROR: Unit = Unit

    @JvmField
    val generic: Unit = Unit
}
