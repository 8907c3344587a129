package io.v.nutz.activity.services;

import io.v.nutz.activity.models.ActivitySiteReserve;
import io.v.nutz.service.ViService;

/** 场所预约 */
public interface SiteReserveService extends ViService<ActivitySiteReserve> {
}
