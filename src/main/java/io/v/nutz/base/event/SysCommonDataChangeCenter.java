package io.v.nutz.base.event;

import org.nutz.ioc.Ioc;
import org.nutz.mvc.Mvcs;

/** Hands a change of system data to every SysCommonDataChange bean. */
public class SysCommonDataChangeCenter {

    public static void publish(SysCommonDataChangeType changeType, Class<?> dataClass, String bizId) {
        Ioc ioc = Mvcs.ctx().getDefaultIoc();
        for (String name : ioc.getNamesByType(SysCommonDataChange.class)) {
            ioc.get(SysCommonDataChange.class, name).exec(changeType, dataClass, bizId);
        }
    }
}
