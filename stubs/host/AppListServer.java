// Stand-in for the app-list server MyAppActivity downloads from: a local HTTP server on 127.0.0.1
// (free port) answering url() with {"app":[{name, image, desc, size, gp_link, dropbox_link}, ...]}
// built from the apps the caller gives, or with the caller's error status; other paths get 404.
package host;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class AppListServer implements Closeable {

    private static final String PATH = "/my_app_json.txt";

    /** One entry of the list, under the JSON keys the activity reads. */
    public static class App {
        final String name, image, desc, size, gpLink, dropboxLink;

        public App(String name, String image, String desc, String size, String gpLink, String dropboxLink) {
            this.name = name;
            this.image = image;
            this.desc = desc;
            this.size = size;
            this.gpLink = gpLink;
            this.dropboxLink = dropboxLink;
        }
    }

    private final HttpServer server;

    /** Serves the list with status 200. */
    public AppListServer(App... apps) throws IOException {
        this(200, apps);
    }

    /** Serves the list with the given status (an error status sends no body). */
    public AppListServer(final int status, App... apps) throws IOException {
        JSONArray list = new JSONArray();
        try {
            for (App a : apps) {
                list.put(new JSONObject().put("name", a.name).put("image", a.image).put("desc", a.desc)
                        .put("size", a.size).put("gp_link", a.gpLink).put("dropbox_link", a.dropboxLink));
            }
            final byte[] body = new JSONObject().put("app", list).toString().getBytes(StandardCharsets.UTF_8);
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            server.createContext("/", exchange -> {
                int code = PATH.equals(exchange.getRequestURI().getPath()) ? status : 404;
                exchange.sendResponseHeaders(code, code == 200 ? body.length : -1);
                if (code == 200) {
                    try (OutputStream out = exchange.getResponseBody()) {
                        out.write(body);
                    }
                }
                exchange.close();
            });
        } catch (JSONException e) {
            throw new IOException(e);
        }
        server.start();
    }

    /** The list's address, e.g. http://127.0.0.1:PORT/my_app_json.txt */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + PATH;
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
