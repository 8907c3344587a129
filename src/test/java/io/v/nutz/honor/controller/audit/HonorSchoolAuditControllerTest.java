/*
 * Runs the shared review scenario at the school level and then reads the honor table. Only the
 * passed application may be recorded there, with its union, unit and honour type ids. A refused
 * member review must record nothing.
 */
package io.v.nutz.honor.controller.audit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.v.nutz.AppClient;
import io.v.nutz.SysData;

import java.sql.ResultSet;

import org.junit.jupiter.api.Test;

class HonorSchoolAuditControllerTest {

    @Test
    void aPassedHonourGoesIntoTheHonourRecords() throws Exception {
        // Clears rows left by earlier runs so the query below sees only this run's record.
        AppClient.sql("DELETE FROM honor WHERE userName IN ('张老师', '李老师', '王老师') AND unitName = '计算机学院'");
        HonorUnitAuditControllerTest.review("school", "hsc", 1800, 1900, 1850);
        try (ResultSet rs = AppClient.db().createStatement().executeQuery("SELECT userName, unionId, unitId, honorType FROM honor WHERE unitName = '计算机学院'")) {
            assertTrue(rs.next());
            assertEquals("张老师", rs.getString(1));
            assertEquals("hou1", rs.getString(2));
            assertEquals("hon1", rs.getString(3));
            assertEquals("hbt1", rs.getString(4));
            assertTrue(!rs.next(), "only the passed application is recorded");
        }
    }

    @Test
    void aMemberMayNotReview() throws Exception {
        HonorUnitAuditControllerTest.refused("school", "hsc9", 1800);
        // The refused review leaves no honour row for that teacher.
        assertEquals(null, SysData.one("SELECT id FROM honor WHERE userName = '王老师' AND unitName = '计算机学院'"));
    }
}
