package stubservers;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Starts the local patient REST server, ingestion server and SDK cloud on this machine.
 * Arguments: [restPort [grpcPort [dataFile [cloudPort]]]]; the defaults 8080 and 50051 are the ports
 * Environment2.local() points the app at, 8081 the one of ServerConfig's default base URL (the SDK's
 * cloud), and the data file is stubs/servers/start-data.json.
 */
public final class StubServers {

    public static final String HOST = "127.0.0.1";
    public static final String DATA_FILE = "stubs/servers/start-data.json";

    private StubServers() {}

    public static JsonObject loadData(Path file) throws IOException {
        return JsonParser.parseString(new String(Files.readAllBytes(file), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    public static void main(String[] args) throws Exception {
        int restPort = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        int grpcPort = args.length > 1 ? Integer.parseInt(args[1]) : 50051;
        Path data = Path.of(args.length > 2 ? args[2] : DATA_FILE);
        int cloudPort = args.length > 3 ? Integer.parseInt(args[3]) : 8081;
        PatientServer rest = new PatientServer(loadData(data), HOST, restPort);
        IngestionServer ingestion = new IngestionServer(HOST, grpcPort);
        CloudServer cloud = new CloudServer(HOST, cloudPort);
        rest.start();
        ingestion.start();
        cloud.start();
        System.out.println("patient REST server: http://" + HOST + ":" + rest.port() + "/");
        System.out.println("ingestion gRPC server: " + HOST + ":" + ingestion.port());
        System.out.println("SDK cloud: http://" + HOST + ":" + cloud.port() + "/");
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            rest.stop();
            cloud.stop();
            try {
                ingestion.stop();
            } catch (InterruptedException ignored) {
                Thread.currentThread().interrupt();
            }
        }));
        Thread.currentThread().join();
    }
}
