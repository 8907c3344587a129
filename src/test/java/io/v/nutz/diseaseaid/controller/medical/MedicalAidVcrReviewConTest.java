/*
 * Checks the two-step medical aid review as seen through the web endpoints. A helper seeds three
 * aid applications waiting for the vice chairman, and another reads back the state names shown on
 * a reviewer's list. The first test passes two applications in one batch and refuses the third,
 * then checks both reviewers' lists. The second test checks that only real column names search or
 * sort the list.
 */
package io.v.nutz.diseaseaid.controller.medical;

import static io.v.nutz.welfare.Fixture.col;
import static io.v.nutz.welfare.Fixture.enc;
import static io.v.nutz.welfare.Fixture.list;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.v.nutz.AppClient;
import io.v.nutz.welfare.Fixture;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/** The vice chairman reviews first (400 to 500 or 450), then the chairman (500 to 600 or 550). */
class MedicalAidVcrReviewConTest {

    /**
     * An image data URL, sent URL-encoded as the reviewer's signature with the batch pass.
     */
    static final String SIGN = "data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4nGP4//8/AAX+Av4N70a4AAAAAElFTkSuQmCC";

    /**
     * Seeds people, a disease type, a yearly total linked to w7m2, and three 1999 applications all
     * in state '400'; REPLACE lets reruns overwrite the same rows.
     */
    static void aids() throws Exception {
        Fixture.people();
        AppClient.sql("REPLACE INTO medicalaid_disease_type (id, typeCode, typeName) VALUES ('w7t1', 'W7T', '冠心病W')",
                "REPLACE INTO medicalaid_user_year (id, user_id, year, total) VALUES ('w7y1', 'w7b', 1999, 95000)",
                "REPLACE INTO medicalaid (id, user_id, user_name, type, year, disease_type_code, on_job, hospital_time, total_grant, state_id, apply_time, medicalaid_user_year_id) VALUES"
                        + " ('w7m1', 'w7a', '张三W', 1, 1999, 'W7T', 1, '1999-03-01,1999-03-10', 150, '400', '1999-03-15', NULL),"
                        + " ('w7m2', 'w7b', '李四W', 2, 1999, 'W7T', 0, '1999-04-01,1999-04-20', 5000, '400', '1999-04-25', 'w7y1'),"
                        + " ('w7m3', 'w7c', '王五W', 3, 1999, 'W7T', 1, NULL, 300, '400', '1999-06-01', NULL)");
    }

    /**
     * Sorts by id so the names come back in the order w7m1, w7m2, w7m3; the tests expect audit 3
     * to list waiting rows and audit 2 reviewed ones.
     */
    static List<Object> states(AppClient c, String who, String audit) throws Exception {
        List<Map> rows = list(c.ok("/platform/fw/medicalAid/" + who + "/review/pageData", "pageNumber=1&pageSize=20&year=1999&audit=" + audit));
        return col(rows.stream().sorted((a, b) -> a.get("id").toString().compareTo(b.get("id").toString())).toList(), "state_name");
    }

    @Test
    void viceChairmanReviewsOneAndABatch() throws Exception {
        AppClient c = AppClient.admin();
        aids();
        String u = "/platform/fw/medicalAid/vcr/review/";
        assertEquals(200, c.get(u).statusCode());
        assertEquals(3, states(c, "vcr", "3").size());
        // Passes w7m1 and w7m2 together with the signature; the refusal on the next line goes
        // through the single review and sends no signature.
        c.ok(u + "doBatchReview", "ids=w7m1&ids=w7m2&idea=" + enc("同意") + "&sign=" + enc(SIGN) + "&flag=true");
        c.ok(u + "doReview", "id=w7m3&idea=" + enc("材料不全") + "&flag=false");
        // In id order, the two passed applications now wait for the chairman and w7m3 shows the
        // vice chairman's refusal.
        assertEquals(List.of("待会长审批", "待会长审批", "副会长驳回"), states(c, "vcr", "2"));
        assertEquals(List.of(), states(c, "vcr", "3"));
        // The chairman's waiting list now holds exactly the two passed applications.
        assertEquals(2, states(c, "cr", "3").size());
    }

    @Test
    void onlyColumnNamesSearchAndSort() throws Exception {
        AppClient c = AppClient.admin();
        aids();
        String page = "/platform/fw/medicalAid/vcr/review/pageData?pageNumber=1&pageSize=50&year=1999&audit=1&";
        // A real column name filters the list to w7m2 alone.
        assertEquals(List.of("w7m2"), col(list(c.ok(page + "searchName=med.user_name&searchKeyword=" + enc("李四W"), "")), "id"));
        // "user name" and "apply time" are not column names, so the search and the sort are
        // dropped and all three seeded rows still come back.
        List<Object> all = col(list(c.ok(page + "searchName=user%20name&searchKeyword=x&pageOrderName=apply%20time&pageOrderBy=asc", "")), "id");
        assertTrue(all.containsAll(List.of("w7m1", "w7m2", "w7m3")), all.toString());
    }
}
