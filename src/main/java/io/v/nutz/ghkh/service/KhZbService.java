package io.v.nutz.ghkh.service;

import io.v.nutz.ghkh.model.Kh_zb;
import io.v.nutz.service.ViService;

public interface KhZbService extends ViService<Kh_zb> {

    /** An assessment with its contents and their scoring standards. */
    Kh_zb khzb(String id);
}
