package io.v.nutz.sys.services;

import io.v.nutz.service.ViService;
import io.v.nutz.sys.models.Sys_dict;

import java.util.List;

public interface SysDictService extends ViService<Sys_dict> {

    /** The enabled children of the entry with this code, in their order. */
    List<Sys_dict> getSubListByCode(String code);
}
