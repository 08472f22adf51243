// Stand-in for the app's content web service (it can't be had): a small HTTP server that answers
// the app's requests from a content folder (folders are categories, files are items) and serves
// those files. Start it with `java contentserver.ContentServer [port] [folder]`, or from code with
// start(port, folder). The app reaches it through its setting `web_service_url`.
package contentserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class ContentServer {
    public static final int DEFAULT_PORT = 8765;
    /** Time each frame of an animation shows, in milliseconds ("wal_time"). */
    public static final int FRAME_MILLIS = 100;

    private final HttpServer server;
    private final File content;
    private final List<String> tokens = Collections.synchronizedList(new ArrayList<String>());

    private ContentServer(int port, File content) throws IOException {
        this.content = content;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/webservice/webservice.php", this::answer);
        server.createContext("/content/", this::serveFile);
        server.start();
    }

    public static ContentServer start(int port, File content) throws IOException {
        return new ContentServer(port, content);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        File folder = new File(args.length > 1 ? args[1] : "stubs/contentserver/content");
        start(port, folder);
        System.out.println("content server on port " + port + " serving " + folder.getAbsolutePath());
    }

    public void stop() {
        server.stop(0);
    }

    /** The push tokens posted with add_token, oldest first. */
    public List<String> tokens() {
        return new ArrayList<>(tokens);
    }

    private void answer(HttpExchange exchange) throws IOException {
        String body;
        try {
            JSONArray result = new JSONArray();
            JSONObject request = new JSONObject(formField(exchange, "json"));
            String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/content/";
            String category = request.optString("category");
            switch (request.optString("name")) {
                case "sur_categories":
                    for (File folder : list(new File(content, category))) {
                        if (folder.isDirectory()) {
                            File[] files = list(folder);
                            result.put(new JSONObject()
                                    .put("cat_category", folder.getName())
                                    .put("cat_file_thumb_path", files.length > 0 ? url(base, firstFile(files[0])) : ""));
                        }
                    }
                    break;
                case "wallpaper":
                    File folder = new File(content, category);
                    if (request.has("sub_category")) {
                        folder = new File(folder, request.getString("sub_category"));
                    }
                    for (File item : list(folder)) {
                        List<String> paths = new ArrayList<>();
                        for (File file : item.isDirectory() ? list(item) : new File[]{item}) {
                            paths.add(url(base, file));
                        }
                        result.put(new JSONObject()
                                .put("id", baseName(item))
                                .put("wal_file_path", String.join(",", paths))
                                .put("wal_file_thumb_path", paths.isEmpty() ? "" : paths.get(0))
                                .put("wal_time", String.valueOf(FRAME_MILLIS)));
                    }
                    break;
                case "sur_ringtones":
                    for (File song : list(new File(content, "ringtones"))) {
                        result.put(new JSONObject()
                                .put("ring_name", baseName(song))
                                .put("ring_file_thumb_path", url(base, song))
                                .put("ring_duration", String.valueOf(durationMillis(song))));
                    }
                    break;
                case "add_token":
                    tokens.add(request.getString("token"));
                    break;
                default:
                    break;
            }
            body = new JSONObject().put("result", result).toString();
        } catch (JSONException e) {
            send(exchange, 400, "text/plain", e.getMessage().getBytes(StandardCharsets.UTF_8));
            return;
        }
        send(exchange, 200, "application/json", body.getBytes(StandardCharsets.UTF_8));
    }

    private void serveFile(HttpExchange exchange) throws IOException {
        String path = URLDecoder.decode(exchange.getRequestURI().getRawPath().substring("/content/".length()), "UTF-8");
        File file = new File(content, path);
        if (path.contains("..") || !file.isFile()) {
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String type = Files.probeContentType(file.toPath());
        send(exchange, 200, type != null ? type : "application/octet-stream", Files.readAllBytes(file.toPath()));
    }

    private static String formField(HttpExchange exchange, String name) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && URLDecoder.decode(pair.substring(0, eq), "UTF-8").equals(name)) {
                return URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            }
        }
        return "{}";
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static File[] list(File folder) {
        File[] files = folder.listFiles();
        if (files == null) {
            return new File[0];
        }
        Arrays.sort(files);
        return files;
    }

    private static File firstFile(File file) {
        File[] files = list(file);
        return file.isDirectory() && files.length > 0 ? firstFile(files[0]) : file;
    }

    private String url(String base, File file) throws IOException {
        String relative = content.toPath().relativize(file.toPath()).toString();
        StringBuilder url = new StringBuilder(base);
        for (String part : relative.split("/")) {
            url.append(URLEncoder.encode(part, "UTF-8").replace("+", "%20")).append('/');
        }
        return url.substring(0, url.length() - 1);
    }

    private static String baseName(File file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }

    /** The song's length as ffprobe reads it, in milliseconds. */
    private static long durationMillis(File song) throws IOException {
        Process probe = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "format=duration",
                "-of", "csv=p=0", song.getAbsolutePath()).redirectErrorStream(true).start();
        String out = new String(probe.getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim();
        return (long) (Double.parseDouble(out) * 1000);
    }
}
