package io.v.nutz.base.event;

import io.v.nutz.util.ViResource;

import org.nutz.log.Log;
import org.nutz.log.Logs;

/**
 * Hands a change of a shared record to every SysCommonDataChange bean in the program's IoC.
 */
public class SysCommonDataChangeCenter {

    private static final Log log = Logs.get();

    public static void publish(SysCommonDataChangeType changeType, Class<?> klass, String bizId) {
        for (String name : ViResource.ioc.getNamesByType(SysCommonDataChange.class)) {
            log.debugf("%s %s %s -> %s", changeType, klass.getSimpleName(), bizId, name);
            ViResource.ioc.get(SysCommonDataChange.class, name).exec(changeType, klass, bizId);
        }
    }
}
