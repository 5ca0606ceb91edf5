// Stand-in for the app's own web API, which can't be had here: serves videoara.php (search),
// videogit.php (is the song known) and sarkigetir.php (lyrics) for the songs in songs.txt beside it,
// and one placeholder thumbnail, resim.png, for every song. JDK only.
// Start it from the project's root: java stubs/server/apistub/ApiServer.java [port]   (default 8080)
package apistub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ApiServer {
    static final Path DIR = Paths.get("stubs", "server", "apistub");

    /** A song of the catalogue; lyrics is empty for a song without lyrics. */
    record Song(String id, String title, String channel, List<String> lyrics) {
    }

    /** Reads songs.txt: a line "id|title|channel", then the lyrics' lines; a blank line ends a song. */
    static Map<String, Song> readSongs() throws IOException {
        Map<String, Song> songs = new LinkedHashMap<>();
        Song song = null;
        for (String line : Files.readAllLines(DIR.resolve("songs.txt"), StandardCharsets.UTF_8)) {
            if (line.startsWith("#")) {
                continue;
            }
            if (line.isBlank()) {
                song = null;
            } else if (song == null) {
                String[] fields = line.split("\\|");
                song = new Song(fields[0], fields[1], fields[2], new ArrayList<>());
                songs.put(song.id(), song);
            } else {
                song.lyrics().add(line);
            }
        }
        return songs;
    }

    /** Starts the server on 127.0.0.1 at the port (0: a free one). */
    public static HttpServer start(int port) throws IOException {
        Map<String, Song> songs = readSongs();
        byte[] thumbnail = Files.readAllBytes(DIR.resolve("resim.png"));
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/api/videoara.php", exchange -> {
            String query = param(exchange, "kelime").toLowerCase(Locale.ROOT);
            String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/resim/";
            List<String> found = new ArrayList<>();
            for (Song song : songs.values()) {
                if (song.title().toLowerCase(Locale.ROOT).contains(query) || song.channel().toLowerCase(Locale.ROOT).contains(query)) {
                    found.add("{\"videoresim\":" + quote(base + song.id() + ".png") + ",\"videoisim\":" + quote(song.title())
                            + ",\"videoid\":" + quote(song.id()) + ",\"kanaladi\":" + quote(song.channel()) + "}");
                }
            }
            answer(exchange, found.isEmpty() ? "{\"hata\":\"1\",\"hatamesaji\":\"Sonuç bulunamadı\"}"
                    : "{\"hata\":\"0\",\"veriler\":[" + String.join(",", found) + "]}");
        });
        server.createContext("/api/videogit.php", exchange -> answer(exchange, songs.containsKey(param(exchange, "id"))
                ? "{\"hata\":\"0\"}" : "{\"hata\":\"1\",\"hatamesaji\":\"Video bulunamadı\"}"));
        server.createContext("/api/sarkigetir.php", exchange -> {
            Song song = songs.get(param(exchange, "id"));
            answer(exchange, song == null || song.lyrics().isEmpty() ? "{\"hata\":\"1\"}"
                    : "{\"hata\":\"0\",\"veriler\":[{\"sozler\":" + quote(String.join("<br/>", song.lyrics())) + "}]}");
        });
        server.createContext("/resim/", exchange -> send(exchange, "image/png", thumbnail));
        server.start();
        return server;
    }

    static String param(HttpExchange exchange, String name) {
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            if (pair.startsWith(name + "=")) {
                return URLDecoder.decode(pair.substring(name.length() + 1), StandardCharsets.UTF_8);
            }
        }
        return "";
    }

    static String quote(String text) {
        StringBuilder json = new StringBuilder("\"");
        for (char c : text.toCharArray()) {
            if (c == '"' || c == '\\') {
                json.append('\\').append(c);
            } else if (c < ' ') {
                json.append(String.format("\\u%04x", (int) c));
            } else {
                json.append(c);
            }
        }
        return json.append('"').toString();
    }

    static void answer(HttpExchange exchange, String json) throws IOException {
        send(exchange, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        start(port);
        System.out.println("API stand-in on http://127.0.0.1:" + port + " (set MyPrefs apiHost to this)");
    }
}
