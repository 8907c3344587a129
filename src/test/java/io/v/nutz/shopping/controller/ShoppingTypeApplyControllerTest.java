/*
 * Exercises the shopping-type controller with an admin client. Items are submitted as URL-encoded
 * JSON, filtered in pageData by year and repeated typeName parameters, switched off with
 * isEnableChange, edited by a submit that carries only the id and one field, and deleted. A second
 * test seeds a fixed row and expects a plain member's delete, switch and submit calls to end on
 * the 500 page while the row stays as seeded.
 */
package io.v.nutz.shopping.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;

import io.v.nutz.AppClient;
import io.v.nutz.Forms;
import io.v.nutz.SysData;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.nutz.lang.util.NutMap;

class ShoppingTypeApplyControllerTest {

    static final String U = "/platform/shoppingType/apply/";

    /**
     * Wraps JSON under the form field shoppingType and URL-encodes it, so the braces, quotes and
     * Chinese text survive the form body.
     */
    static String item(String json) {
        return "shoppingType=" + URLEncoder.encode(json, StandardCharsets.UTF_8);
    }

    @Test
    void itemsAreAddedFilteredSwitchedAndDeleted() throws Exception {
        AppClient c = AppClient.admin();
        // Taking nanoTime modulo 1679616, which is 36 to the fourth power, keeps the base-36
        // suffix to at most four characters; for example 1679615 becomes "zzzz". The suffix keeps
        // this run's type names apart from rows left by earlier runs.
        String t = Long.toString(System.nanoTime() % 1679616, 36); // this run's type names
        assertEquals(200, c.get(U).statusCode());
        assertEquals(200, c.get("/mobile/shoppingType/apply").statusCode());
        c.ok(U + "submit", item("{year:1990,shoppingName:'毛巾',typeName:'日用" + t + "',isEnable:true}"));
        c.ok(U + "submit", item("{year:1990,shoppingName:'茶叶',typeName:'食品" + t + "',isEnable:true}"));
        c.ok(U + "submit", item("{year:1991,shoppingName:'雨伞',typeName:'日用" + t + "',isEnable:true}"));
        // With year=1990 and both type names, the filter matches the towel and tea rows; the
        // umbrella row is excluded by its year 1991, which leaves 2 rows.
        List<Map> rows = (List<Map>) ((Map) c.ok(U + "pageData", "year=1990&typeName=日用" + t + "&typeName=食品" + t)).get("list");
        assertEquals(2, rows.size());
        String towel = rows.stream().filter(r -> r.get("shoppingName").equals("毛巾")).findFirst().get().get("id").toString();
        c.ok(U + "isEnableChange", "isEnable=false&id=" + towel);
        // This submit carries only the id and a new name; the check below shows that isEnable
        // stays false and year stays 1990, so fields that are not sent keep their values.
        c.ok(U + "submit", item("{id:'" + towel + "',shoppingName:'浴巾'}"));
        List<Map> daily = (List<Map>) c.ok(U + "getShoppingType", "typeName=日用" + t);
        NutMap edited = NutMap.WRAP(daily.stream().filter(r -> r.get("id").equals(towel)).findFirst().get());
        assertEquals(List.of("浴巾", false, 1990), List.of(edited.getString("shoppingName"), edited.getBoolean("isEnable"), edited.getInt("year")));
        // Deletes every row of this run's daily type, including the 1991 umbrella, so the next
        // lookup finds none. The food row is not removed.
        for (Map r : daily) {
            c.ok(U + "doDelete", "id=" + r.get("id"));
        }
        assertEquals(0, ((List) c.ok(U + "getShoppingType", "typeName=日用" + t)).size());
    }

    @Test
    void aPlainMemberMayNotChangeItems() throws Exception {
        // Uses a fixed id so the member test does not depend on the admin test.
        AppClient.sql("REPLACE INTO shopping_type (id, year, shoppingName, typeName, isEnable) VALUES ('w7s1', 1990, '毛巾', '日用W', 1)");
        AppClient m = Forms.member("w7m", "普通会员W", "71");
        for (String call : List.of("doDelete?id=w7s1", "isEnableChange?isEnable=false&id=w7s1", "submit?" + item("{id:'w7s1',shoppingName:'浴巾'}"))) {
            // A refused call is redirected, and the final path is compared; the call string is
            // passed as the failure message.
            assertEquals("/platform/home/500", m.post(U + call, "").uri().getPath(), call);
        }
        // CONCAT joins name and isEnable, so "毛巾 1" shows that neither the rename nor the switch
        // took effect.
        assertEquals("毛巾 1", SysData.one("SELECT CONCAT(shoppingName, ' ', isEnable) FROM shopping_type WHERE id = 'w7s1'"));
    }
}
