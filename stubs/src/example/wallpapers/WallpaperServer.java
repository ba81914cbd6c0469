/*
 * Stand-in for the wallpaper API and its image host (wallpapers.example and www.wallpapers.example),
 * which can't be reached here. It serves a folder over HTTPS on 127.0.0.1:443, where the hosts file
 * stubs/hosts points both names. The listing is built from the folder's images/, one item per file,
 * with the thumbnail of the same name in thumbs/; every file of the folder is served under
 * /wallpaper/. Its key and certificate are the JVM's javax.net.ssl.keyStore.
 */
package example.wallpapers;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WallpaperServer {
    private static HttpsServer server;

    /** Serves the folder; the first call in a process starts the server, later ones keep it. */
    public static synchronized void start(File folder) throws Exception {
        if (server != null) return;
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
        server.createContext("/wallpaper/api/get_all_wallpapers_for_app.php",
                exchange -> send(exchange, listing(folder).getBytes(StandardCharsets.UTF_8)));
        server.createContext("/wallpaper/", exchange -> {
            File file = new File(folder, exchange.getRequestURI().getPath().substring("/wallpaper/".length()));
            send(exchange, file.isFile() ? Files.readAllBytes(file.toPath()) : null);
        });
        server.start();
    }

    /** Stops serving, so that the API can't be reached until the next start. */
    public static synchronized void stop() {
        server.stop(0);
        server = null;
    }

    static String listing(File folder) {
        String[] names = new File(folder, "images").list();
        Arrays.sort(names);
        JSONArray data = new JSONArray();
        try {
            for (int i = 0; i < names.length; i++) {
                data.put(new JSONObject().put("id", String.valueOf(i + 1))
                        .put("thumb_image_path", "thumbs/" + names[i])
                        .put("image_path", "images/" + names[i]));
            }
            return new JSONObject().put("data", data).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Answers 200 with the body, or 404 when there is none. */
    private static void send(HttpExchange exchange, byte[] body) throws IOException {
        exchange.getRequestBody().readAllBytes();
        if (body == null) {
            exchange.sendResponseHeaders(404, -1);
        } else {
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }
}
