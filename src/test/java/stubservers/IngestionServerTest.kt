package stubservers

import com.brinerio.env.Environment2
import io.grpc.ManagedChannelBuilder
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Test
import unnamed.IngestionServiceGrpc
import unnamed.MessageProtos.DeviceInfo2

/** The local ingestion server, reached at the host and port of the app's settings (Environment2). */
class IngestionServerTest {
    @Test
    fun storesEachPacketAndAnswersWithItsTimes() {
        val server = IngestionServer(StubServers.HOST, 0)
        server.start()
        System.setProperty("vigo.grpc.port", server.port().toString())
        val env = Environment2.local()
        System.clearProperty("vigo.grpc.port")
        val channel = ManagedChannelBuilder.forAddress(env.host, env.port!!).usePlaintext().build()
        try {
            val request = DeviceInfo2.newBuilder().setName("CN-0001").setDeviceName("ECG_PATCH").setVersion("VV330_1A2B3C")
                .addAllData(listOf("""{"id":"1","time":"1765533600000"}""", """{"id":"2","time":"1765533600250"}"""))
                .build()
            val response = IngestionServiceGrpc.newBlockingStub(channel).withCompression("gzip")
                .withDeadlineAfter(30, TimeUnit.SECONDS).ingestDataPacket(request)
            assertEquals(listOf(1765533600000L, 1765533600250L), response.valuesList)
            assertEquals("CN-0001", response.label)
            assertEquals(listOf(request), server.received())
        } finally {
            channel.shutdownNow().awaitTermination(5, TimeUnit.SECONDS)
            server.stop()
        }
    }
}
