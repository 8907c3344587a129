/*
 * Keeps the activity module's union table in step with system unions. When a data-change event
 * names the Sys_union class, the matching ActivityBasicUnion row is inserted, refreshed or cleared
 * by the same id.
 */
package io.v.nutz.activity.listener;

import cn.hutool.core.bean.BeanUtil;

import io.v.nutz.activity.models.ActivityBasicUnion;
import io.v.nutz.base.event.SysCommonDataChange;
import io.v.nutz.base.event.SysCommonDataChangeType;
import io.v.nutz.sys.models.Sys_union;

import org.nutz.dao.Cnd;
import org.nutz.dao.Dao;
import org.nutz.ioc.loader.annotation.Inject;
import org.nutz.ioc.loader.annotation.IocBean;

@IocBean
public class SysActivityUnionListener implements SysCommonDataChange {

    @Inject
    private Dao dao;


    @Override
    public void exec(SysCommonDataChangeType changeType, Class<?> sysUnionClass, String bizId) {

        // Classes are matched by simple name only; events for any other class, and change types
        // without a case here, do nothing.
        if (sysUnionClass.getSimpleName().equals(Sys_union.class.getSimpleName())) {


            switch (changeType) {
                case INSERT:
                    // Sys_union
                    Sys_union sys_union = dao.fetch(Sys_union.class, bizId);

                    // sys_union 转 ActivityBasicUnion
                    ActivityBasicUnion basicUnion = BeanUtil.copyProperties(sys_union, ActivityBasicUnion.class);

                    // 插入
                    dao.insert(basicUnion);

                    break;
                case UPDATE:

                    // Sys_union
                    Sys_union sys_union1 = dao.fetch(Sys_union.class, bizId);

                    // ActivityBasicUnion dao fetch and copyProperties sys_union1
                    ActivityBasicUnion basicUnion1 = dao.fetch(ActivityBasicUnion.class, Cnd.where("id", "=", sys_union1.getId()));

                    // This is set on the source before copying, so the refreshed copy is enabled
                    // whatever value the system union holds.
                    sys_union1.setEnable(true);// 启用

                    BeanUtil.copyProperties(sys_union1, basicUnion1);

                    // 更新
                    dao.update(basicUnion1);
                    break;
                case DELETE:
                    // Clears by the event's bizId without fetching the system union first.
                    dao.clear(ActivityBasicUnion.class,Cnd.where("id","=",bizId));
                    break;
            }
        }
    }
}
