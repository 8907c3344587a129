/*
 * Declares the service for Condolence rows, adding nothing to the generic ViService.
 */
package io.v.nutz.zgfw.service;

import io.v.nutz.service.ViService;
import io.v.nutz.zgfw.model.condolence.Condolence;

public interface CondolenceService extends ViService<Condolence> {
}
