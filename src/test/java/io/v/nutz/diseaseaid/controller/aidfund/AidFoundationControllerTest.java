/*
 * Tests aid-fund membership requests. The first test seeds four join or quit records in states
 * 3020 and 3030, lists the reviewable ones for union 72, refuses one and approves two in a batch.
 * It reads membership through members() after each step, lists records by year and exports the
 * year's members to a spreadsheet. The second test checks that a plain member's review calls are
 * redirected and change neither the record nor the membership.
 */
package io.v.nutz.diseaseaid.controller.aidfund;

import static io.v.nutz.welfare.Fixture.col;
import static io.v.nutz.welfare.Fixture.list;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.v.nutz.AppClient;
import io.v.nutz.Forms;
import io.v.nutz.SysData;
import io.v.nutz.welfare.Fixture;

import java.net.URI;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.Test;

class AidFoundationControllerTest {

    static final String U = "/platform/aidfund/foundation/";

    /**
     * LIKE 'w7_' matches w7 followed by exactly one character, and ORDER BY id makes the list
     * order fixed.
     */
    static List<String> members() throws Exception {
        List<String> ids = new ArrayList<>();
        try (ResultSet rs = AppClient.db().createStatement().executeQuery("SELECT id FROM sys_user WHERE id LIKE 'w7_' AND aidFundMember = 1 ORDER BY id")) {
            while (rs.next()) {
                ids.add(rs.getString(1));
            }
        }
        return ids;
    }

    @Test
    void joinAndQuitRequestsAreReviewedAndExported() throws Exception {
        AppClient c = AppClient.admin();
        Fixture.people();
        // The DELETE first clears this test's ids so the INSERT cannot collide with an earlier
        // run's rows.
        AppClient.sql("DELETE FROM aid_fund_member_audit_record WHERE id LIKE 'w7f%'",
                "INSERT INTO aid_fund_member_audit_record (id, userId, isJoin, source, stateId, applyTime) VALUES"
                        + " ('w7f1', 'w7c', 1, 1, 3020, '1998-11-01'), ('w7f2', 'w7b', 0, 1, 3020, '1998-11-02'), ('w7f3', 'w7a', 1, 2, 3020, '1998-11-03'), ('w7f4', 'w7b', 1, 1, 3030, '1999-11-04')");
        assertEquals(200, c.get(U).statusCode());
        // Searching afmar.id for w7f limits each list to this test's records.
        String mine = "pageSize=50&searchName=afmar.id&searchKeyword=w7f";
        // Only w7f1 and w7f2 are listed for review; w7f3 (source 2) and w7f4 (state 3030) are not.
        assertEquals(List.of("w7f1", "w7f2"), col(list(c.ok(U + "pageData", mine + "&isAudit=true&unionId=72")), "id"));
        c.ok(U + "doReview", "id=w7f1&pass=false&auditOpinion=no");
        assertEquals(List.of("w7a", "w7b"), members()); // a refused join changes nothing
        // Approving w7f3 (w7a joins) and w7f2 (w7b quits) leaves w7a as the only member.
        c.ok(U + "doSubmits", "id=w7f3&id=w7f2&auditOpinion=ok&auditSign=s");
        assertEquals(List.of("w7a"), members());
        // The three 1998 records: w7f1 refused, and w7f2 and w7f3 approved.
        assertEquals(List.of("不通过", "通过", "通过"), col(list(c.ok(U + "pageData", mine + "&applyYear=1998")), "stateName"));
        assertEquals(List.of("w7f4"), col(list(c.ok(U + "pageData", mine + "&applyYear=1999")), "id"));

        byte[] xlsx = c.http.send(HttpRequest.newBuilder(URI.create(AppClient.APP + U + "exportMember?applyYear=1998")).build(), HttpResponse.BodyHandlers.ofByteArray()).body();
        List<String> names = new ArrayList<>();
        // Reads the second column of each row on the first sheet, which holds the member names.
        for (Row row : new XSSFWorkbook(new java.io.ByteArrayInputStream(xlsx)).getSheetAt(0)) {
            names.add(new DataFormatter().formatCellValue(row.getCell(1)));
        }
        assertTrue(names.containsAll(List.of("张三W", "李四W", "王五W")), names.toString());
    }

    @Test
    void aPlainMemberMayNotReview() throws Exception {
        Fixture.people();
        AppClient.sql("REPLACE INTO aid_fund_member_audit_record (id, userId, isJoin, source, stateId, applyTime) VALUES ('w7f9', 'w7c', 1, 1, 3020, '1996-11-09')");
        // Makes a client for a member with no review rights.
        AppClient m = Forms.member("w7m", "普通会员W", "71");
        assertEquals("/platform/home/500", m.post(U + "doReview", "id=w7f9&pass=true").uri().getPath());
        assertEquals("/platform/home/500", m.post(U + "doSubmits", "id=w7f9").uri().getPath());
        // stateId stays 3020 and w7c is still not a member.
        assertEquals(List.of("3020", "0"), List.of(SysData.one("SELECT stateId FROM aid_fund_member_audit_record WHERE id = 'w7f9'"),
                SysData.one("SELECT aidFundMember FROM sys_user WHERE id = 'w7c'")));
    }
}
