/*
 * Line service with only the generic ViService operations for TheRapyRecuperationLine.
 */
package io.v.nutz.therapyRecuperation.service;

import io.v.nutz.service.ViService;
import io.v.nutz.therapyRecuperation.model.TheRapyRecuperationLine;

public interface TheRapyRecuperationLineService extends ViService<TheRapyRecuperationLine> {
}
