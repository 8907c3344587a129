/*
 * Declares the service contract for Blessing records, with task scheduling for each blessing.
 */
package io.v.nutz.blessing.service;

import io.v.nutz.blessing.models.Blessing;
import io.v.nutz.service.ViService;

public interface BlessingService extends ViService<Blessing> {
    void addTask(Blessing blessing);

    void editTask(Blessing blessing);
}
