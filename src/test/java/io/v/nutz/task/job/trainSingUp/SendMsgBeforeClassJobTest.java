/*
 * Checks the scheduled before-class reminder job. It creates two members and four course sign-ups,
 * shortens the stored task's cron, restarts the application and waits, then restores the cron in a
 * finally block. It reads the collected messages over HTTP and expects exactly one reminder text
 * for tr_j1 and none for tr_j2. trJ1 differs from trJ2 only in its last column, from trJ3 in its
 * date, and from trJ4 in its activity.
 */
package io.v.nutz.task.job.trainSingUp;

import static org.junit.jupiter.api.Assertions.assertEquals;

import io.v.nutz.AppClient;
import io.v.nutz.Forms;

import java.time.LocalDate;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.nutz.json.Json;
import org.nutz.lang.util.NutMap;

class SendMsgBeforeClassJobTest {

    /** The messages the WeChat Work stand-in holds for a login name. */
    static List<String> sentTo(String loginname) throws Exception {
        // The message endpoint listens 1000 above CAS_PORT; with the default 8081 that is port
        // 9081.
        int port = Integer.parseInt(System.getenv().getOrDefault("CAS_PORT", "8081")) + 1000;
        // Matches the login name with its JSON quotes, so a name that merely contains it does not
        // count, and distinct makes a reminder sent on more than one run count once.
        return Json.fromJsonAsList(NutMap.class, new AppClient().get("http://127.0.0.1:" + port + "/msg").body()).stream()
                .filter(m -> Json.toJson(m.get("users")).contains("\"" + loginname + "\"")).map(m -> m.getString("msg")).distinct().toList();
    }

    @Test
    void remindsWhoseEnabledCourseStartsToday() throws Exception {
        AppClient.start();
        // Both times are 14:00; only the date separates today's sign-ups from tomorrow's.
        String today = LocalDate.now() + " 14:00", tomorrow = LocalDate.now().plusDays(1) + " 14:00";
        Forms.member("tr_j1", "课前甲", "trJ");
        Forms.member("tr_j2", "课前乙", "trJ");
        AppClient.sql("DELETE FROM fellowship_user_course WHERE id LIKE 'trJ%'",
                "INSERT IGNORE INTO fellowship_activity VALUES ('trJA', 0), ('trJB', 1)",
                "INSERT IGNORE INTO fellowship_course VALUES ('trJC', '太极拳')",
                "INSERT INTO fellowship_user_course VALUES ('trJ1', 'tr_j1', 'trJC', 'trJA', '" + today + "', 1),"
                        + " ('trJ2', 'tr_j2', 'trJC', 'trJA', '" + today + "', 0), ('trJ3', 'tr_j2', 'trJC', 'trJA', '" + tomorrow + "', 1),"
                        + " ('trJ4', 'tr_j2', 'trJC', 'trJB', '" + today + "', 1)",
                // the seeded daily task, every two seconds from the next start on
                "UPDATE sys_task SET cron = '0/2 * * * * ?' WHERE id = 'trainSignUpSendMsgBeforeClass'");
        // The finally restores the daily cron and deletes the sign-ups even if the restart or the
        // wait fails, so a later run starts from the seeded schedule.
        try {
            AppClient.restart();
            // Five seconds gives the two-second cron at least two firings after the restart.
            Thread.sleep(5000);
        } finally {
            AppClient.sql("DELETE FROM fellowship_user_course WHERE id LIKE 'trJ%'",
                    "UPDATE sys_task SET cron = '0 0 7 * * ?' WHERE id = 'trainSignUpSendMsgBeforeClass'");
        }
        assertEquals(List.of("“课前甲”老师您好：您报名的“太极拳”即将在“" + today + "”开始了，请记得准时参加哦~祝您工作生活愉快！"), sentTo("tr_j1"));
        assertEquals(List.of(), sentTo("tr_j2"));
    }
}
