package io.v.nutz.activity.services;

import io.v.nutz.activity.models.ActivitySiteInfo;
import io.v.nutz.service.ViService;

/** 场所 */
public interface SiteInfoService extends ViService<ActivitySiteInfo> {
}
