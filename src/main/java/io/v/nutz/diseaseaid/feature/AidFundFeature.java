/*
 * Holds the filter of the aid fund member audit list. Each set field of PageParam adds one
 * equality condition to a CndPlus.
 */
package io.v.nutz.diseaseaid.feature;

import io.v.nutz.dao.CndPlus;

import lombok.Data;

/**
 * @Description: 互助基金会员审核的查询条件
 */
public class AidFundFeature {

    public static class Condition {

        /** 审核名单的筛选项，空的不参与 */
        @Data
        public static class PageParam {
            private String unionId;
            private String unitId;
            private Boolean isJoin;
            private Integer stateId;

            /**
             * The prefixes u and afmar must be aliases in the SQL that takes this condition. For
             * example, with only stateId 2 set, just afmar.stateId = 2 is added.
             */
            public void participate(CndPlus cnd) {
                cnd.andExcludeEmpty("u.unionid", "=", unionId);
                cnd.andExcludeEmpty("u.unitid", "=", unitId);
                cnd.andExcludeEmpty("afmar.isJoin", "=", isJoin);
                cnd.andExcludeEmpty("afmar.stateId", "=", stateId);
            }
        }
    }
}
