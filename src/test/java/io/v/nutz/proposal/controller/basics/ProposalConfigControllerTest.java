/*
 * Checks the proposal configuration screen, and holds query, which several tests use to read one
 * value. A configuration is added and then edited with a seconder number, reply days, a
 * creator-reminder time and the allowed submit manners. The test then checks the stored values,
 * the dictionary flags and the reminder task scheduled from them, and waits in the program's log
 * for that task to run. A last edit without a reminder time must remove the task.
 */
package io.v.nutz.proposal.controller.basics;

import static io.v.nutz.proposal.controller.basics.ProposalTypeControllerTest.form;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.v.nutz.AppClient;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.ResultSet;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

public class ProposalConfigControllerTest {

    static final String P = "/platform/proposal/basics/config/";

    /**
     * Returns the first column of the first row as text, or null when no row is found; any later
     * rows are ignored.
     */
    public static String query(String sql) throws Exception {
        try (ResultSet rs = AppClient.db().createStatement().executeQuery(sql)) {
            return rs.next() ? rs.getString(1) : null;
        }
    }

    @Test
    void configureMannersAndTheCreatorReminder() throws Exception {
        // All configurations are deleted first, so findOne returns the one added here; the meeting
        // pcm1 holds the two proposals, and the reminder must carry it in its data.
        AppClient.sql("DELETE FROM proposal_config",
                "REPLACE INTO sys_dict (id, parentId, name, code, location, disabled) VALUES ('pm', '', '提交方式', 'proposal_manner', 90, 0),"
                        + " ('pm1', 'pm', '网上提交', 'W01', 1, 0), ('pm2', 'pm', '纸质提交', 'W02', 2, 0)",
                "REPLACE INTO jdh_jdhxx (id, jdhallname, jdhkqsj, jdhkqzt) VALUES ('pcm1', '第九届第一次教代会', '2099-01-01', 1)",
                "REPLACE INTO proposal_info (id, proposalName, createUser, stateCode, teacherMeetingId, mannerCode) VALUES"
                        + " ('pci1', '加装电梯', 'sysadmin', 200, 'pcm1', 'W01'), ('pci2', '增设车位', 'sysadmin', 200, 'pcm1', 'W01')",
                "REPLACE INTO proposal_seconded (id, proposalId, isAgree) VALUES ('pcs1', 'pci1', 1)");
        AppClient c = AppClient.admin();
        c.ok(P + "doAdd", form("data", "{seconderNum:2}"));
        // findOne takes no id, so the id of the one configuration is read back from it for the
        // edit.
        String id = (String) ((Map<?, ?>) c.ok(P + "findOne", "")).get("id");
        // The reminder is set four seconds ahead and cut to whole seconds, because the cron has no
        // sub-second field and the task must fire while the test waits.
        LocalDateTime at = LocalDateTime.now().plusSeconds(4).withNano(0);
        // mannerList=pm2 leaves only the second manner enabled, so the dictionary then reads W01
        // disabled (0:) and W02 enabled (1:).
        c.ok(P + "doEdit", form("data", "{id:'" + id + "',seconderNum:3,remindProposalCreatorDate:'"
                + at.format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")) + "',masterUnitConfig:{replyDays:15}}") + "&mannerList=pm2");

        Map<?, ?> config = (Map<?, ?>) c.ok(P + "findOne", "");
        assertEquals(3, config.get("seconderNum"));
        assertEquals(15, ((Map<?, ?>) config.get("masterUnitConfig")).get("replyDays"));
        List<?> manners = (List<?>) c.ok(P + "getDictByCode", "code=proposal_manner");
        assertEquals(List.of("0:W01", "1:W02").toString(), manners.stream().map(m -> (Boolean.TRUE.equals(((Map<?, ?>) m).get("disabled")) ? "0:" : "1:")
                + ((Map<?, ?>) m).get("code")).collect(Collectors.toList()).toString());
        // The cron fields run seconds, minutes, hours, day, month, ? for the weekday, and then the
        // year.
        assertEquals(at.format(DateTimeFormatter.ofPattern("ss mm HH dd MM ? yyyy")), query("SELECT cron FROM sys_task WHERE name = '提案人提醒'"));
        assertTrue(query("SELECT data FROM sys_task WHERE name = '提案人提醒'").contains("pcm1"));

        Path log = Path.of("target/test-program.log");
        // Polls the log up to 20 times, 500 ms apart, giving the task about ten seconds to fire
        // after its time.
        for (int i = 0; i < 20 && !Files.readString(log).contains("提案人提醒 ran for meeting pcm1"); i++) {
            Thread.sleep(500);
        }
        assertTrue(Files.readString(log).contains("提案人提醒 ran for meeting pcm1"), "the reminder task did not run");

        // An edit without remindProposalCreatorDate removes the reminder task, and mannerList=pm1
        // enables the first manner again.
        c.ok(P + "doEdit", form("data", "{id:'" + id + "',seconderNum:3}") + "&mannerList=pm1");
        assertEquals(null, query("SELECT id FROM sys_task WHERE name = '提案人提醒'"));
        assertTrue(c.get("/platform/proposal/basics/config").body().contains(P + "findOne"));
    }
}
