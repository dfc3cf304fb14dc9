package zenmenia.devicestats.library.base

/**
 * Connectivity snapshot (Bluetooth, patch, mobile network, lead, gRPC), each as the status text
 * VigoUtilBase reads; serialised with Gson for analytics.
 */
class BaseConnectivityInfo(
    val bluetoothConnectionStatus: String,
    val patchConnectionStatus: String,
    val mobileNetworkStatus: String,
    val patchLeadStatus: String,
    val grpcConnectionStatus: String
)
