package com.brinerio.env

/**
 * The servers the app talks to: the gRPC ingestion host and port, the REST base URL and the
 * Amplitude settings.
 */
data class Environment2(
    val host: String,
    val port: Int?,
    val baseUrl: String,
    private val amplitudeApiKey: String,
    private val amplitudeEnabled: Boolean?
) {
    fun amplitudeApiKey(): String = amplitudeApiKey

    fun isAmplitudeEnabled(): Boolean? = amplitudeEnabled

    companion object {
        /**
         * Servers on this machine; the system properties vigo.host, vigo.grpc.port and
         * vigo.baseUrl override the defaults.
         */
        @JvmStatic
        fun local(): Environment2 {
            // The default base URL is built from this host, so setting vigo.host alone also moves
            // the REST server.
            val host = System.getProperty("vigo.host", "127.0.0.1")
            return Environment2(
                host,
                System.getProperty("vigo.grpc.port", "50051").toInt(),
                System.getProperty("vigo.baseUrl", "http://$host:8080/"),
                "",
                false
            )
        }
    }
}
