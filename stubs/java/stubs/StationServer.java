package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

/**
 * Stand-in for the station's web server, which can't be had here. It runs on this machine
 * (R.string.url points the app at it) and serves:
 * - the files under its folder (stubs/www): the config XML radio.xml, read from disk at each
 *   request, its images, the news pages and the HLS playlist with its placeholder segment;
 * - /stream: an endless live WAV stream of tones that it generates, and
 *   /stream/currentsong the title of the tone it is playing now;
 * - POST /pedir: takes a song request (nome1, email1, cidade1, musica1), keeps it and answers an
 *   HTML page built from it.
 * Start it alone with: java -cp target/test-classes stubs.StationServer
 */
public class StationServer {

    public static final int PORT = 18089;
    private static final int RATE = 8000;
    private static final int SONG_SECONDS = 20;
    private static final String[] SONGS = {"Dó 262 Hz", "Mi 330 Hz", "Sol 392 Hz", "Lá 440 Hz"};
    private static final int[] HERTZ = {262, 330, 392, 440};
    private static StationServer running;

    /** The folder whose files it serves; a test may point it at an edited copy. */
    public volatile File root = new File("stubs/www");
    /** The song requests received, in order, each as its form fields. */
    public final List<Map<String, String>> requests = new CopyOnWriteArrayList<>();
    private final long startedAt = System.currentTimeMillis();

    public static synchronized StationServer start() throws IOException {
        if (running == null) {
            StationServer server = new StationServer();
            HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
            http.setExecutor(Executors.newCachedThreadPool(runnable -> {
                Thread thread = new Thread(runnable, "station-server");
                thread.setDaemon(true);
                return thread;
            }));
            http.createContext("/", server::handle);
            http.start();
            running = server;
        }
        return running;
    }

    public static void main(String[] args) throws IOException {
        start();
        System.out.println("Station stand-in on http://127.0.0.1:" + PORT + "/radio.xml");
        try {
            Thread.currentThread().join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** The index of the tone that the stream plays now. */
    private int song() {
        return (int) ((System.currentTimeMillis() - startedAt) / 1000 / SONG_SECONDS % SONGS.length);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        try {
            if (path.equals("/stream")) {
                stream(exchange);
            } else if (path.equals("/stream/currentsong")) {
                reply(exchange, 200, "text/plain; charset=UTF-8", SONGS[song()].getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/pedir") && exchange.getRequestMethod().equals("POST")) {
                songRequest(exchange);
            } else {
                file(exchange, path);
            }
        } catch (IOException e) {
            // the client went away
        } finally {
            exchange.close();
        }
    }

    private void file(HttpExchange exchange, String path) throws IOException {
        File file = new File(root, path);
        if (path.contains("..") || !file.isFile()) {
            reply(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String name = file.getName();
        String type = name.endsWith(".xml") ? "text/xml; charset=UTF-8"
                : name.endsWith(".png") ? "image/png"
                : name.endsWith(".m3u8") ? "application/vnd.apple.mpegurl"
                : name.endsWith(".aac") ? "audio/aac"
                : "text/html; charset=UTF-8";
        reply(exchange, 200, type, Files.readAllBytes(file.toPath()));
    }

    private void songRequest(HttpExchange exchange) throws IOException {
        Map<String, String> fields = new LinkedHashMap<>();
        String body;
        try (InputStream in = exchange.getRequestBody()) {
            body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        for (String pair : body.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                fields.put(URLDecoder.decode(pair.substring(0, equals), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
            }
        }
        requests.add(fields);
        String html = "<html><body><h3>Pedido recebido!</h3><p>Obrigado, " + escape(fields.get("nome1"))
                + " (" + escape(fields.get("cidade1")) + "). Você pediu: " + escape(fields.get("musica1"))
                + ". Resposta para " + escape(fields.get("email1")) + ".</p></body></html>";
        reply(exchange, 200, "text/html; charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
    }

    private static String escape(String text) {
        return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** 16-bit mono PCM in a WAV header whose length never ends, paced in real time after a 5 s burst. */
    private void stream(HttpExchange exchange) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "audio/wav");
        exchange.sendResponseHeaders(200, 0);
        OutputStream out = exchange.getResponseBody();
        out.write(wavHeader());
        long sample = 0;
        long began = System.currentTimeMillis();
        byte[] chunk = new byte[RATE / 10 * 2];
        while (true) {
            double hertz = HERTZ[song()];
            for (int i = 0; i < chunk.length; i += 2, sample++) {
                short value = (short) (Math.sin(2 * Math.PI * hertz * sample / RATE) * 8000);
                chunk[i] = (byte) value;
                chunk[i + 1] = (byte) (value >> 8);
            }
            out.write(chunk);
            out.flush();
            long ahead = sample * 1000 / RATE - (System.currentTimeMillis() - began) - 5000;
            if (ahead > 0) {
                try {
                    Thread.sleep(ahead);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    }

    private static byte[] wavHeader() {
        int dataSize = 0x7FFFFF00;
        java.nio.ByteBuffer header = java.nio.ByteBuffer.allocate(44).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        header.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(dataSize + 36)
                .put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(RATE).putInt(RATE * 2)
                .putShort((short) 2).putShort((short) 16)
                .put("data".getBytes(StandardCharsets.US_ASCII)).putInt(dataSize);
        return header.array();
    }

    private static void reply(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
