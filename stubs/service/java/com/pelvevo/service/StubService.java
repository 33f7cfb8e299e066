// A stand-in for the app's backend web service, which can't be had here: a small HTTP server on 127.0.0.1
// with a fresh in-memory H2 database per start (tables from schema.sql, data from seed.sql, procedures from
// procedures.sql, all beside this class on the class path).
//
//   POST /GetData      form fields Key ("ED"), MName (procedure), Para (JSON array of one-member objects, may be
//                      absent): answers {"ECOUNT":[...]} or a word, as text.
//   POST /UploadImage  form field Image (base64 JPEG/PNG): stores it, answers its path "/Upload/<name>".
//   GET  /Upload/<name> the stored image.
//   GET  /aver.txt     the latest app version code, as text (1, the manifest's, unless set by latestVersion).
//
// In tests: StubService s = StubService.start(0); System.setProperty("pelvevo.service", s.url()); ... s.stop();
// On its own: main, port from the first argument (default 8085), latest version code from the second.
package com.pelvevo.service;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Stream;

public final class StubService {
    private static final AtomicInteger STARTS = new AtomicInteger();

    private final HttpServer http;
    private final ExecutorService pool;
    private final Connection db;
    private final Procedures procedures;
    private final Path uploads;
    private final AtomicInteger images = new AtomicInteger();
    private volatile int latestVersion = 1;

    private StubService(int port) throws Exception {
        // A uniquely named in-memory database: it lives while this connection is open.
        String url = "jdbc:h2:mem:service" + STARTS.incrementAndGet() + "_" + System.nanoTime()
                + ";DATABASE_TO_UPPER=FALSE";
        db = org.h2.Driver.load().connect(url, new Properties());
        org.h2.tools.RunScript.execute(db, new StringReader(resource("schema.sql")));
        org.h2.tools.RunScript.execute(db, new StringReader(resource("seed.sql")));
        procedures = new Procedures(db, resource("procedures.sql"));
        uploads = Files.createTempDirectory("service-uploads");

        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "service-request");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/GetData", this::getData);
        http.createContext("/UploadImage", this::uploadImage);
        http.createContext("/Upload/", this::image);
        http.createContext("/aver.txt", ex -> answer(ex, 200, String.valueOf(latestVersion), "text/plain; charset=UTF-8"));
        http.start();
    }

    /** Starts a server on 127.0.0.1:port (0: any free port) with a fresh database. */
    public static StubService start(int port) throws Exception {
        return new StubService(port);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The base address, e.g. http://127.0.0.1:8085, for the system property pelvevo.service. */
    public String url() {
        return "http://127.0.0.1:" + port();
    }

    /** Sets the version code that /aver.txt answers. */
    public StubService latestVersion(int version) {
        latestVersion = version;
        return this;
    }

    /** Stops the server; its database and stored images are gone. */
    public void stop() {
        http.stop(0);
        pool.shutdownNow();
        try {
            db.close();
        } catch (Exception e) {
            // already closed
        }
        try (Stream<Path> files = Files.walk(uploads)) {
            files.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
        } catch (IOException e) {
            // left in the temp folder
        }
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8085;
        StubService service = start(port).latestVersion(args.length > 1 ? Integer.parseInt(args[1]) : 1);
        Runtime.getRuntime().addShutdownHook(new Thread(service::stop));
        System.out.println("Service running at " + service.url() + " (stop with Ctrl+C)");
        new CountDownLatch(1).await();
    }

    private void getData(HttpExchange ex) throws IOException {
        if (!"POST".equals(ex.getRequestMethod())) {
            answer(ex, 405, "error: use POST", "text/plain; charset=UTF-8");
            return;
        }
        Map<String, String> form = form(read(ex.getRequestBody()));
        String answer;
        if (!"ED".equals(form.get("Key"))) {
            answer = "error: wrong key";
        } else if (form.get("MName") == null) {
            answer = "error: no procedure named";
        } else {
            Map<String, String> para;
            try {
                para = Json.parsePara(form.get("Para"));
            } catch (RuntimeException e) {
                para = null;
            }
            answer = para == null ? "error: Para is not a list of name/value pairs"
                    : procedures.call(form.get("MName"), para);
        }
        answer(ex, 200, answer, "text/plain; charset=UTF-8");
    }

    private void uploadImage(HttpExchange ex) throws IOException {
        if (!"POST".equals(ex.getRequestMethod())) {
            answer(ex, 405, "error: use POST", "text/plain; charset=UTF-8");
            return;
        }
        String image = form(read(ex.getRequestBody())).get("Image");
        byte[] bytes;
        try {
            bytes = Base64.getMimeDecoder().decode(image == null ? "" : image.trim());
        } catch (IllegalArgumentException e) {
            bytes = new byte[0];
        }
        if (bytes.length == 0) {
            answer(ex, 200, "error: no image", "text/plain; charset=UTF-8");
            return;
        }
        boolean png = bytes.length > 4 && (bytes[0] & 0xff) == 0x89 && bytes[1] == 'P' && bytes[2] == 'N' && bytes[3] == 'G';
        String name = "img" + System.currentTimeMillis() + "_" + images.incrementAndGet() + (png ? ".png" : ".jpg");
        Files.write(uploads.resolve(name), bytes);
        answer(ex, 200, "/Upload/" + name, "text/plain; charset=UTF-8");
    }

    private void image(HttpExchange ex) throws IOException {
        String name = ex.getRequestURI().getPath().substring("/Upload/".length());
        Path file = uploads.resolve(name).normalize();
        if (!"GET".equals(ex.getRequestMethod()) || name.isEmpty() || name.contains("/")
                || !file.startsWith(uploads) || !Files.isRegularFile(file)) {
            answer(ex, 404, "not found", "text/plain; charset=UTF-8");
            return;
        }
        byte[] bytes = Files.readAllBytes(file);
        ex.getResponseHeaders().set("Content-Type", name.endsWith(".png") ? "image/png" : "image/jpeg");
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static void answer(HttpExchange ex, int status, String text, String type) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** application/x-www-form-urlencoded fields. */
    private static Map<String, String> form(String body) {
        Map<String, String> fields = new HashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            fields.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return fields;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        in.transferTo(bytes);
        in.close();
        return bytes.toString(StandardCharsets.UTF_8);
    }

    private static String resource(String name) throws IOException {
        try (InputStream in = StubService.class.getResourceAsStream(name)) {
            if (in == null) {
                throw new IOException(name + " is not on the class path beside " + StubService.class.getName());
            }
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
