package io.v.nutz.sys.services;

import io.v.nutz.sys.models.Sys_union;
import io.v.nutz.service.ViService;

public interface SysUnionService extends ViService<Sys_union> {
}
