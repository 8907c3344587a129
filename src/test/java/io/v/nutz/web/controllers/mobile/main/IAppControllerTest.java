/*
 * Checks token sign-in for the mobile app. The test fetches a token for a login name from the
 * token service and gives it to /mobile/app/index, then uses the same client, whose session then
 * persists, to reach pages that need a signed-in user.
 */
package io.v.nutz.web.controllers.mobile.main;

import static org.junit.jupiter.api.Assertions.assertTrue;

import io.v.nutz.AppClient;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class IAppControllerTest {

    @BeforeAll
    static void start() throws Exception {
        AppClient.start();
    }

    /** A token for a login name, issued by the token service stand-in as its own sign-in would. */
    private static String token(String loginname) throws Exception {
        String body = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create("https://auth.example/api/login/token?xgh=" + loginname))
                .POST(HttpRequest.BodyPublishers.noBody()).build(), HttpResponse.BodyHandlers.ofString()).body();
        // Keeps only the token's value; if the body does not match, the whole body is returned
        // unchanged.
        return body.replaceAll(".*\"token\": *\"([^\"]+)\".*", "$1");
    }

    @Test
    void knownTokenSignsTheUserIn() throws Exception {
        AppClient client = new AppClient();
        String answer = client.get("/mobile/app/index?token=" + token("sysadmin")).body();
        // Accepts code 0 written with or without a space after the colon.
        assertTrue(answer.contains("\"code\": 0") || answer.contains("\"code\":0"), answer);
        // The same client is now signed in, so the index page shows the admin's name.
        assertTrue(client.get("/mobile/index").body().contains("系统管理员"));
        client.ok("/platform/sys/unit/getUnit2", ""); // an action that reads the signed-in person through Shiro
    }

    @Test
    void unknownUserAndEmptyTokenAreRefused() throws Exception {
        AppClient client = new AppClient();
        String unknown = client.get("/mobile/app/index?token=" + token("nobody")).body();
        // Spaces are removed before comparing: an unknown user gives code 1 and an empty token
        // gives code 2.
        assertTrue(unknown.replace(" ", "").contains("\"code\":1"), unknown);
        String empty = client.get("/mobile/app/index?token=").body();
        assertTrue(empty.replace(" ", "").contains("\"code\":2"), empty);
    }
}
