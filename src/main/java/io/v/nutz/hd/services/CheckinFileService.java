/*
 * Service contract for check-in image rows that offers only the generic ViService operations.
 */
package io.v.nutz.hd.services;

import io.v.nutz.hd.models.HdCheckinFile;
import io.v.nutz.service.ViService;

public interface CheckinFileService extends ViService<HdCheckinFile> {
}
