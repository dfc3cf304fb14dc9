/*
 * Binds a single unary RPC, ingestDataPacket, which takes a DeviceInfo2 message and answers with a
 * LongListMessage, both serialized through protobuf-lite marshallers. The method descriptor and
 * the service descriptor are each built once on first use and cached in static volatile fields
 * that every stub and the server binding share. Clients wrap a Channel in one of three stubs
 * (callback, blocking or future), and each opens a call using the cached descriptor and its own
 * CallOptions. On the server, a subclass of IngestionServiceImplBase is registered through
 * bindService, which sends incoming calls through MethodHandlers to that subclass's
 * ingestDataPacket by numeric method id.
 */
package unnamed;

import io.grpc.ServerServiceDefinition;
import io.grpc.stub.ServerCalls;

public final class IngestionServiceGrpc {

  public static final String SERVICE_NAME = "IngestionService";

  private IngestionServiceGrpc() {}

  /**
   * Holds the descriptor once it is built; volatile so that a descriptor published inside the lock
   * is fully visible to threads that read it without locking.
   */
  private static volatile io.grpc.MethodDescriptor<unnamed.MessageProtos.DeviceInfo2,
      unnamed.MessageProtos.LongListMessage> getIngestDataPacketMethod;

  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "ingestDataPacket",
      requestType = unnamed.MessageProtos.DeviceInfo2.class,
      responseType = unnamed.MessageProtos.LongListMessage.class,
      methodType = io.grpc.MethodDescriptor.MethodType.UNARY)
  public static io.grpc.MethodDescriptor<unnamed.MessageProtos.DeviceInfo2,
      unnamed.MessageProtos.LongListMessage> getIngestDataPacketMethod() {
    io.grpc.MethodDescriptor<unnamed.MessageProtos.DeviceInfo2, unnamed.MessageProtos.LongListMessage> getIngestDataPacketMethod;
    // Double-checked locking: the local copy keeps this to one volatile read on the fast path, and
    // the second null check inside the lock stops two threads that both saw null from building two
    // descriptors.
    if ((getIngestDataPacketMethod = IngestionServiceGrpc.getIngestDataPacketMethod) == null) {
      synchronized (IngestionServiceGrpc.class) {
        if ((getIngestDataPacketMethod = IngestionServiceGrpc.getIngestDataPacketMethod) == null) {
          IngestionServiceGrpc.getIngestDataPacketMethod = getIngestDataPacketMethod =
              io.grpc.MethodDescriptor.<unnamed.MessageProtos.DeviceInfo2, unnamed.MessageProtos.LongListMessage>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(io.grpc.MethodDescriptor.generateFullMethodName(SERVICE_NAME, "ingestDataPacket"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.lite.ProtoLiteUtils.marshaller(
                  unnamed.MessageProtos.DeviceInfo2.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.lite.ProtoLiteUtils.marshaller(
                  unnamed.MessageProtos.LongListMessage.getDefaultInstance()))
              .build();
        }
      }
    }
    return getIngestDataPacketMethod;
  }

  private static volatile io.grpc.ServiceDescriptor serviceDescriptor;

  /**
   * Uses the same lazy, double-checked pattern as the method descriptor, with the local result
   * avoiding repeated volatile reads.
   */
  public static io.grpc.ServiceDescriptor getServiceDescriptor() {
    io.grpc.ServiceDescriptor result = serviceDescriptor;
    if (result == null) {
      synchronized (IngestionServiceGrpc.class) {
        result = serviceDescriptor;
        if (result == null) {
          // Adding the method here calls getIngestDataPacketMethod, so building the service
          // descriptor also forces the method descriptor to exist.
          serviceDescriptor = result = io.grpc.ServiceDescriptor.newBuilder(SERVICE_NAME)
              .addMethod(getIngestDataPacketMethod())
              .build();
        }
      }
    }
    return result;
  }

  public static IngestionServiceStub newStub(io.grpc.Channel channel) {
    return new IngestionServiceStub(channel);
  }

  public static IngestionServiceBlockingStub newBlockingStub(
      io.grpc.Channel channel) {
    return new IngestionServiceBlockingStub(channel);
  }

  public static IngestionServiceFutureStub newFutureStub(
      io.grpc.Channel channel) {
    return new IngestionServiceFutureStub(channel);
  }

  public static abstract class IngestionServiceImplBase implements io.grpc.BindableService {

    /**
     * Subclasses override this; if they don't, the call is answered with an UNIMPLEMENTED status
     * instead of being left hanging.
     */
    public void ingestDataPacket(unnamed.MessageProtos.DeviceInfo2 request,
        io.grpc.stub.StreamObserver<unnamed.MessageProtos.LongListMessage> responseObserver) {
      ServerCalls.asyncUnimplementedUnaryCall(getIngestDataPacketMethod(), responseObserver);
    }

    /**
     * Final so the wiring can't drift: the method descriptor is paired with a MethodHandlers
     * carrying METHODID_INGEST_DATA_PACKET, which leads the unary invoke switch back to this
     * object's ingestDataPacket.
     */
    @Override public final ServerServiceDefinition bindService() {
      return ServerServiceDefinition.builder(getServiceDescriptor())
          .addMethod(
            getIngestDataPacketMethod(),
            ServerCalls.asyncUnaryCall(
              new MethodHandlers<
                unnamed.MessageProtos.DeviceInfo2,
                unnamed.MessageProtos.LongListMessage>(
                  this, METHODID_INGEST_DATA_PACKET)))
          .build();
    }
  }

  public static final class IngestionServiceStub extends io.grpc.stub.AbstractStub<IngestionServiceStub> {
    private IngestionServiceStub(io.grpc.Channel channel) {
      super(channel);
    }

    private IngestionServiceStub(io.grpc.Channel channel,
        io.grpc.CallOptions callOptions) {
      super(channel, callOptions);
    }

    /**
     * AbstractStub calls build whenever an option-changing method such as withDeadline makes a
     * copy, so the copy keeps this stub type and the same channel.
     */
    @Override
    public IngestionServiceStub build(io.grpc.Channel channel,
        io.grpc.CallOptions callOptions) {
      return new IngestionServiceStub(channel, callOptions);
    }

    public void ingestDataPacket(unnamed.MessageProtos.DeviceInfo2 request,
        io.grpc.stub.StreamObserver<unnamed.MessageProtos.LongListMessage> responseObserver) {
      // Returns at once; the response or the failure status arrives later on responseObserver.
      io.grpc.stub.ClientCalls.asyncUnaryCall(
          getChannel().newCall(getIngestDataPacketMethod(), getCallOptions()),
              request, responseObserver);
    }
  }

  public static final class IngestionServiceBlockingStub extends io.grpc.stub.AbstractStub<IngestionServiceBlockingStub> {
    private IngestionServiceBlockingStub(io.grpc.Channel channel) {
      super(channel);
    }

    private IngestionServiceBlockingStub(io.grpc.Channel channel,
        io.grpc.CallOptions callOptions) {
      super(channel, callOptions);
    }

    @Override
    public IngestionServiceBlockingStub build(io.grpc.Channel channel,
        io.grpc.CallOptions callOptions) {
      return new IngestionServiceBlockingStub(channel, callOptions);
    }

    /**
     * Blocks the calling thread until the reply arrives; a failed call surfaces as a
     * StatusRuntimeException instead of a return value.
     */
    public unnamed.MessageProtos.LongListMessage ingestDataPacket(unnamed.MessageProtos.DeviceInfo2 request) {
      return io.grpc.stub.ClientCalls.blockingUnaryCall(
          getChannel(), getIngestDataPacketMethod(), getCallOptions(), request);
    }
  }

  public static final class IngestionServiceFutureStub extends io.grpc.stub.AbstractStub<IngestionServiceFutureStub> {
    private IngestionServiceFutureStub(io.grpc.Channel channel) {
      super(channel);
    }

    private IngestionServiceFutureStub(io.grpc.Channel channel,
        io.grpc.CallOptions callOptions) {
      super(channel, callOptions);
    }

    @Override
    public IngestionServiceFutureStub build(io.grpc.Channel channel,
        io.grpc.CallOptions callOptions) {
      return new IngestionServiceFutureStub(channel, callOptions);
    }

    public com.google.common.util.concurrent.ListenableFuture<unnamed.MessageProtos.LongListMessage> ingestDataPacket(
        unnamed.MessageProtos.DeviceInfo2 request) {
      // The returned future completes with the response, or fails with the call's status.
      return io.grpc.stub.ClientCalls.futureUnaryCall(
          getChannel().newCall(getIngestDataPacketMethod(), getCallOptions()), request);
    }
  }

  /**
   * Must equal the id that bindService passes and the case label in MethodHandlers.invoke; a
   * mismatch ends in AssertionError.
   */
  private static final int METHODID_INGEST_DATA_PACKET = 0;

  // Dispatches server calls to the service implementation by method id.
  public static final class MethodHandlers<Req, Resp> implements
      io.grpc.stub.ServerCalls.UnaryMethod<Req, Resp>,
      io.grpc.stub.ServerCalls.ServerStreamingMethod<Req, Resp>,
      io.grpc.stub.ServerCalls.ClientStreamingMethod<Req, Resp>,
      io.grpc.stub.ServerCalls.BidiStreamingMethod<Req, Resp> {
    /**
     * The object whose ingestDataPacket receives the dispatched calls.
     */
    private final IngestionServiceImplBase serviceImpl;
    private final int methodId;

    public MethodHandlers(IngestionServiceImplBase serviceImpl, int methodId) {
      this.serviceImpl = serviceImpl;
      this.methodId = methodId;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void invoke(Req request, io.grpc.stub.StreamObserver<Resp> responseObserver) {
      // Only id 0 is handled, and the unchecked casts hold because bindService pairs that id with
      // the DeviceInfo2/LongListMessage descriptor.
      switch (methodId) {
        case METHODID_INGEST_DATA_PACKET:
          serviceImpl.ingestDataPacket((unnamed.MessageProtos.DeviceInfo2) request,
              (io.grpc.stub.StreamObserver<unnamed.MessageProtos.LongListMessage>) responseObserver);
          break;
        default:
          throw new AssertionError();
      }
    }

    /**
     * The streaming entry point exists only to satisfy the streaming interfaces; no method here is
     * streaming, so every id reaches AssertionError.
     */
    @Override
    @SuppressWarnings("unchecked")
    public io.grpc.stub.StreamObserver<Req> invoke(
        io.grpc.stub.StreamObserver<Resp> responseObserver) {
      switch (methodId) {
        default:
          throw new AssertionError();
      }
    }
  }

}
