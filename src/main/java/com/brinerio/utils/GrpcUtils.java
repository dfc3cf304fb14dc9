/*
 * Turns the state of the ingestion client held by Statics into values for display: a connection
 * label, a formatted last-success time and the last batch size. Each method looks the client up
 * again through ecgGrpc() and falls back to a default when it is null, so callers never need a
 * null check. The private constructor makes INSTANCE the single shared object.
 */
package com.brinerio.utils;

import com.brinerio.control.Statics;
import com.brinerio.grpc.IngestionClient;

import org.jetbrains.annotations.NotNull;

public final class GrpcUtils {

    @NotNull
    public static final GrpcUtils INSTANCE = new GrpcUtils();

    private GrpcUtils() {
    }

    @NotNull
    public final String getGrpcConnectionStatus() {
        // A missing client and a disconnected client give the same label; only the log line tells
        // the two apart.
        String grpcConnectionStatus = "Disconnected";
        IngestionClient ingestionClient = Statics.INSTANCE.ecgGrpc();
        if (ingestionClient != null) {
            boolean connected = ingestionClient.isConnected();
            grpcConnectionStatus = connected ? "Connected" : "Disconnected";
        } else {
            AppLogUtilities.INSTANCE.logI("GrpcUtils getGrpcConnectionStatus ecgGrpc is null");
        }
        return grpcConnectionStatus;
    }

    @NotNull
    public final String getLastPacketSentTime() {
        // Stays empty when there is no client or when the formatter returns null, and neither case
        // is logged.
        String lastPacketSentTime = "";
        IngestionClient ingestionClient = Statics.INSTANCE.ecgGrpc();
        if (ingestionClient != null) {
            long lastSuccessTime = ingestionClient.getLastSuccessTime();
            String readableFormattedTimeStamp = TimeUtils.INSTANCE.getReadableFormattedTimeStamp(lastSuccessTime);
            if (readableFormattedTimeStamp != null) {
                lastPacketSentTime = readableFormattedTimeStamp;
            }
        }
        return lastPacketSentTime;
    }

    public final int getLastSentPacketSize() {
        int lastSentPacketSize = 0;
        IngestionClient ingestionClient = Statics.INSTANCE.ecgGrpc();
        if (ingestionClient != null) {
            boolean connected = ingestionClient.isConnected();
            // The size is read only while the client is connected, so a disconnected client
            // reports 0 even after earlier batches were sent.
            if (connected) {
            lastSentPacketSize = ingestionClient.getLastBatchSize();
            }
        } else {
            AppLogUtilities.INSTANCE.logI("GrpcUtils getLastSentPacketSize ecgGrpc is null");
        }
        return lastSentPacketSize;
    }

    public final boolean isGrpcConnected() {
        IngestionClient ingestionClient = Statics.INSTANCE.ecgGrpc();
        // A null client counts as not connected.
        return (ingestionClient == null) ? false : ingestionClient.isConnected();
    }
}
