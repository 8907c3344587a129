/*
 * Checks CAS sign-in against a running app, reading the database directly to measure its effects.
 * Each test counts rows before and after, so the checks compare changes rather than absolute
 * values. The tests cover a successful admin sign-in, refused users, and a guarded read and write
 * by an unsigned client.
 */
package io.v.nutz.web.controllers.mobile.login;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.v.nutz.AppClient;

import java.net.http.HttpResponse;
import java.sql.Connection;
import java.sql.ResultSet;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class CasLoginTest {

    @BeforeAll
    static void start() throws Exception {
        AppClient.start();
    }

    /**
     * Reads the first column of the first row; with no row, getInt fails.
     */
    private static int count(Connection db, String sql) throws Exception {
        try (ResultSet rs = db.createStatement().executeQuery(sql)) {
            rs.next();
            return rs.getInt(1);
        }
    }

    @Test
    void adminSignsInThroughCas() throws Exception {
        try (Connection db = AppClient.db()) {
            int logins = count(db, "select loginCount from sys_user where loginname = 'sysadmin'");
            int logs = count(db, "select count(*) from sys_log where tag = '用户登陆' and createdBy = 'sysadmin'");

            HttpResponse<String> landed = new AppClient().signIn("sysadmin");

            assertEquals("/mobile/index", landed.uri().getPath());
            assertTrue(landed.body().contains("系统管理员"), landed.body());
            assertEquals(logins + 1, count(db, "select loginCount from sys_user where loginname = 'sysadmin'"));
            // Polls up to 50 times at 100 ms, about five seconds, until the log count moves.
            for (int i = 0; i < 50 && count(db, "select count(*) from sys_log where tag = '用户登陆' and createdBy = 'sysadmin'") == logs; i++) {
                Thread.sleep(100); // the log line is written on another thread
            }
            assertEquals(logs + 1, count(db, "select count(*) from sys_log where tag = '用户登陆' and createdBy = 'sysadmin'"));
        }
    }

    @Test
    void unknownAndDisabledUsersAreRefused() throws Exception {
        // nanoTime makes a login name that matches no user, and the sign-in ends on the error
        // page.
        assertEquals("/platform/home/500", new AppClient().signIn("nobody-" + System.nanoTime()).uri().getPath());
        try (Connection db = AppClient.db()) {
            // insert ignore lets a second run pass when the row is already there.
            db.createStatement().execute("insert ignore into sys_user (id, loginname, username, disabled) values ('test_disabled', 'test_disabled', '停用', 1)");
        }
        assertEquals("/platform/home/500", new AppClient().signIn("test_disabled").uri().getPath());
    }

    @Test
    void actionsOfAGuardedModuleSendAStrangerToSignIn() throws Exception {
        // admin() is called here only for the side effect that the app has started.
        AppClient.admin(); // the program is up
        HttpResponse<String> stranger = new AppClient().get("/platform/blessing/applyList/pageData");
        assertTrue(stranger.uri().getPath().endsWith("/cas/login"), stranger.uri().toString()); // the CAS form, not the rows
    }

    @Test
    void aStrangersWriteIsSentToSignInAndWritesNothing() throws Exception {
        AppClient.admin(); // the program is up
        HttpResponse<String> stranger = new AppClient().post("/platform/sys/union/mange/changeSchoolUnionRole",
                "roleCode=sysadmin&userId=stranger_role&type=1");
        assertTrue(stranger.uri().getPath().endsWith("/cas/login"), stranger.uri().toString());
        try (Connection db = AppClient.db()) {
            // No role row for stranger_role means the redirected write changed nothing.
            assertEquals(0, count(db, "select count(*) from sys_user_role where userId = 'stranger_role'"));
        }
    }
}
