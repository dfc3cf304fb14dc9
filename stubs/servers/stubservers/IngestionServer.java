package stubservers;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.grpc.Server;
import io.grpc.netty.shaded.io.grpc.netty.NettyServerBuilder;
import io.grpc.stub.StreamObserver;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import unnamed.IngestionServiceGrpc;
import unnamed.MessageProtos.DeviceInfo2;
import unnamed.MessageProtos.LongListMessage;

/**
 * Stands for the gRPC ingestion server that com.brinerio.grpc.IngestionClient sends ECG packets to
 * (IngestionService/ingestDataPacket, gzip) at Environment2.host and port. Each request is stored
 * as received; the answer carries the "time" of every packet it took in, which the client then
 * deletes from its local store, and the case number as its label.
 */
public final class IngestionServer extends IngestionServiceGrpc.IngestionServiceImplBase {

    private final Server server;
    private final List<DeviceInfo2> received = new ArrayList<>();

    public IngestionServer(String host, int port) {
        server = NettyServerBuilder.forAddress(new InetSocketAddress(host, port)).addService(this).build();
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

    @Override
    public void ingestDataPacket(DeviceInfo2 request, StreamObserver<LongListMessage> responseObserver) {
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
