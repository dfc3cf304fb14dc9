package com.brirotro.sdk.common

/**
 * The key passed to requests that need no key of their own (the use cases read the active case
 * from the preferences instead).
 */
object RequestScope
