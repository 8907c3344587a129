/*
 * Reads, inserts and updates site rows through the inherited DAO helpers, with getSite results
 * cached under the cache name set on the class. getSite caches each result by its code argument.
 * create and update write to the database without touching that cache, so callers see fresh data
 * from getSite only after clearCache has emptied it.
 */
package io.v.nutz.cms.services.impl;

import io.v.nutz.base.service.impl.BaseServiceImpl;
import io.v.nutz.cms.models.Cms_site;
import io.v.nutz.cms.services.CmsSiteService;

import org.nutz.dao.Cnd;
import org.nutz.dao.Dao;
import org.nutz.ioc.impl.PropertiesProxy;
import org.nutz.ioc.loader.annotation.Inject;
import org.nutz.ioc.loader.annotation.IocBean;
import org.nutz.plugins.wkcache.annotation.CacheDefaults;
import org.nutz.plugins.wkcache.annotation.CacheRemoveAll;
import org.nutz.plugins.wkcache.annotation.CacheResult;

/**
 * The constructor's Dao comes from the IoC bean named dao, and the cache annotation gives every
 * cached method the same cache name.
 */
@IocBean(args = "refer:dao")
@CacheDefaults(cacheName = "budwk5mini:wkcache:cms_site")
public class CmsSiteServiceImpl extends BaseServiceImpl<Cms_site> implements CmsSiteService {

	@Inject
	private PropertiesProxy conf;

	public CmsSiteServiceImpl(Dao dao) {
		super(dao);
	}

	@Override
	@CacheResult
	public Cms_site getSite(String code) {
		// The code is matched against the id column, so a site is looked up by its primary key; a
		// missing row yields null, and that null is cached as well.
		return fetch(Cnd.where("id", "=", code));
	}

	@Override
	public void create(Cms_site site){
		insert(site);
	}

	@Override
	public void update(Cms_site site){
		// Only non-null fields are written, so a partially filled Cms_site leaves the other
		// columns unchanged.
		updateIgnoreNull(site);
	}


	@Override
	@CacheRemoveAll
	public void clearCache() {
	}

}
