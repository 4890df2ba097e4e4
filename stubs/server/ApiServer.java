// Stand-in for the app's API server: answers each request with the JSON file standing for its path (/api-news_list?... -> DATA_DIR/api-news_list.json), 404 where there is none, and prints every request.
// Usage: java stubs/server/ApiServer.java PORT DATA_DIR

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Executors;

public class ApiServer {

    private static PrintStream out;

    public static void main(String[] args) throws IOException {
        if (args.length != 2) {
            System.err.println("usage: java ApiServer.java PORT DATA_DIR");
            System.exit(2);
        }
        out = new PrintStream(System.out, true, "UTF-8");
        int port = Integer.parseInt(args[0]);
        File dataDir = new File(args[1]).getCanonicalFile();
        HttpServer server = HttpServer.create(new InetSocketAddress(port), 0);
        server.createContext("/", exchange -> answer(exchange, dataDir));
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        out.println("ApiServer on port " + port + ", data " + dataDir);
    }

    private static void answer(HttpExchange exchange, File dataDir) throws IOException {
        String path = exchange.getRequestURI().getRawPath();
        String query = exchange.getRequestURI().getRawQuery();
        String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
        // Some of the app's paths carry their parameters after '&' instead of '?'.
        String name = path.replaceFirst("^/+", "");
        int amp = name.indexOf('&');
        if (amp >= 0) {
            query = name.substring(amp + 1) + (query == null ? "" : "&" + query);
            name = name.substring(0, amp);
        }
        File file = new File(dataDir, URLDecoder.decode(name, "UTF-8") + ".json").getCanonicalFile();
        boolean found = !name.isEmpty() && file.getPath().startsWith(dataDir.getPath() + File.separator) && file.isFile();
        byte[] reply = found ? Files.readAllBytes(file.toPath())
                : "{\"errcode\":\"404\",\"errmsg\":\"no data file\"}".getBytes(StandardCharsets.UTF_8);
        int status = found ? 200 : 404;
        out.println(exchange.getRequestMethod() + " " + path
                + " query=" + (query == null ? "" : decode(query))
                + " body=" + decode(body)
                + " -> " + status + (found ? " " + dataDir.toPath().relativize(file.toPath()) : ""));
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, reply.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(reply);
        }
    }

    private static String decode(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (IllegalArgumentException | IOException e) {
            return text;
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] chunk = new byte[8192];
        int n;
        while ((n = in.read(chunk)) > 0) {
            buf.write(chunk, 0, n);
        }
        return buf.toByteArray();
    }
}
