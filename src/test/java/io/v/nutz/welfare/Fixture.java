package io.v.nutz.welfare;

import io.v.nutz.AppClient;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import java.util.List;
import java.util.Map;

/** Data of the welfare and aid tests: two unions with a unit each, three people in them. */
public class Fixture {

    /**
     * REPLACE INTO overwrites rows whose key already exists, so repeated calls never fail on
     * duplicate keys: unions 71 and 72, one unit in each, and three users, the third being neither
     * member nor aidFundMember.
     */
    public static void people() throws Exception {
        AppClient.sql("REPLACE INTO sys_union (id, unionname) VALUES ('71', '机关工会W'), ('72', '教学工会W')",
                "REPLACE INTO sys_unit (id, name, unionid) VALUES ('w7u1', '办公室W', '71'), ('w7u2', '数学系W', '72')",
                "REPLACE INTO sys_user (id, loginname, username, disabled, member, aidFundMember, unionid, unitid, sex, mobile, birthday) VALUES"
                        + " ('w7a', 'w7a', '张三W', 0, 1, 1, '71', 'w7u1', '男', '13800000001', '1970-01-02'),"
                        + " ('w7b', 'w7b', '李四W', 0, 1, 1, '72', 'w7u2', '女', '13800000002', '1980-05-06'),"
                        + " ('w7c', 'w7c', '王五W', 0, 0, 0, '72', 'w7u2', '男', '13800000003', '1990-03-04')");
    }

    /**
     * Encodes a value as UTF-8 for a form body, which the non-ASCII names need.
     */
    public static String enc(String value) {
        return URLEncoder.encode(value, StandardCharsets.UTF_8);
    }

    /**
     * The page must be a map with a list entry; the cast fails otherwise.
     */
    public static List<Map> list(Object page) {
        return (List<Map>) ((Map) page).get("list");
    }

    /**
     * Takes one key from each row in order, giving null where a row lacks it; Stream.toList
     * returns an unmodifiable list.
     */
    public static List<Object> col(List<Map> rows, String key) {
        return rows.stream().map(r -> r.get(key)).toList();
    }
}
