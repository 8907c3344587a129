/*
 * Declares site lookup by code, create, update and cache clearing on top of the project's
 * BaseService for Cms_site.
 */
package io.v.nutz.cms.services;

import io.v.nutz.base.service.BaseService;
import io.v.nutz.cms.models.Cms_site;

public interface CmsSiteService extends BaseService<Cms_site> {

    Cms_site getSite(String code);

    void create(Cms_site site);

    void update(Cms_site site);

    void clearCache();
}
