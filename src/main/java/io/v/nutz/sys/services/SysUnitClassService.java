package io.v.nutz.sys.services;

/** 单位分类服务：调用方只注入它，未调用任何成员。 */
public interface SysUnitClassService {
}
