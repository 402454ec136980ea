// Stands in for the sticker server (the base URL that the app's setting "sticker_base_url" points at): a small HTTP
// server of files on 127.0.0.1 with a free port, for a run or a test under Robolectric. It serves the files of its
// folder stubs/stickers (the build puts them on the class path under "stickers"): the sticker index "stickers.json"
// and the group icons and sticker images it names. start(app) sets the app's setting to it.
package host;

import android.app.Application;
import android.preference.PreferenceManager;

import com.fenvaro.lib.photos.download.data.StickerRepositoryViewModel;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;

public final class StickerServer {

    private static HttpServer server;

    private StickerServer() {
    }

    /**
     * Starts the server once per process and points the app's sticker base URL at it; returns that URL.
     */
    public static synchronized String start(Application app) throws IOException {
        if (server == null) {
            HttpServer started = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            started.createContext("/", exchange -> {
                String path = exchange.getRequestURI().getPath();
                try (InputStream in = path.contains("..") ? null : StickerServer.class.getResourceAsStream("/stickers" + path)) {
                    byte[] body = in != null ? in.readAllBytes() : null;
                    exchange.sendResponseHeaders(body != null ? 200 : 404, body != null ? body.length : -1);
                    if (body != null) {
                        try (OutputStream out = exchange.getResponseBody()) {
                            out.write(body);
                        }
                    }
                }
                exchange.close();
            });
            started.start();
            server = started;
        }
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(StickerRepositoryViewModel.KEY_BASE_URL, url).commit();
        return url;
    }
}
