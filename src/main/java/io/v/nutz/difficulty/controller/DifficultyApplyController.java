/*
 * Stores a difficulty application posted to /platform/difficulty/apply by inserting the bound
 * request object into its table unchanged.
 */
package io.v.nutz.difficulty.controller;

import io.v.nutz.annontation.ViReturn;
import io.v.nutz.difficulty.model.DifficultyApply;

import org.nutz.dao.Dao;
import org.nutz.ioc.loader.annotation.Inject;
import org.nutz.ioc.loader.annotation.IocBean;
import org.nutz.mvc.annotation.At;
import org.nutz.mvc.annotation.Ok;

/**
 * 困难申请
 */
@IocBean
@At("/platform/difficulty/apply")
@Ok("json:full")
public class DifficultyApplyController {
    @Inject
    private Dao dao;

    /**
     * 提交申请
     *
     * @param difficultyApply
     */
    @At
    @ViReturn
    public Object doApply(DifficultyApply difficultyApply){
        // The row id is filled in just before insert by the model's PrevInsert rule, so callers
        // leave it empty.
        dao.insert(difficultyApply);
        return null;
    }
}
