package io.v.nutz.evaluate.controller;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.nutz.json.Json;

/** The messages that the message stand-in (stubs/msg.py) recorded. */
class Messages {

    /** The texts of the messages sent to a login name, oldest first, one a line. */
    static String to(String loginname) throws Exception {
        int port = Integer.parseInt(System.getenv().getOrDefault("MSG_PORT",
                String.valueOf(Integer.parseInt(System.getenv().getOrDefault("CAS_PORT", "8081")) + 1000)));
        String body = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + port + "/msg")).build(),
                HttpResponse.BodyHandlers.ofString()).body();
        return Json.fromJsonAsList(Map.class, body).stream()
                .filter(m -> ((List<?>) m.get("users")).stream().anyMatch(u -> loginname.equals(((Map<?, ?>) u).get("touser"))))
                .map(m -> (String) m.get("msg")).collect(Collectors.joining("\n"));
    }
}
