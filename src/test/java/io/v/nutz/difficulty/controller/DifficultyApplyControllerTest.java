/*
 * Posts two difficulty applications by w7a and reads both back straight from the table.
 */
package io.v.nutz.difficulty.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;

import io.v.nutz.AppClient;
import io.v.nutz.welfare.Fixture;

import java.sql.ResultSet;

import org.junit.jupiter.api.Test;

class DifficultyApplyControllerTest {

    @Test
    void anApplicationIsStored() throws Exception {
        AppClient c = AppClient.admin();
        // Removes w7a's earlier applications so that exactly two rows are read back.
        AppClient.sql("DELETE FROM difficulty_apply WHERE applyUser = 'w7a'");
        c.ok("/platform/difficulty/apply/doApply", "applyUser=w7a&applyMode=1&difficultyUser=w7b&remark=hospital&stateId=1");
        c.ok("/platform/difficulty/apply/doApply", "applyUser=w7a&applyMode=2&difficultyUser=w7a&remark=fire&stateId=1");
        // ORDER BY remark puts fire before hospital, which gives "w7afire,w7bhospital".
        try (ResultSet rs = AppClient.db().createStatement().executeQuery("SELECT GROUP_CONCAT(difficultyUser, remark ORDER BY remark) FROM difficulty_apply WHERE applyUser = 'w7a'")) {
            rs.next();
            assertEquals("w7afire,w7bhospital", rs.getString(1));
        }
    }
}
