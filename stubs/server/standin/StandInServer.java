// Stand-in for the app's own server: its API, the OSS object store with STS, the AMap track service, the SMS gateway and the update feed.
package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StandInServer {

    private final HttpServer http;
    private final ExecutorService pool;
    private final OssApi oss;
    private final TrackApi track;
    private final AppApi app;

    private StandInServer(int port, JSONObject seed) throws IOException {
        oss = new OssApi();
        track = new TrackApi();
        app = new AppApi(seed, oss);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 50);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "standin-http");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", ex -> {
            Req req = new Req(ex);
            System.out.println(req.method + " " + ex.getRequestURI());
            try {
                if (oss.owns(req.path)) {
                    oss.handle(req);
                } else if (track.owns(req.path)) {
                    track.handle(req);
                } else {
                    app.handle(req);
                }
            } catch (Exception e) {
                e.printStackTrace();
                try {
                    req.reply(500, "服务器内部错误: " + e.getMessage(), null);
                } catch (IOException ignored) {
                    // the client has gone
                }
            } finally {
                ex.close();
            }
        });
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
        StandInServer server = start(port);
        System.out.println("stand-in server on http://127.0.0.1:" + server.port());
    }

    /** Starts on 127.0.0.1; port 0 takes a free port. */
    public static StandInServer start(int port) throws IOException {
        String path = System.getProperty("standin.seed", "stubs/server/seed.json");
        JSONObject seed = JSON.parseObject(new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8));
        StandInServer server = new StandInServer(port, seed);
        server.http.start();
        return server;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** The last SMS code issued to a phone, or null. */
    public String lastSmsCode(String phone) {
        return app.lastSmsCode(phone);
    }

    /** The bytes of a stored OSS object of the app's bucket, or null. */
    public byte[] object(String key) {
        return oss.object(key);
    }

    /** The answers (reports) the server has stored, oldest first. */
    public List<JSONObject> answers() {
        return app.answers();
    }
}
