/*
 * Tests registering members for a clothing project and taking them off. Only projects with a
 * clothing value are offered. pageData lists members by isBuy, and doHandler registers the given
 * ids when isBuy is false and takes them off when it is true.
 */
package io.v.nutz.clothing.controller;

import static io.v.nutz.welfare.Fixture.col;
import static io.v.nutz.welfare.Fixture.list;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.v.nutz.AppClient;
import io.v.nutz.welfare.Fixture;

import java.time.Year;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class ClothingRegisterControllerTest {

    static final String U = "/platform/clothing/register/";

    @Test
    void membersAreRegisteredForAProjectAndTakenOff() throws Exception {
        AppClient c = AppClient.admin();
        Fixture.people();
        AppClient.sql("REPLACE INTO activity_basic_settings (id, code, name, clothing) VALUES ('w7s1', 'W7P1', '工装W', '西装'), ('w7s2', 'W7P2', '运动会W', NULL)");
        assertEquals(200, c.get(U).statusCode());
        List<Object> projects = col((List<Map>) c.ok(U + "getBuyClothesProject", ""), "code");
        // W7P2 has no clothing value, so it is left out of the list.
        assertTrue(projects.contains("W7P1") && !projects.contains("W7P2"), projects.toString());
        assertTrue(col((List<Map>) ((Map) c.ok(U + "getTreeUnionList", "")).get("childrens"), "unionname").contains("教学工会W"));

        int year = Year.now().getValue();
        // The query ends in isBuy=, and each use appends true or false.
        String query = "pageSize=50&projectId=W7P1&year=" + year + "&searchName=u.username&searchKeyword=W&isBuy=";
        assertTrue(col(list(c.ok(U + "pageData", query + "false")), "username").containsAll(List.of("张三W", "李四W")));
        c.ok(U + "doHandler", "ids=w7a&ids=w7b&projectId=W7P1&isBuy=false");
        // Both members are registered, but unionId 72 narrows the list to 李四W.
        assertEquals(List.of("李四W"), col(list(c.ok(U + "pageData", query + "true&unionId=72")), "username"));
        c.ok(U + "doHandler", "ids=w7b&projectId=W7P1&year=" + year + "&isBuy=true");
        assertEquals(List.of("张三W"), col(list(c.ok(U + "pageData", query + "true")), "username"));
        // A searchName that is not a plain column is answered with code 1.
        assertEquals(1, c.call(U + "pageData", query + "false&searchName=u.x;drop").getInt("code"));
        // Takes w7a off, so no registration for W7P1 remains.
        c.ok(U + "doHandler", "ids=w7a&projectId=W7P1&year=" + year + "&isBuy=true");
    }
}
