package io.v.nutz.base.event;

/**
 * A bean that keeps its own data in step with the shared sys records (units, unions): every IoC bean
 * of this type hears each change published through SysCommonDataChangeCenter.
 */
public interface SysCommonDataChange {

    void exec(SysCommonDataChangeType changeType, Class<?> klass, String bizId);
}
