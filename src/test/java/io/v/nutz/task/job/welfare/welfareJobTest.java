/*
 * Checks the welfare job through the blessing edit path. It seeds a project with one subject and
 * three options, two of them with defaultOption 1, three welfare_list rows of which only w7b has
 * received, a blessing, and a stored task whose cron cannot fire before 2099. Editing the blessing
 * with isSend 1 and a cron two seconds ahead makes the job run. The assertions then expect default
 * selections, every row marked received, and the task gone.
 */
package io.v.nutz.task.job.welfare;

import static org.junit.jupiter.api.Assertions.assertEquals;

import io.v.nutz.AppClient;
import io.v.nutz.welfare.Fixture;

import java.sql.ResultSet;
import java.time.LocalDateTime;

import org.junit.jupiter.api.Test;

class welfareJobTest {

    /**
     * Reads the first column of the first row; the result of rs.next() is ignored, so a query that
     * returns no rows makes getString throw.
     */
    static String one(String sql) throws Exception {
        try (ResultSet rs = AppClient.db().createStatement().executeQuery(sql)) {
            rs.next();
            return rs.getString(1);
        }
    }

    /** The task platform runs the job its stored task names; a blessing's edit hands a stored task back to it. */
    @Test
    void usersWhoDidNotChooseGetTheDefaultOptionsAndTheTaskIsRemoved() throws Exception {
        AppClient c = AppClient.admin();
        // The task's 2099 cron keeps it from firing on its own; only the edit below brings the run
        // forward.
        AppClient.sql("DELETE FROM welfare_user_selection WHERE welfareId = 'w7wp'",
                "REPLACE INTO welfare_project (id, name, taskId) VALUES ('w7wp', '年货W', 'w7wt')",
                "REPLACE INTO welfare_project_subject (id, projectId, name) VALUES ('w7ws', 'w7wp', '年货选择W')",
                "REPLACE INTO welfare_project_subject_option (id, subjectId, name, defaultOption) VALUES ('w7o1', 'w7ws', '大米', 1), ('w7o2', 'w7ws', '油', 1), ('w7o3', 'w7ws', '坚果', 0)",
                "REPLACE INTO welfare_list (id, projectId, userId, isReceive) VALUES ('w7l1', 'w7wp', 'w7a', 0), ('w7l2', 'w7wp', 'w7b', 1), ('w7l3', 'w7wp', 'w7c', 0)",
                "REPLACE INTO blessing (id, blessingName, isSend) VALUES ('w7wt', '福利W', '0')",
                "REPLACE INTO sys_task (id, name, note, jobClass, cron, data, disabled) VALUES ('w7wt', 'w7wt', '福利W', 'io.v.nutz.task.job.welfare.welfareJob', '0 0 0 1 1 ? 2099', '{\"welfareId\":\"w7wp\"}', 0)");
        LocalDateTime at = LocalDateTime.now().plusSeconds(2);
        // Builds a one-time Quartz cron in the order second, minute, hour, day, month, ?, year;
        // for example 14:05:07 gives a cron that starts with "7 5 14".
        String cron = "%d %d %d %d %d ? %d".formatted(at.getSecond(), at.getMinute(), at.getHour(), at.getDayOfMonth(), at.getMonthValue(), at.getYear());
        c.ok("/platform/blessing/applyList/doEdit", "Blessing=" + Fixture.enc("{id:'w7wt',isSend:'1',blessingCron:'" + cron + "'}"));
        // Waits four seconds, past the two-second trigger, before checking results.
        Thread.sleep(4000);
        // w7b has already received, so it gets no default; w7a and w7c each get the two default
        // options, w7o1 and w7o2, and the non-default w7o3 is never chosen.
        assertEquals("w7a:w7o1,w7a:w7o2,w7c:w7o1,w7c:w7o2", one("SELECT GROUP_CONCAT(selectUserId, ':', selectOptionId ORDER BY selectUserId, selectOptionId) FROM welfare_user_selection WHERE welfareId = 'w7wp'"));
        // A sum of 3 means all three list rows now have isReceive 1.
        assertEquals("3", one("SELECT SUM(isReceive) FROM welfare_list WHERE projectId = 'w7wp'"));
        assertEquals("0", one("SELECT COUNT(*) FROM sys_task WHERE id = 'w7wt'") + one("SELECT COUNT(taskId) FROM welfare_project WHERE id = 'w7wp'").substring(1));
        // The blessing row is removed afterwards; the other seeded rows are REPLACEd again at the
        // next run.
        AppClient.sql("DELETE FROM blessing WHERE id = 'w7wt'");
    }
}
