// Stands in for the sticker server (the base URL that the app's setting "sticker_base_url" points at): a small HTTP
// server on 127.0.0.1 with a free port, for a run or a test under Robolectric. It serves the sticker index
// "stickers.json" and the group icons and sticker images it names, PNGs of one solid colour each, made when it
// starts. start(app) sets the app's setting to it.
package host;

import android.app.Application;
import android.preference.PreferenceManager;

import com.fenvaro.lib.photos.download.data.StickerRepositoryViewModel;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

public final class StickerServer {

    /** The groups served: name, then the colour of its stickers. */
    private static final Object[][] GROUPS = {{"green", Color.GREEN}, {"yellow", Color.YELLOW}};
    private static final int STICKERS_PER_GROUP = 3;

    private static HttpServer server;

    private StickerServer() {
    }

    /**
     * Starts the server once per process and points the app's sticker base URL at it; returns that URL.
     */
    public static synchronized String start(Application app) throws IOException {
        if (server == null) {
            Map<String, byte[]> files = new HashMap<>();
            StringBuilder index = new StringBuilder("[");
            for (Object[] group : GROUPS) {
                String name = (String) group[0];
                byte[] png = png((Color) group[1]);
                files.put("/" + name + "/icon.png", png);
                index.append(index.length() > 1 ? "," : "").append("{\"name\":\"").append(name)
                        .append("\",\"icon\":\"").append(name).append("/icon.png\",\"stickers\":[");
                for (int i = 0; i < STICKERS_PER_GROUP; i++) {
                    files.put("/" + name + "/" + i + ".png", png);
                    index.append(i > 0 ? "," : "").append('"').append(name).append('/').append(i).append(".png\"");
                }
                index.append("]}");
            }
            files.put("/stickers.json", index.append(']').toString().getBytes(StandardCharsets.UTF_8));
            HttpServer started = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            started.createContext("/", exchange -> {
                byte[] body = files.get(exchange.getRequestURI().getPath());
                exchange.sendResponseHeaders(body != null ? 200 : 404, body != null ? body.length : -1);
                if (body != null) {
                    try (OutputStream out = exchange.getResponseBody()) {
                        out.write(body);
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

    private static byte[] png(Color color) {
        BufferedImage image = new BufferedImage(32, 32, BufferedImage.TYPE_INT_ARGB);
        for (int x = 0; x < 32; x++) {
            for (int y = 0; y < 32; y++) {
                image.setRGB(x, y, color.getRGB());
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }
}
