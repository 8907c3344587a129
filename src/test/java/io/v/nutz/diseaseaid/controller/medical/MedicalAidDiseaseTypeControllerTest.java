/*
 * Tests adding, renaming, searching and deleting disease types. Each type code and name carries a
 * per-run suffix, so the rows are filtered from findAll and by keyword without rows from other
 * runs.
 */
package io.v.nutz.diseaseaid.controller.medical;

import static io.v.nutz.welfare.Fixture.col;
import static io.v.nutz.welfare.Fixture.enc;
import static io.v.nutz.welfare.Fixture.list;
import static org.junit.jupiter.api.Assertions.assertEquals;

import io.v.nutz.AppClient;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class MedicalAidDiseaseTypeControllerTest {

    static final String U = "/platform/fw/medicalAid/disease/type/";

    @Test
    void typesAreAddedRenamedSearchedAndDeleted() throws Exception {
        AppClient c = AppClient.admin();
        // 1679616 is 36 to the fourth power, so the suffix has at most four base-36 digits after
        // W.
        String w = "W" + Long.toString(System.nanoTime() % 1679616, 36); // this run's codes and names
        assertEquals(200, c.get(U).statusCode());
        c.ok(U + "addAndModify", "data=" + enc("{typeCode:'" + w + "B',typeName:'肿瘤" + w + "'}"));
        c.ok(U + "addAndModify", "data=" + enc("{typeCode:'" + w + "A',typeName:'心脏病" + w + "'}"));
        List<Map> all = ((List<Map>) c.ok(U + "findAll", "")).stream().filter(r -> r.get("typeCode").toString().startsWith(w)).toList();
        // findAll returns A before B, even though B was added first.
        assertEquals(List.of(w + "A", w + "B"), col(all, "typeCode"));
        // Sending an existing id makes addAndModify rename that type instead of adding a new one.
        c.ok(U + "addAndModify", "data=" + enc("{id:'" + all.get(0).get("id") + "',typeCode:'" + w + "A',typeName:'冠心病" + w + "'}"));
        String search = "pageNumber=1&pageSize=10&searchName=typeName&searchKeyword=";
        // The keyword 心病 plus the suffix matches only the renamed 冠心病; 心脏病 is gone and 肿瘤 does not
        // contain it.
        assertEquals(List.of("冠心病" + w), col(list(c.ok(U + "pageData", search + enc("心病" + w))), "typeName"));
        for (Map r : all) {
            c.ok(U + "doDelete", "id=" + r.get("id"));
        }
        assertEquals(0, list(c.ok(U + "pageData", search + w)).size());
    }
}
