/*
 * Service for Review entities, built by the Ioc container with the dao bean; all its behaviour
 * comes from ViServiceImpl.
 */
package io.v.nutz.modules.services.impl;

import io.v.nutz.modules.models.Review;
import io.v.nutz.modules.services.ReviewService;
import io.v.nutz.service.impl.ViServiceImpl;

import org.nutz.dao.Dao;
import org.nutz.ioc.loader.annotation.IocBean;

@IocBean(args = {"refer:dao"})
public class ReviewServiceImpl extends ViServiceImpl<Review> implements ReviewService {
    public ReviewServiceImpl(Dao dao) {
        super(dao);
    }
}
