package com.brinerio.models

/**
 * Server model: the cardiologist's report of a case report; the screens read its PDF address.
 */
class Cardiolog(val reportUrl: String?)
