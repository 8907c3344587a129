/*
 * Drives the common actions as the admin. The first test uploads files, single and several,
 * downloads them by the stored path the upload returned, and deletes one. The second test creates
 * a union, a unit and a user and checks that the chooser lookups for users, unions and units
 * return them.
 */
package io.v.nutz.web.commons.controller;

import static io.v.nutz.SysData.js;
import static io.v.nutz.SysData.uid;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.v.nutz.AppClient;
import io.v.nutz.SysData;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.nutz.json.Json;
import org.nutz.lang.util.NutMap;

class CommonControllerTest {

    static final String C = "/platform/Common/";

    @Test
    void filesUploadDownloadDeleteOnTheFtpServer() throws Exception {
        AppClient c = AppClient.admin();
        String text = "内容" + uid();
        // The data goes through JSON and back so that it can be read as a NutMap whatever type the
        // client returns.
        NutMap one = NutMap.WRAP(Json.toJson(SysData.upload(c, C + "uploadFile", Map.of(), "file", "一.txt", text).get("data")));
        List<NutMap> two = Json.fromJsonAsList(NutMap.class, Json.toJson(SysData.upload(c, C + "uploadFiles", Map.of(), "files", "a.txt", "A", "b.txt", "B").get("data")));
        // Entries come back in the order the files were sent, so index 1 is b.txt.
        assertEquals("b.txt", two.get(1).getString("filename"));
        String path = one.getString("filepath");
        assertTrue(path.startsWith("/upload/"), path);

        // fileName only names the download; the content comes from path.
        assertEquals(text, c.get(C + "downLoadTemp?fileName=x.txt&path=" + path).body());
        assertEquals("B", c.get(C + "downLoadTemp?fileName=x.txt&path=" + two.get(1).getString("filepath")).body());
        // A path that leaves /upload/ through .. is answered with 404.
        assertEquals(404, c.get(C + "downLoadTemp?fileName=x.txt&path=/upload/../etc/passwd").statusCode());
        c.post(C + "deleteFile", "filepath=" + path);
        // After deleting, the same download answers with an empty body rather than the old text.
        assertTrue(c.get(C + "downLoadTemp?fileName=x.txt&path=" + path).body().isEmpty());
    }

    @Test
    void usersUnionsAndUnitsToChooseFrom() throws Exception {
        AppClient c = AppClient.admin();
        String code = uid(), unit = uid();
        c.ok("/platform/sys/union/mange/doAddUnion", "unionname=选工会" + code + "&unioncode=" + code);
        // The union's id is then read back by its code.
        String union = SysData.one("select id from sys_union where unioncode = '" + code + "'");
        // The unit is inserted directly with parentId '0' and level 2, tied to the new union.
        AppClient.sql("INSERT INTO sys_unit (id, name, unitcode, parentId, unitlevel, unionid) VALUES ('" + unit + "', '选院', '" + unit + "', '0', 2, '" + union + "')");
        String user = SysData.user("s" + code, unit, union, "男", "在职");
        assertTrue(js(c.ok(C + "selectUser", "key=" + user)).contains("选院"));
        // Adding pageSize switches selectUser to a paged answer that carries totalCount.
        assertTrue(js(c.ok(C + "selectUser", "key=" + user + "&pageSize=5")).contains("\"totalCount\":1"));
        assertTrue(js(c.ok(C + "getUnion", "")).contains(union));
        assertTrue(js(c.ok(C + "getUnit", "unionid=" + union)).contains(unit));
    }
}
