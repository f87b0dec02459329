/*
 * Stand-in for a SHOUTcast-style stream server: it streams a generated tone to each listener and
 * counts them, serves its status line at /7.html from those counters, a .pls and an .m3u that point
 * at its stream, and a plain audio file for url tracks and downloads.
 *
 * Start: java stubs/server/StreamServer.java [port]   (port 8000 by default, as the track arrays name)
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Executors;

public class StreamServer {
    static final int RATE = 8000;
    static final int MAX_LISTENERS = 32;
    static final String SONG_TITLE = "Tone Stream";
    static int current, peak;
    static final Set<String> unique = new HashSet<>();

    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 8000);
        System.out.println("StreamServer listening on port " + (args.length > 0 ? args[0] : "8000"));
    }

    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/stream", StreamServer::stream);
        server.createContext("/7.html", exchange -> send(exchange, "text/html",
                "<html><body>" + statusLine() + "</body></html>"));
        server.createContext("/listen.pls", exchange -> send(exchange, "audio/x-scpls",
                "[playlist]\nNumberOfEntries=1\nFile1=" + streamUrl(exchange) + "\nTitle1=" + SONG_TITLE
                        + "\nLength1=-1\nVersion=2\n"));
        server.createContext("/listen.m3u", exchange -> send(exchange, "audio/x-mpegurl",
                "#EXTM3U\n#EXTINF:-1," + SONG_TITLE + "\n" + streamUrl(exchange) + "\n"));
        server.createContext("/track.wav", exchange -> send(exchange, "audio/wav", wav(RATE)));
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        return server;
    }

    /** current listeners, status, peak, max, unique listeners, bitrate, song title */
    static synchronized String statusLine() {
        // The stream status field is fixed at 1 here, whereas a SHOUTcast server reports 1 only
        // while a source is connected and 0 otherwise.
        return current + ",1," + peak + "," + MAX_LISTENERS + "," + unique.size() + "," + (RATE * 8 / 1000) + "," + SONG_TITLE;
    }

    static String streamUrl(HttpExchange exchange) {
        return "http://" + exchange.getRequestHeaders().getFirst("Host") + "/stream";
    }

    static void stream(HttpExchange exchange) throws IOException {
        synchronized (StreamServer.class) {
            current++;
            peak = Math.max(peak, current);
            unique.add(exchange.getRemoteAddress().getAddress().getHostAddress());
        }
        exchange.getResponseHeaders().set("Content-Type", "audio/wav");
        exchange.getResponseHeaders().set("icy-name", SONG_TITLE);
        exchange.sendResponseHeaders(200, 0);
        try (OutputStream out = exchange.getResponseBody()) {
            byte[] header = wav(Integer.MAX_VALUE / 2);
            out.write(header, 0, 44);
            byte[] second = tone(RATE);
            while (true) {
                out.write(second);
                out.flush();
                Thread.sleep(1000);
            }
        } catch (IOException | InterruptedException listenerLeft) {
        } finally {
            synchronized (StreamServer.class) {
                current--;
            }
        }
    }

    static void send(HttpExchange exchange, String type, String body) throws IOException {
        send(exchange, type, body.getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** 8-bit mono samples of a 440 Hz tone. */
    static byte[] tone(int samples) {
        byte[] data = new byte[samples];
        for (int i = 0; i < samples; i++) {
            data[i] = (byte) (128 + 60 * Math.sin(2 * Math.PI * 440 * i / RATE));
        }
        return data;
    }

    /** A WAV file of the tone; for the stream only its 44-byte header is sent. */
    static byte[] wav(int samples) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes("RIFF".getBytes(StandardCharsets.US_ASCII));
        le(out, 36 + samples, 4);
        out.writeBytes("WAVEfmt ".getBytes(StandardCharsets.US_ASCII));
        le(out, 16, 4); le(out, 1, 2); le(out, 1, 2); le(out, RATE, 4); le(out, RATE, 4); le(out, 1, 2); le(out, 8, 2);
        out.writeBytes("data".getBytes(StandardCharsets.US_ASCII));
        le(out, samples, 4);
        if (samples <= RATE) {
            out.writeBytes(tone(samples));
        }
        return out.toByteArray();
    }

    static void le(ByteArrayOutputStream out, int value, int bytes) {
        for (int i = 0; i < bytes; i++) {
            out.write(value >> (8 * i));
        }
    }
}
