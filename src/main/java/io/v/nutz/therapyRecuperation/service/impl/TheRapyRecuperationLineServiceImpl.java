/*
 * IoC bean built with the dao bean through refer:dao; it takes all its TheRapyRecuperationLine
 * data access from ViServiceImpl and adds nothing.
 */
package io.v.nutz.therapyRecuperation.service.impl;

import io.v.nutz.service.impl.ViServiceImpl;
import io.v.nutz.therapyRecuperation.model.TheRapyRecuperationLine;
import io.v.nutz.therapyRecuperation.service.TheRapyRecuperationLineService;

import org.nutz.dao.Dao;
import org.nutz.ioc.loader.annotation.IocBean;

@IocBean(args = {"refer:dao"})
public class TheRapyRecuperationLineServiceImpl extends ViServiceImpl<TheRapyRecuperationLine> implements TheRapyRecuperationLineService {
    public TheRapyRecuperationLineServiceImpl(Dao dao) {
        super(dao);
    }
}
