package stubservers;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.grpc.MethodDescriptor;
import io.grpc.Server;
import io.grpc.ServerServiceDefinition;
import io.grpc.netty.shaded.io.grpc.netty.NettyServerBuilder;
import io.grpc.protobuf.lite.ProtoLiteUtils;
import io.grpc.stub.ServerCalls;
import io.grpc.stub.StreamObserver;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import unnamed.MessageProtos.DeviceInfo2;
import unnamed.MessageProtos.LongListMessage;

/**
 * Stands for the gRPC ingestion server that com.brinerio.grpc.IngestionClient sends ECG packets to
 * (IngestionService/ingestDataPacket, gzip) at Environment2.host and port. Each request is stored
 * as received; the answer carries the "time" of every packet it took in, which the client then
 * deletes from its local store, and the case number as its label. The method is bound from the
 * generated messages (unnamed.MessageProtos) under the name unnamed/IngestionServiceGrpc declares,
 * since that class is not in the build yet.
 */
public final class IngestionServer {

    public static final MethodDescriptor<DeviceInfo2, LongListMessage> INGEST_DATA_PACKET =
            MethodDescriptor.<DeviceInfo2, LongListMessage>newBuilder()
                    .setType(MethodDescriptor.MethodType.UNARY)
                    .setFullMethodName(MethodDescriptor.generateFullMethodName("IngestionService", "ingestDataPacket"))
                    .setRequestMarshaller(ProtoLiteUtils.marshaller(DeviceInfo2.getDefaultInstance()))
                    .setResponseMarshaller(ProtoLiteUtils.marshaller(LongListMessage.getDefaultInstance()))
                    .build();

    private final Server server;
    private final List<DeviceInfo2> received = new ArrayList<>();

    public IngestionServer(String host, int port) {
        server = NettyServerBuilder.forAddress(new InetSocketAddress(host, port))
                .addService(ServerServiceDefinition.builder("IngestionService")
                        .addMethod(INGEST_DATA_PACKET, ServerCalls.asyncUnaryCall(this::ingestDataPacket))
                        .build())
                .build();
    }

    public void start() throws IOException {
        server.start();
    }

    public void stop() throws InterruptedException {
        server.shutdownNow().awaitTermination(10, TimeUnit.SECONDS);
    }

    public int port() {
        return server.getPort();
    }

    /** The requests stored so far, in the order they came. */
    public synchronized List<DeviceInfo2> received() {
        return new ArrayList<>(received);
    }

    private void ingestDataPacket(DeviceInfo2 request, StreamObserver<LongListMessage> responseObserver) {
        LongListMessage.LongListBuilder reply = LongListMessage.newBuilder().setLabel(request.getName());
        try {
            for (String packet : request.getDataList()) {
                JsonObject data = JsonParser.parseString(packet).getAsJsonObject();
                reply.addValue(Long.parseLong(data.get("time").getAsString()));
            }
        } catch (RuntimeException e) {
            responseObserver.onError(io.grpc.Status.INVALID_ARGUMENT
                    .withDescription("bad packet: " + e.getMessage()).asRuntimeException());
            return;
        }
        synchronized (this) {
            received.add(request);
        }
        responseObserver.onNext(reply.build());
        responseObserver.onCompleted();
    }
}
