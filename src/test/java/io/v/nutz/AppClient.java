package io.v.nutz;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.net.CookieManager;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.time.Duration;

import org.nutz.json.Json;
import org.nutz.lang.util.NutMap;

/**
 * The program as the README's start command starts it (once for all tests), and a browser-like client
 * that keeps its cookies and signs in through the CAS stand-in.
 */
public class AppClient {

    public static final String APP = "http://127.0.0.1:" + System.getenv().getOrDefault("APP_PORT", "8080");

    private static Process program;

    private static AppClient admin;

    public final HttpClient http = HttpClient.newBuilder().cookieHandler(new CookieManager()).version(HttpClient.Version.HTTP_1_1)
            .followRedirects(HttpClient.Redirect.NORMAL).connectTimeout(Duration.ofSeconds(10)).build();

    public static synchronized void start() throws Exception {
        if (program != null) {
            return;
        }
        File log = new File("target/test-program.log");
        program = new ProcessBuilder("./start.sh").redirectErrorStream(true).redirectOutput(log).start();
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            program.descendants().forEach(ProcessHandle::destroy);
            program.destroy();
        }));
        // started once NbApp logs it: after Jetty answers, the main class's init still makes the tables,
        // runs init.sql and schedules the tasks
        for (int i = 0; i < 300; i++) {
            if (log.exists() && java.nio.file.Files.readString(log.toPath(), StandardCharsets.ISO_8859_1).contains("NB started")) {
                return;
            }
            if (!program.isAlive()) {
                throw new IllegalStateException("the program stopped; see target/test-program.log");
            }
            Thread.sleep(1000);
        }
        throw new IllegalStateException("the program did not come up; see target/test-program.log");
    }

    /** Stops the program and starts it again (it schedules its tasks at start); the administrator signs in again. */
    public static synchronized void restart() throws Exception {
        if (program != null) {
            java.util.List<ProcessHandle> all = new java.util.ArrayList<>(program.descendants().toList());
            all.add(program.toHandle());
            all.forEach(ProcessHandle::destroy);
            all.forEach(p -> p.onExit().join());
            program = null;
        }
        start();
        if (admin != null) {
            admin.signIn("sysadmin");
        }
    }

    /**
     * The IoC of a second copy of the program, started in this JVM with the settings start.sh gives (on a port of
     * its own), for the jobs that are service calls and no HTTP endpoint.
     */
    public static synchronized org.nutz.ioc.Ioc ioc() throws Exception {
        start();
        if (io.v.nutz.util.ViResource.ioc == null) {
            String db = System.getenv().getOrDefault("DB", "vi_union");
            new Thread(() -> new org.nutz.boot.NbApp().setMainClass(MainLauncher.class).setArgs(new String[]{"--jetty.port=0",
                    "--jdbc.url=jdbc:mariadb://127.0.0.1:3306/" + db + "?useUnicode=true&characterEncoding=utf8",
                    "--redis.database=" + System.getenv().getOrDefault("REDIS_DB", "0")}).run()).start();
            for (int i = 0; i < 120 && io.v.nutz.util.ViResource.ioc == null; i++) {
                Thread.sleep(500);
            }
        }
        return io.v.nutz.util.ViResource.ioc;
    }

    /** A client signed in as the seeded administrator (one for all tests), the program started. */
    public static synchronized AppClient admin() throws Exception {
        start();
        if (admin == null) {
            admin = new AppClient();
            admin.signIn("sysadmin");
        }
        return admin;
    }

    /** Posts a form to an action and reads its JSON answer. */
    public NutMap call(String url, String form) throws Exception {
        HttpResponse<String> response = post(url, form);
        assertEquals(200, response.statusCode(), url + " -> " + response.body());
        return Json.fromJson(NutMap.class, response.body());
    }

    /** Posts a form to a @ViReturn action, checks it succeeded and gives its data. */
    public Object ok(String url, String form) throws Exception {
        NutMap result = call(url, form);
        assertEquals(0, result.getInt("code"), url + " -> " + Json.toJson(result));
        return result.get("data");
    }

    public HttpResponse<String> get(String url) throws Exception {
        return http.send(HttpRequest.newBuilder(URI.create(url.startsWith("http") ? url : APP + url)).build(),
                HttpResponse.BodyHandlers.ofString());
    }

    public HttpResponse<String> post(String url, String form) throws Exception {
        return http.send(HttpRequest.newBuilder(URI.create(url.startsWith("http") ? url : APP + url))
                .header("Content-Type", "application/x-www-form-urlencoded")
                .POST(HttpRequest.BodyPublishers.ofString(form)).build(), HttpResponse.BodyHandlers.ofString());
    }

    /** Signs in as a person does: the CAS sign-in page, the CAS form with a login name, back to the program. */
    public HttpResponse<String> signIn(String loginname) throws Exception {
        HttpResponse<String> form = get("/mobile/cas/login");
        String service = form.uri().getQuery().substring("service=".length());
        return post(form.uri().toString().split("\\?")[0],
                "service=" + URLEncoder.encode(service, StandardCharsets.UTF_8) + "&username=" + URLEncoder.encode(loginname, StandardCharsets.UTF_8));
    }

    public static Connection db() throws SQLException {
        return DriverManager.getConnection("jdbc:mariadb://127.0.0.1:3306/" + System.getenv().getOrDefault("DB", "vi_union"), "root", "");
    }

    /** Runs statements on the program's database (data that no endpoint makes), the program started. */
    public static void sql(String... statements) throws Exception {
        start();
        try (Connection c = db(); java.sql.Statement s = c.createStatement()) {
            for (String statement : statements) {
                s.execute(statement);
            }
        }
    }
}
