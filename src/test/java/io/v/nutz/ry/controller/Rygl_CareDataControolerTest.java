/*
 * Checks a user's honour time line, which merges the user's personal honours with the group
 * honours of the user's unit and union, filtered by type and date range and ordered by date.
 */
package io.v.nutz.ry.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;

import io.v.nutz.AppClient;

import java.sql.Connection;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class Rygl_CareDataControolerTest {

    static final String U = "/platfotm/ry/ryyear/";

    @Test
    void timeLineFiltersByTypeAndTimeAndOrders() throws Exception {
        AppClient c = AppClient.admin();
        try (Connection db = AppClient.db()) {
            // tl3 lies after the usual range end, and tl4 belongs to the other user, tlm.
            db.createStatement().execute("REPLACE INTO ry_rygl_gr (id, userid, jtlx, sqsj) VALUES"
                    + " ('tl1', 'sysadmin', '1', '1980-03-01'), ('tl2', 'sysadmin', '2', '1981-05-02'), ('tl3', 'sysadmin', '2', '1982-01-01'), ('tl4', 'tlm', '1', '1980-06-01')");
            // another person's time line: their own honours and the groups of their unit and union
            db.createStatement().execute("REPLACE INTO sys_user (id, loginname, username, unitid, unionid, disabled) VALUES ('tlm', 'tlm', '时间轴', 'tlu', 'tlg', 0)");
            db.createStatement().execute("REPLACE INTO ry_rygl_jt (id, jtlx, jtbmdw, jtbmgh, sqsj) VALUES"
                    + " ('tl5', '1', 'tlu', NULL, '1981-01-01'), ('tl6', '2', NULL, 'tlg', '1981-02-01'), ('tl7', '2', NULL, 'tlx', '1981-03-01')");
        }
        assertEquals(200, c.get(U).statusCode());
        String range = "&startTime=1980-01-01&endTime=1981-12-31";
        // desc=false lists the oldest first, and tl3 is left out by the end date.
        assertEquals(List.of("tl1", "tl2"), ids(c.ok(U + "timeLine", "userid=sysadmin&desc=false" + range)));
        // Without desc the newest comes first.
        assertEquals(List.of("tl2", "tl1"), ids(c.ok(U + "timeLine", "userid=sysadmin&type=all" + range)));
        // For tlm the line holds the own honour tl4, tl5 of unit tlu and tl6 of union tlg, while
        // tl7, of another union, is left out.
        assertEquals(List.of("tl4", "tl5", "tl6"), ids(c.ok(U + "timeLine", "userid=tlm&desc=false" + range)));
        // type=grjj over a range reaching into 1982 keeps only the type-2 honours tl3 and tl2, the
        // newest first, and leaves out tl1 of type 1.
        assertEquals(List.of("tl3", "tl2"), ids(c.ok(U + "timeLine", "userid=sysadmin&type=grjj&startTime=1980-01-01&endTime=1982-12-31")));
    }

    /**
     * Takes the id of each row map, in the order of the reply.
     */
    static List<Object> ids(Object rows) {
        return ((List<Map>) rows).stream().map(r -> r.get("id")).toList();
    }
}
