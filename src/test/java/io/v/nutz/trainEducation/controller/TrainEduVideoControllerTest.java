/*
 * Tests video upload, listing, editing and deletion in the album trAl, with media kept by a cloud
 * service. mp4() builds the smallest file the server reads a duration from, Forms.upload posts it
 * as multipart, and media() asks the cloud for a fileId's media details. The checks cover duration
 * and size, cover URLs, search and sort handling, an edit with a refused file, an edit that
 * replaces the file and removes the old media, and a deletion that removes the media. The second
 * test keeps a record whose fileId the cloud does not hold.
 */
package io.v.nutz.trainEducation.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.v.nutz.AppClient;
import io.v.nutz.Forms;

import java.nio.ByteBuffer;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class TrainEduVideoControllerTest {

    static final String V = "/platform/trainEdu/video/";

    /** An MP4 of the given length: ftyp, then moov holding mvhd (time scale 1000). */
    static byte[] mp4(int seconds) {
        // The 60 bytes are an ftyp box of 16, a moov box of 36 (an 8-byte header plus a 28-byte
        // mvhd), and a free box of 8. Inside mvhd come version and flags, creation and
        // modification times, time scale 1000 and duration seconds*1000, so 125 gives 125000/1000
        // = 125 seconds.
        return ByteBuffer.allocate(60).putInt(16).put("ftypisom".getBytes()).putInt(0).putInt(36).put("moov".getBytes())
                .putInt(28).put("mvhd".getBytes()).putInt(0).putInt(0).putInt(0).putInt(1000).putInt(seconds * 1000)
                .putInt(8).put("free".getBytes()).array();
    }

    static List<Map> videos(AppClient admin) throws Exception {
        // Sorted by title ascending; index 1 is therefore the 消防 video in the tests.
        return (List<Map>) ((Map) admin.ok(V + "pageData", "albumId=trAl&pageOrderName=tev.title&pageOrderBy=asc")).get("list");
    }

    static List<Object> titles(AppClient admin, String form) throws Exception {
        // Titles are sorted locally, so results compare the same whatever order the server
        // applies.
        return ((List<Map>) ((Map) admin.ok(V + "pageData", "albumId=trAl&" + form)).get("list")).stream().map(r -> r.get("title")).sorted().toList();
    }

    static List<Map> media(AppClient admin, Object fileId) throws Exception {
        return (List<Map>) admin.ok(V + "getDescribeMediaInfos", "fileId=" + fileId);
    }

    @Test
    void uploadListEditAndDeleteAgainstTheCloud() throws Exception {
        AppClient admin = AppClient.admin();
        AppClient.sql("DELETE FROM train_edu_video WHERE albumId = 'trAl'", "INSERT IGNORE INTO train_edu_album VALUES ('trAl', '安全培训')");
        assertEquals(0, Forms.upload(admin, V + "doAdd", "{albumId:'trAl', title:'急救'}", "a.mp4", mp4(60)).getInt("code"));
        Forms.upload(admin, V + "doAdd", "{albumId:'trAl', title:'消防'}", "b.mp4", mp4(125));
        // An add without a file returns code 1 and stores nothing, which leaves two rows.
        assertEquals(1, Forms.upload(admin, V + "doAdd", "{albumId:'trAl', title:'无文件'}", null, null).getInt("code"));
        List<Map> rows = videos(admin);
        assertEquals(List.of("急救", "消防"), rows.stream().map(r -> r.get("title")).toList());
        Map fire = rows.get(1);
        assertEquals(125, fire.get("fileDuration"));
        // fileSize is 60, the byte length of the buffer mp4() returns.
        assertEquals(60, fire.get("fileSize"));
        assertEquals("安全培训", fire.get("albumTitle"));
        assertEquals("系统管理员", fire.get("createUserName"));
        for (Map v : (List<Map>) admin.ok(V + "getVideoList", "albumId=trAl")) {
            // Every cover URL must contain its video's fileId.
            assertTrue(((String) v.get("coverUrl")).contains((String) v.get("fileId")), v.toString());
        }
        assertEquals(fire.get("fileId"), media(admin, fire.get("fileId")).get(0).get("fileId"));
        assertEquals(List.of("急救"), titles(admin, "searchName=tev.title&searchKeyword=急救"));
        // Names that contain a space are ignored for both search and sort, so both titles come
        // back.
        assertEquals(List.of("急救", "消防"), titles(admin, "searchName=title%20name&searchKeyword=x&pageOrderName=title%20name&pageOrderBy=desc"));

        // a file the cloud refuses (no media type): an error, the old media and the record stay
        assertEquals(1, Forms.upload(admin, V + "doEdit", "{id:'" + fire.get("id") + "', fileId:'" + fire.get("fileId") + "'}", "c", mp4(30)).getInt("code"));
        // The file named "c" with no extension is refused, and the old media still exists.
        assertEquals(1, media(admin, fire.get("fileId")).size());
        // A title-only edit with no file keeps the existing fileId.
        Forms.upload(admin, V + "doEdit", "{id:'" + fire.get("id") + "', title:'消防演练'}", null, null);
        assertEquals(fire.get("fileId"), videos(admin).get(1).get("fileId"));
        // Uploading c.mp4 replaces the media, so the new duration is 30 and the fileId changes.
        Forms.upload(admin, V + "doEdit", "{id:'" + fire.get("id") + "', fileId:'" + fire.get("fileId") + "'}", "c.mp4", mp4(30));
        Map edited = videos(admin).get(1);
        assertEquals("消防演练", edited.get("title"));
        assertEquals(30, edited.get("fileDuration"));
        assertNotEquals(fire.get("fileId"), edited.get("fileId"));
        assertEquals(List.of(), media(admin, fire.get("fileId")), "the old media is deleted");

        admin.ok(V + "doDelete", "id=" + edited.get("id"));
        // One video, 急救, remains, and the deleted video's media is gone from the cloud.
        assertEquals(1, videos(admin).size());
        assertEquals(List.of(), media(admin, edited.get("fileId")));
    }

    @Test
    void aVideoTheCloudDoesNotHoldStays() throws Exception {
        AppClient admin = AppClient.admin();
        AppClient.sql("INSERT IGNORE INTO train_edu_video (id, albumId, title, fileId) VALUES ('trGone', 'trAl2', '丢失', 'missing')");
        // The cloud does not hold fileId 'missing', so deletion fails with code 1 and the row
        // stays listed.
        assertEquals(1, admin.call(V + "doDelete", "id=trGone").getInt("code"));
        assertEquals(1, ((List) admin.ok(V + "getVideoList", "albumId=trAl2")).size());
    }
}
