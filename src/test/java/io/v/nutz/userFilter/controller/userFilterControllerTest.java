/*
 * Checks the user-filter query action through an admin HTTP client, with each test adding its
 * users to a fresh unit so results can be checked by membership. cnd turns field, operator and
 * value triples into the URL-encoded JSON condition set that the action reads from its cnd
 * parameter. who adds one condition to a unit filter and reduces the rows it finds to the sorted
 * first letters of their login names, so each operator's result is a short string.
 */
package io.v.nutz.userFilter.controller;

import static io.v.nutz.SysData.js;
import static io.v.nutz.SysData.uid;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.v.nutz.AppClient;
import io.v.nutz.SysData;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

class userFilterControllerTest {

    /**
     * Reads the varargs three at a time, so the count must be a multiple of three or
     * fieldOpValue[i + 1] runs past the end; values go into the JSON unescaped. For example,
     * cnd("AND", "u.sex", "EQ", "男") gives "cnd=" followed by the encoded
     * {"method":"AND","conditions":[{"field":"u.sex","operational":"EQ","value":"男"}]}.
     */
    static String cnd(String method, String... fieldOpValue) {
        StringBuilder s = new StringBuilder("{\"method\":\"" + method + "\",\"conditions\":[");
        for (int i = 0; i < fieldOpValue.length; i += 3) {
            // The comma goes only before the second and later objects, which keeps the array valid
            // JSON.
            s.append(i > 0 ? "," : "").append("{\"field\":\"%s\",\"operational\":\"%s\",\"value\":\"%s\"}".formatted(fieldOpValue[i], fieldOpValue[i + 1], fieldOpValue[i + 2]));
        }
        return "cnd=" + URLEncoder.encode(s + "]}", StandardCharsets.UTF_8);
    }

    @Test
    void findsUsersByAllOrAnyCondition() throws Exception {
        AppClient c = AppClient.admin();
        String unit = uid(), man = SysData.user("f" + unit, unit, "", "男", "在职"), woman = SysData.user("g" + unit, unit, "", "女", "在职");
        // Both users share the unit, so only the sex condition of the AND keeps the woman out.
        String and = js(c.ok("/platform/userFilter/findUserByCnd", cnd("AND", "u.unitid", "EQ", unit, "u.sex", "EQ", "男")));
        assertTrue(and.contains(man) && !and.contains(woman), and);
        String or = js(c.ok("/platform/userFilter/findUserByCnd", cnd("OR", "u.loginname", "EQ", man, "u.loginname", "EQ", woman)));
        assertTrue(or.contains(man) && or.contains(woman), or);
        // without a page number the whole list, with one a page of it
        assertTrue(c.ok("/platform/userFilter/findUserByCnd", cnd("OR", "u.loginname", "EQ", man, "u.loginname", "EQ", woman)) instanceof java.util.List);
        // A page number makes the answer a map whose list holds one page, here one row because
        // pageSize is 1.
        Object page = c.ok("/platform/userFilter/findUserByCnd", cnd("OR", "u.loginname", "EQ", man, "u.loginname", "EQ", woman) + "&pageNumber=1&pageSize=1");
        assertEquals(1, ((java.util.List<?>) ((java.util.Map<?, ?>) page).get("list")).size(), js(page));
        assertFalse(js(c.ok("/platform/userFilter/findUserByCnd", cnd("AND", "u.unitid", "NEQ", unit))).contains(man));
    }

    /** The first letters of the login names of a unit's users that one more condition finds. */
    static String who(AppClient c, String unit, String field, String op, String value) throws Exception {
        // The unit condition comes first so users of other units never reach the letter string.
        List<Map> rows = (List<Map>) c.ok("/platform/userFilter/findUserByCnd", cnd("AND", "u.unitid", "EQ", unit, field, op, value));
        // Sorting makes the result independent of row order: finding b and then a still gives
        // "ab".
        return rows.stream().map(r -> r.get("loginname").toString().substring(0, 1)).sorted().collect(Collectors.joining());
    }

    @Test
    void eachOfferedOperatorFindsItsUsers() throws Exception {
        AppClient c = AppClient.admin();
        // The users' login names start with a, b and d. d's name also ends in "d", so only d
        // matches unit + "d", and ab is the comma-joined pair that IN and BETWEEN take.
        String unit = uid(), a = SysData.user("a" + unit, unit, "", "男", "在职"), b = SysData.user("b" + unit, unit, "", "女", "在职"), l = "u.loginname", ab = a + "," + b;
        SysData.user("d" + unit + "d", unit, "", "男", "在职");
        // Disabling b alone gives IS and NOT_IS on u.disabled two different answers.
        AppClient.sql("UPDATE sys_user SET disabled = 1 WHERE id = '" + b + "'");
        // Pairs in order: IN → ab, NOT_IN → d, LEFT_LIKE "b" → b, RIGHT_LIKE unit+"d" → d, BETWEEN
        // → ab, NOT_BETWEEN → d, disabled IS true → b, NOT_IS true → a and d.
        assertEquals(List.of("ab", "d", "b", "d", "ab", "d", "b", "ad"), List.of(who(c, unit, l, "IN", ab), who(c, unit, l, "NOT_IN", ab),
                who(c, unit, l, "LEFT_LIKE", "b"), who(c, unit, l, "RIGHT_LIKE", unit + "d"), who(c, unit, l, "BETWEEN", ab), who(c, unit, l, "NOT_BETWEEN", ab),
                who(c, unit, "u.disabled", "IS", "true"), who(c, unit, "u.disabled", "NOT_IS", "true")));
    }

    @Test
    void refusesIncompleteOrMalformedConditions() throws Exception {
        AppClient c = AppClient.admin();
        // call returns the whole answer so msg can be read: an empty field, an empty value and
        // JSON that does not parse each get their own message.
        assertEquals("请把数据填完整再查询", c.call("/platform/userFilter/findUserByCnd", cnd("AND", "", "EQ", "男")).getString("msg"));
        assertEquals("请选择查询条件", c.call("/platform/userFilter/findUserByCnd", cnd("AND", "u.sex", "EQ", "")).getString("msg"));
        assertEquals("参数错误", c.call("/platform/userFilter/findUserByCnd", "cnd=%7Bbad").getString("msg"));
    }
}
