package io.v.nutz.sys.services;

import io.v.nutz.sys.models.Sys_signature;
import io.v.nutz.service.ViService;

public interface SysSignatureService extends ViService<Sys_signature> {
}
