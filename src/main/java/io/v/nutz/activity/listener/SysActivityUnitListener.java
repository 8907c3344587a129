/*
 * Mirrors Sys_unit changes into ActivityBasicUnit. A change event whose class has the simple name
 * Sys_unit inserts a copy of the fetched unit, overwrites the existing copy with the same id, or
 * clears it on delete. Other classes, and change types without a case, are ignored.
 */
package io.v.nutz.activity.listener;

import cn.hutool.core.bean.BeanUtil;

import io.v.nutz.activity.models.ActivityBasicUnit;
import io.v.nutz.base.event.SysCommonDataChange;
import io.v.nutz.base.event.SysCommonDataChangeType;
import io.v.nutz.sys.models.Sys_unit;

import org.nutz.dao.Cnd;
import org.nutz.dao.Dao;
import org.nutz.ioc.loader.annotation.Inject;
import org.nutz.ioc.loader.annotation.IocBean;

@IocBean
public class SysActivityUnitListener implements SysCommonDataChange {

    @Inject
    private Dao dao;


    @Override
    public void exec(SysCommonDataChangeType changeType, Class<?> sysUnitClass, String bizId) {

        if (sysUnitClass.getSimpleName().equals(Sys_unit.class.getSimpleName())) {
            switch (changeType) {
                case INSERT:
                    // Sys_unit
                    Sys_unit sys_unit = dao.fetch(Sys_unit.class, bizId);

                    // sys_unit 转 ActivityBasicUnit
                    ActivityBasicUnit basicUnit = BeanUtil.copyProperties(sys_unit, ActivityBasicUnit.class);

                    // 插入
                    dao.insert(basicUnit);
                    break;
                case UPDATE:
                    // Sys_unit
                    Sys_unit sys_unit1 = dao.fetch(Sys_unit.class, bizId);

                    // ActivityBasicUnit dao fetch and copyProperties sys_unit1
                    ActivityBasicUnit basicUnit1 = dao.fetch(ActivityBasicUnit.class, Cnd.where("id", "=", sys_unit1.getId()));

                    // id is excluded so the fetched row keeps its own key; unlike the union
                    // listener, no enable flag is forced here.
                    BeanUtil.copyProperties(sys_unit1, basicUnit1,"id");

                    dao.update(basicUnit1);

                    break;
                case DELETE:
                    // Clears by bizId without fetching the system unit first.
                    dao.clear(ActivityBasicUnit.class,Cnd.where("id","=",bizId));
                    break;
            }
        }
    }
}
