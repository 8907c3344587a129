package io.v.nutz.sys.services;

import io.v.nutz.sys.models.Sys_task;
import io.v.nutz.service.ViService;

public interface SysTaskService extends ViService<Sys_task> {
}
