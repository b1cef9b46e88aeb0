// Stand-in for the ad backend (not the real server), on 127.0.0.1 and a free port: POST /config
// answers the Unity game id it was started with, POST /report answers 200, GET /ad/<n>.png a small
// placeholder PNG of one colour for each n, any other path 404. It keeps and prints each request.
package adbackend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class AdBackend {
    /** One request as received: method, path with query, body. */
    public static class Request {
        public final String method;
        public final String path;
        public final String body;

        Request(String method, String path, String body) {
            this.method = method;
            this.path = path;
            this.body = body;
        }

        @Override
        public String toString() {
            return method + " " + path + " " + body;
        }
    }

    private static final Pattern AD_IMAGE = Pattern.compile("/ad/(\\d+)\\.png");

    private final HttpServer server;
    private final String unityGameId;
    private final List<Request> requests = new ArrayList<Request>();

    public AdBackend(String unityGameId) throws IOException {
        this.unityGameId = unityGameId;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                answer(exchange);
            }
        });
        server.start();
    }

    /** The address of a path on this backend, such as url("/config"). */
    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    public synchronized List<Request> requests() {
        return new ArrayList<Request>(requests);
    }

    public void stop() {
        server.stop(0);
    }

    private void answer(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        Request request = new Request(method, exchange.getRequestURI().toString(),
                new String(readAll(exchange.getRequestBody()), "UTF-8"));
        synchronized (this) {
            requests.add(request);
        }
        System.out.println("[ad backend] " + request);
        Matcher image = AD_IMAGE.matcher(path);
        if ("POST".equals(method) && "/config".equals(path)) {
            send(exchange, 200, unityGameId.getBytes("UTF-8"));
        } else if ("POST".equals(method) && "/report".equals(path)) {
            send(exchange, 200, new byte[0]);
        } else if ("GET".equals(method) && image.matches()) {
            send(exchange, 200, png(Integer.parseInt(image.group(1))));
        } else {
            send(exchange, 404, new byte[0]);
        }
    }

    private static byte[] png(int n) throws IOException {
        BufferedImage image = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((n * 0.13f) % 1f, 0.8f, 0.9f);
        for (int x = 0; x < 32; x++) {
            for (int y = 0; y < 32; y++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
