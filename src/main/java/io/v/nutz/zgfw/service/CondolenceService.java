package io.v.nutz.zgfw.service;

import io.v.nutz.zgfw.model.condolence.Condolence;
import io.v.nutz.service.ViService;

public interface CondolenceService extends ViService<Condolence> {
}
