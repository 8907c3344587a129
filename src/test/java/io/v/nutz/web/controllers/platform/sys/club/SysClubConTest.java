/*
 * Tests the club endpoints: M for clubs, U for club members, and the join request, audit and count
 * pages. The first test creates clubs through multipart uploads, swaps a club's file on edit, adds
 * a leader, takes a person's join request through the club audit and then the school audit, and
 * reads the counts. It then removes the leader, dissolves one club and deletes the other. The
 * second checks that a post change stays within one club, that a member's role and audit calls end
 * on the error page and change nothing, and two listing and editing edge paths.
 */
package io.v.nutz.web.controllers.platform.sys.club;

import static io.v.nutz.SysData.one;
import static io.v.nutz.SysData.js;
import static io.v.nutz.SysData.uid;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.v.nutz.AppClient;
import io.v.nutz.Forms;
import io.v.nutz.SysData;

import java.util.Map;

import org.junit.jupiter.api.Test;
import org.nutz.lang.util.NutMap;

class SysClubConTest {

    static final String M = "/platform/sys/club/mange/", U = "/platform/sys/club/users/";

    @Test
    void clubsCreateEditMembersJoinAuditCountDissolveDelete() throws Exception {
        AppClient c = AppClient.admin();
        String code = uid(), lead = SysData.user("c" + code, "0", "", "男", "在职"), joiner = SysData.user("j" + code, "0", "", "女", "退休");
        // The arguments after the field map are the file part name, the file name and its text;
        // the second test passes only the part name.
        assertEquals(0, SysData.upload(c, M + "doAdd", Map.of("name", "甲社" + code, "code", "A" + code, "fzr", lead), "files", "a.txt", "club file").getInt("code"));
        assertEquals(0, SysData.upload(c, M + "doAdd", Map.of("name", "乙社" + code, "code", "B" + code, "fzr", lead), "files", "b.txt", "b").getInt("code"));
        String a = one("select id from sys_club where code = 'A" + code + "'"), b = one("select id from sys_club where code = 'B" + code + "'");
        NutMap club = NutMap.WRAP(js(c.ok(M + "findOne", "id=" + a)));
        assertEquals("a.txt", club.getList("files", NutMap.class).get(0).getString("filename"));
        // The stored file's id is read from findOne so the edit can name it in delFiles.
        String file = club.getList("files", NutMap.class).get(0).getString("id");
        assertEquals(0, SysData.upload(c, M + "doEdit", Map.of("id", a, "name", "甲协会" + code, "code", "A" + code, "fzr", lead, "isjs", "false", "delFiles", file),
                "files", "c.txt", "new").getInt("code"));
        // The club's file row now holds c.txt from the edit, with a.txt removed through delFiles.
        assertEquals("c.txt", one("select filename from sys_file where reid = '" + a + "'"));
        assertTrue(js(c.ok("/platform/vi/common/dictOptions", "code=club")).contains("甲协会" + code));

        // members: a leader added by the admin, a person's join request audited by the club then the school
        c.ok(U + "doAddUser", "clubid=" + a + "&users=" + lead + "&sf=1&type=1");
        // Adding the leader with sf=1 writes the club id into the leader's role row as stid.
        assertEquals(a, one("select stid from sys_user_role where userId = '" + lead + "'"));
        // A separate client signs in as the joiner, so the request is made by that person and not
        // by the admin.
        AppClient person = new AppClient();
        person.signIn(joiner);
        person.ok("/platform/sys/club/sq/submit", "id=" + a);
        assertTrue(js(person.ok("/platform/sys/club/sq/getInClubByCurUser", "")).contains(a));
        String request = one("select id from sys_club_user where userid = '" + joiner + "'");
        c.ok("/platform/sys/club/sh/check", "ids=" + request + "&flag=true&type=1");
        c.ok("/platform/sys/club/sh/check", "ids=" + request + "&flag=true&type=2");
        // After both checks the test expects status 5 and an auditList of length 2, one entry per
        // check call.
        assertEquals("5", one("select status from sys_club_user where id = '" + request + "'"));
        assertEquals("2", one("select JSON_LENGTH(auditList) from sys_club_user where id = '" + request + "'"));
        NutMap count = NutMap.WRAP(js(c.ok("/platform/sys/club/clubUserCount/pageData", "pageNumber=1&pageSize=10&searchKeyword=" + code)));
        // Club b also matches the search code, so the row is picked by club a's id.
        NutMap row = count.getList("list", NutMap.class).stream().filter(r -> r.getString("id").equals(a)).findFirst().get();
        // total 2 is the leader and the joiner; retire 1 is the joiner, created with 退休 where the
        // leader has 在职; school_has_confirm 1 is the audited request.
        assertEquals(2, row.getInt("total"));
        assertEquals(1, row.getInt("retire"));
        assertEquals(1, row.getInt("school_has_confirm"));

        // Removing the leader must clear stid from the role row.
        c.ok(U + "delUser", "clubid=" + a + "&userid=" + lead);
        assertNull(one("select stid from sys_user_role where userId = '" + lead + "'"));
        // The dissolved club b must no longer show among the admin's managed clubs.
        c.ok(M + "dissolve", "id=" + b + "&isjs=true");
        assertTrue(!js(c.ok(U + "getMyMangeClub", "")).contains(b));
        // Deleting club a also removes its file rows and member rows.
        c.ok(M + "delete", "id=" + a);
        assertNull(one("select id from sys_file where reid = '" + a + "'"));
        assertNull(one("select id from sys_club_user where clubid = '" + a + "'"));
    }

