package io.v.nutz.activity.services;

/** 活动模块的审核流程：场所类型（activity_type）对应的审核模块及其状态（audit_state） */
public interface ActivityCommonService {

    /** 场所（activity_site_info）所属类型的审核模块名 */
    String findModuleNameByActivityId(String siteId);

    /** 审核模块的起始状态码，模块没有状态时为 null */
    Integer findStartStateCodeByModuleName(String moduleName);
}
