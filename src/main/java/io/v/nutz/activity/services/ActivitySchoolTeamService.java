package io.v.nutz.activity.services;

import io.v.nutz.activity.models.ActivitySchoolTeam;
import io.v.nutz.service.ViService;

/** 参赛队伍 */
public interface ActivitySchoolTeamService extends ViService<ActivitySchoolTeam> {
}
