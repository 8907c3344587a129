/*
 * Runs the proposal type screen through add, edit, search and delete as the admin. The file also
 * holds form, which turns JSON text into a URL-encoded form field.
 */
package io.v.nutz.proposal.controller.basics;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.v.nutz.AppClient;
import io.v.nutz.SysData;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

public class ProposalTypeControllerTest {

    static final String P = "/platform/proposal/basics/type/";

    static String form(String name, String json) {
        // The JSON is written in the loose style with unquoted keys and single quotes; encoding it
        // as UTF-8 keeps the Chinese names intact in the form body.
        return name + "=" + URLEncoder.encode(json, StandardCharsets.UTF_8);
    }

    @Test
    void addEditSearchDelete() throws Exception {
        AppClient c = AppClient.admin();
        String id = (String) ((Map<?, ?>) c.ok(P + "doAdd", form("proposalType", "{typeCode:'TT1',typeName:'测试甲'}"))).get("id");
        c.ok(P + "doAdd", form("proposalType", "{typeCode:'TT2',typeName:'测试乙'}"));
        // Only typeName is sent, so the search for the new name must still find the row with its
        // original code TT1.
        c.ok(P + "doEdit", form("proposalType", "{id:'" + id + "',typeName:'测试丙'}"));
        List<?> found = (List<?>) ((Map<?, ?>) c.ok(P + "pageData", "searchName=typeName&searchKeyword=测试丙")).get("list");
        // Exactly one row must match, and it must be the edited one.
        assertEquals(1, found.size());
        assertEquals("TT1", ((Map<?, ?>) found.get(0)).get("typeCode"));
        // a name that is no column is left out of the search
        assertEquals(SysData.one("SELECT COUNT(1) FROM proposal_type"), ((Map<?, ?>) c.ok(P + "pageData", "searchName=typeName)&searchKeyword=测试丙")).get("totalCount") + "");
        // doDelete answers with the number of rows it removed, here 1.
        assertEquals(1, c.ok(P + "doDelete", "id=" + id));
        // After the delete, the same search finds nothing.
        assertEquals(0, ((Map<?, ?>) c.ok(P + "pageData", "searchName=typeName&searchKeyword=测试丙")).get("totalCount"));
        assertTrue(c.get("/platform/proposal/basics/type").body().contains(P + "pageData"));
    }
}
