/*
 * Keeps school league entries through ViServiceImpl and adds doApplies, which swaps one union's
 * entries for an event in a single transaction.
 */
package io.v.nutz.activity.services.impl;

import io.v.nutz.activity.models.ActivitySchoolApply;
import io.v.nutz.activity.services.ActivitySchoolApplyService;
import io.v.nutz.service.impl.ViServiceImpl;

import java.util.List;

import org.nutz.dao.Cnd;
import org.nutz.dao.Dao;
import org.nutz.ioc.loader.annotation.IocBean;
import org.nutz.trans.Trans;

@IocBean(args = {"refer:dao"})
public class ActivitySchoolApplyServiceImpl extends ViServiceImpl<ActivitySchoolApply> implements ActivitySchoolApplyService {
    public ActivitySchoolApplyServiceImpl(Dao dao) {
        super(dao);
    }

    @Override
    public void doApplies(String activityId, String activityUnionId, String eventId, List<ActivitySchoolApply> applies) {
        // Trans.exec runs clear and insert in one transaction, so if the insert fails the cleared
        // rows are restored.
        Trans.exec(() -> {
            // The award mode comes from applies.get(0), so an empty list throws before anything is
            // cleared, and a list with mixed modes follows its first element.
            clear(Cnd.where("activityId", "=", activityId).and("activityUnionId", "=", activityUnionId)
                    .and("eventId", "=", eventId).and("awardsMode", "=", applies.get(0).getAwardsMode()));
            insert(applies);
        });
    }
}
