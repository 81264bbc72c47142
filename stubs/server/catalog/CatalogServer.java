/* Stand-in for the catalog server that the exit screen's more-apps list comes from, which can't
 * be had here. It reads its apps from a data file (apps.json beside this file) and serves, on
 * this machine's loopback address:
 *   exit_9/<appId>  the catalog's ac_link and privacy_link, and in "data" every other app's
 *                   application_name, application_link and icon;
 *   images/<icon>   the icon file from the images folder beside the data file. */
package catalog;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class CatalogServer {
    /**
     * The path is relative, so it resolves against the working directory and needs a run started
     * from the project root.
     */
    public static final Path DATA_FILE = Paths.get("stubs/server/catalog/apps.json");

    private final HttpServer server;
    private final Path dataFile;

    private CatalogServer(Path dataFile) throws IOException {
        this.dataFile = dataFile;
        // Port 0 lets the system pick a free port, which address() reads back. Backlog 0 takes the
        // system default. Nothing is served until start() below.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // One handler at the root gets every path, and handle() sorts the requests by prefix.
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts a server on a free loopback port that serves the apps of the given data file. */
    public static CatalogServer start(Path dataFile) throws IOException {
        return new CatalogServer(dataFile);
    }

    public InetSocketAddress address() {
        return server.getAddress();
    }

    public void stop() {
        // A delay of 0 stops at once, without waiting for exchanges still running.
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        // A request through a proxy names the whole URL; only its path counts here.
        String path = exchange.getRequestURI().getPath();
        // A body left null means nothing matched. An unknown prefix, or an icon that isn't there,
        // ends as a 404 below.
        byte[] body = null;
        try {
            if (path.startsWith("/exit_9/")) {
                body = exitList(path.substring("/exit_9/".length())).getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "application/json");
            } else if (path.startsWith("/images/")) {
                // Only the last path element is kept, so /images/a/b.png is looked up as
                // images/b.png in the folder beside the data file.
                Path icon = dataFile.resolveSibling("images").resolve(Paths.get(path).getFileName().toString());
                // A missing file or a directory leaves the body null, which gives a 404.
                if (Files.isRegularFile(icon)) {
                    body = Files.readAllBytes(icon);
                    exchange.getResponseHeaders().set("Content-Type", "image/png");
                }
            }
        } catch (JSONException e) {
            // A data file that won't parse, or an entry lacking a field, ends the request here,
            // before any status is sent.
            throw new IOException("Unreadable data file " + dataFile, e);
        }
        if (body == null) {
            body = "Not found".getBytes(StandardCharsets.UTF_8);
            // The length must match the bytes written below; for "Not found" that is 9.
            exchange.sendResponseHeaders(404, body.length);
        } else {
            exchange.sendResponseHeaders(200, body.length);
        }
        // Closing the body stream completes the exchange, so exactly body.length bytes go out.
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private String exitList(String appId) throws IOException, JSONException {
        // The file is read again on every request, so edits to apps.json show up without a
        // restart.
        JSONObject catalog = new JSONObject(new String(Files.readAllBytes(dataFile), StandardCharsets.UTF_8));
        JSONArray apps = catalog.getJSONArray("apps");
        JSONArray data = new JSONArray();
        for (int i = 0; i < apps.length(); i++) {
            JSONObject app = apps.getJSONObject(i);
            // The requesting app is left out of its own list. With apps a, b and c and a request
            // for exit_9/b, data holds a and c in file order. An id that matches nothing keeps all
            // of them.
            if (!app.getString("id").equals(appId)) {
                data.put(new JSONObject()
                        .put("application_name", app.getString("application_name"))
                        .put("application_link", app.getString("application_link"))
                        .put("icon", app.getString("icon")));
            }
        }
        // The two links come from the catalog's top level and are the same for every appId.
        return new JSONObject()
                .put("ac_link", catalog.getString("ac_link"))
                .put("privacy_link", catalog.getString("privacy_link"))
                .put("data", data)
                .toString();
    }
}
