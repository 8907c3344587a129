package io.v.nutz.sys.services;

import io.v.nutz.sys.models.Sys_unit;
import io.v.nutz.service.ViService;

public interface SysUnitService extends ViService<Sys_unit> {
}
