package io.v.nutz.base.event;

/** A bean that follows changes of system data: SysCommonDataChangeCenter calls every such bean. */
public interface SysCommonDataChange {

    void exec(SysCommonDataChangeType changeType, Class<?> dataClass, String bizId);
}
