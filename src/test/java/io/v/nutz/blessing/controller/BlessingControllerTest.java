/*
 * Tests scheduled blessings from creation to deletion. Three blessings are added for two scope
 * groups; only one is switched on, with a cron of every two seconds. After a wait, its group's
 * members must have records and messages. A second blessing is then given a one-time cron two
 * seconds ahead, and its preview, its sending and its isSend moving to "2" are checked. Deleting
 * every blessing must also clear its sent records.
 */
package io.v.nutz.blessing.controller;

import static io.v.nutz.welfare.Fixture.col;
import static io.v.nutz.welfare.Fixture.enc;
import static io.v.nutz.welfare.Fixture.list;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.v.nutz.AppClient;
import io.v.nutz.welfare.Fixture;

import java.time.LocalDateTime;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class BlessingControllerTest {

    static final String U = "/platform/blessing/applyList/";

    /**
     * Wraps a blessing's JSON as the url-encoded Blessing form field.
     */
    static String blessing(String json) {
        return "Blessing=" + enc(json);
    }

    /**
     * Reads up to 50 sent records whose blessing name matches name.
     */
    static List<Map> sent(AppClient c, String name) throws Exception {
        return list(c.ok("/platform/blessing/userList/pageData", "pageSize=50&blessingName=" + enc(name)));
    }

    @Test
    void scheduledBlessingsAreSentToTheirGroupAndDeleted() throws Exception {
        AppClient c = AppClient.admin();
        Fixture.people();
        // Group w7g1 holds w7a and w7b; group w7g2 holds only w7c.
        AppClient.sql("REPLACE INTO activity_user_scope (groupId, groupName, userId) VALUES ('w7g1', '教师W', 'w7a'), ('w7g1', '教师W', 'w7b'), ('w7g2', '退休W', 'w7c')");
        assertEquals(200, c.get(U).statusCode());
        assertEquals(200, c.get("/platform/blessing/userList").statusCode());
        // The only blessing with isSend '1' fires every two seconds. The other two have isSend '0'
        // and a cron far in the future.
        c.ok(U + "doAdd", blessing("{blessingName:'生日W',activityGroupId:'w7g1',isSend:'1',sendTypes:['wechat_enterprise'],blessingContent:'生日快乐',blessingCron:'*/2 * * * * ?'}"));
        c.ok(U + "doAdd", blessing("{blessingName:'新年W',activityGroupId:'w7g2',isSend:'0',sendTypes:['wechat_enterprise'],blessingContent:'新年快乐',blessingCron:'0 0 8 1 1 ? 2099'}"));
        c.ok(U + "doAdd", blessing("{blessingName:'节日W',activityGroupId:'w7g1',isSend:'0',sendTypes:['wechat_enterprise'],blessingContent:'节日快乐',blessingCron:'0 0 8 1 1 ? 2099'}"));
        List<Map> rows = list(c.ok(U + "pageData", "pageSize=50&blessingName=" + enc("W")));
        assertTrue(col(rows, "blessingName").containsAll(List.of("生日W", "新年W", "节日W")), "one row a blessing: " + rows);
        assertTrue(col(rows, "groupName").containsAll(List.of("教师W", "退休W")), rows.toString());
        // Three seconds leaves time for at least one run of the two-second job.
        Thread.sleep(3000);
        assertTrue(col(sent(c, "生日W"), "username").containsAll(List.of("张三W", "李四W")));
        assertEquals(0, sent(c, "新年W").size());
        String msgs = c.get("http://127.0.0.1:" + (Integer.parseInt(System.getenv().getOrDefault("CAS_PORT", "8081")) + 1000) + "/msg").body();
        // (?s) lets .* cross line breaks; the pattern needs the content, then w7b, then the
        // channel, in that order.
        assertTrue(msgs.matches("(?s).*生日快乐.*w7b.*wechat_enterprise.*"), msgs);

        // a saved blessing switched on once: previewed, sent when due, then done
        String newYear = rows.stream().filter(r -> r.get("blessingName").equals("新年W")).findFirst().get().get("id").toString();
        LocalDateTime at = LocalDateTime.now().plusSeconds(2);
        // The fields are second, minute, hour, day, month, '?' for the weekday, and year, so the
        // cron matches one instant only.
        String cron = "%d %d %d %d %d ? %d".formatted(at.getSecond(), at.getMinute(), at.getHour(), at.getDayOfMonth(), at.getMonthValue(), at.getYear());
        c.ok(U + "doEdit", blessing("{id:'" + newYear + "',isSend:'1',blessingCron:'" + cron + "'}"));
        // blessingDate previews the next firing, which falls on the date of at.
        assertTrue(((Map) c.ok(U + "findOne", "id=" + newYear)).get("blessingDate").toString().contains(at.toLocalDate().toString()));
        Thread.sleep(4000);
        assertEquals(List.of("王五W"), col(sent(c, "新年W"), "username"));
        // isSend moves from 1 to 2 once the one-time cron has fired.
        assertEquals("2", ((Map) c.ok(U + "findOne", "id=" + newYear)).get("isSend"));

        for (Map r : rows) {
            c.ok(U + "doDelete", "id=" + r.get("id"));
        }
        // No sent record of any of the three is left after their blessings are deleted.
        assertEquals(0, sent(c, "W").size());
        assertEquals(0, list(c.ok(U + "pageData", "blessingName=" + enc("W"))).size());
    }
}
