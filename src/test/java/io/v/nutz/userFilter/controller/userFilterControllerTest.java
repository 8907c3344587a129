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

import org.junit.jupiter.api.Test;

class userFilterControllerTest {

    static String cnd(String method, String... fieldOpValue) {
        StringBuilder s = new StringBuilder("{\"method\":\"" + method + "\",\"conditions\":[");
        for (int i = 0; i < fieldOpValue.length; i += 3) {
            s.append(i > 0 ? "," : "").append("{\"field\":\"%s\",\"operational\":\"%s\",\"value\":\"%s\"}".formatted(fieldOpValue[i], fieldOpValue[i + 1], fieldOpValue[i + 2]));
        }
        return "cnd=" + URLEncoder.encode(s + "]}", StandardCharsets.UTF_8);
    }

    @Test
    void findsUsersByAllOrAnyCondition() throws Exception {
        AppClient c = AppClient.admin();
        String unit = uid(), man = SysData.user("f" + unit, unit, "", "男", "在职"), woman = SysData.user("g" + unit, unit, "", "女", "在职");
        String and = js(c.ok("/platform/userFilter/findUserByCnd", cnd("AND", "u.unitid", "EQ", unit, "u.sex", "EQ", "男")));
        assertTrue(and.contains(man) && !and.contains(woman), and);
        String or = js(c.ok("/platform/userFilter/findUserByCnd", cnd("OR", "u.loginname", "EQ", man, "u.loginname", "EQ", woman)));
        assertTrue(or.contains(man) && or.contains(woman), or);
        // without a page number the whole list, with one a page of it
        assertTrue(c.ok("/platform/userFilter/findUserByCnd", cnd("OR", "u.loginname", "EQ", man, "u.loginname", "EQ", woman)) instanceof java.util.List);
        Object page = c.ok("/platform/userFilter/findUserByCnd", cnd("OR", "u.loginname", "EQ", man, "u.loginname", "EQ", woman) + "&pageNumber=1&pageSize=1");
        assertEquals(1, ((java.util.List<?>) ((java.util.Map<?, ?>) page).get("list")).size(), js(page));
        assertFalse(js(c.ok("/platform/userFilter/findUserByCnd", cnd("AND", "u.unitid", "NEQ", unit))).contains(man));
    }

    @Test
    void refusesIncompleteOrMalformedConditions() throws Exception {
        AppClient c = AppClient.admin();
        assertEquals("请把数据填完整再查询", c.call("/platform/userFilter/findUserByCnd", cnd("AND", "", "EQ", "男")).getString("msg"));
        assertEquals("请选择查询条件", c.call("/platform/userFilter/findUserByCnd", cnd("AND", "u.sex", "EQ", "")).getString("msg"));
        assertEquals("参数错误", c.call("/platform/userFilter/findUserByCnd", "cnd=%7Bbad").getString("msg"));
    }
}
