/*
 * Declares the operations for clothing purchase registrations, where a registering user buys
 * clothes on behalf of other users under a project and year. Each operation pages, lists, adds or
 * deletes these registration rows, and one pages through the association members who can be chosen
 * as people to buy for.
 */
package io.v.nutz.clothing.services;

import cn.wizzer.framework.page.Pagination;

import io.v.nutz.activity.models.ActivityBasicSettings;
import io.v.nutz.clothing.models.ClothingRegister;
import io.v.nutz.modules.models.PageForm;
import io.v.nutz.service.ViService;

import java.util.List;

import org.nutz.lang.util.NutMap;

public interface ClothingRegisterService extends ViService<ClothingRegister> {

    // 分页查询
    Pagination pageData(PageForm pageForm, String projectId, String year, String unionId);

    // 获取可代购项目
    List<ActivityBasicSettings> getBuyClothesProject();

    // 查询某个代购项目下的被代购人员
    List<NutMap> findBuyClothesUser(String projectId, String userId, String year);

    // 删除代购人员
    boolean doDelete(String projectId, String year, String userId);

    // 获取协会用户列表
    Pagination getRegisterUser(PageForm pageForm, Integer year, String projectId, Boolean isBuy, String sex, String unionId);

    // 添加代购用户
    Object add(String[] ids, String projectId);

    // 批量删除被代购人
    boolean removeBuyUser(String[] ids, String projectId, Integer year);

    // 删除代购人
    boolean deleteBuyUser(String id);
}