    @Test
    void membersTakeNoClubRolesNorAuditAndAPostChangesInItsClubOnly() throws Exception {
        AppClient c = AppClient.admin();
        String code = uid(), k = "k" + code, j = "j" + code;
        Forms.member(k, "长" + code, k);
        AppClient member = Forms.member(j, "员" + code, j);
        SysData.upload(c, M + "doAdd", Map.of("name", "丁社" + code, "code", "D" + code, "fzr", k), "files");
        SysData.upload(c, M + "doAdd", Map.of("name", "戊社" + code, "code", "E" + code, "fzr", k), "files");
        String d = one("select id from sys_club where code = 'D" + code + "'"), e = one("select id from sys_club where code = 'E" + code + "'");
        c.ok(U + "doAddUser", "clubid=" + d + "&users=" + k + "&sf=1&type=1");
        c.ok(U + "doAddUser", "clubid=" + e + "&users=" + k + "&sf=1&type=1");
        // k leads both clubs; changing k's sf in club e to 2 must leave sf 1 in club d.
        c.ok(M + "updateSf", "userid=" + k + "&sf=2&clubId=" + e);
        assertEquals("1", one("select sf from sys_club_user where userid = '" + k + "' and clubid = '" + d + "'"));
        // group_concat over k's role rows yields only d, so the role tied to e went with the sf
        // change.
        assertEquals(d, one("select group_concat(stid) from sys_user_role where userId = '" + k + "'"));

        // The member's GET calls to updateSf and doAddUser must both end on the error page, and no
        // role row may appear for j.
        assertEquals("/platform/home/500", member.get(M + "updateSf?sf=1&userid=" + j + "&clubId=" + d).uri().getPath());
        assertEquals("/platform/home/500", member.get(U + "doAddUser?sf=1&type=1&users=" + j + "&clubid=" + d).uri().getPath());
        assertNull(one("select stid from sys_user_role where userId = '" + j + "'"));
        member.ok("/platform/sys/club/sq/submit", "id=" + d);
        String request = one("select id from sys_club_user where userid = '" + j + "'");
        assertEquals("/platform/home/500", member.get("/platform/sys/club/sh/check?flag=true&type=1&ids=" + request).uri().getPath());
        // The request stays at status 1 after the member's own audit attempt.
        assertEquals("1", one("select status from sys_club_user where id = '" + request + "'"));

        // a page without the radio filter, an edit that deletes no file
        assertTrue(js(c.ok(U + "pageData", "clubid=" + d + "&pageNumber=1&pageSize=10&type=2")).contains(j));
        // An edit with neither delFiles nor a file still returns code 0.
        assertEquals(0, SysData.upload(c, M + "doEdit", Map.of("id", d, "name", "丁协会" + code, "code", "D" + code, "fzr", k, "isjs", "false"), "files").getInt("code"));
    }
}
