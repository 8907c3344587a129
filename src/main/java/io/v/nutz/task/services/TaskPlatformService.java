package io.v.nutz.task.services;

import org.nutz.ioc.loader.annotation.Inject;
import org.nutz.ioc.loader.annotation.IocBean;
import org.nutz.json.Json;
import org.nutz.lang.Lang;
import org.quartz.CronScheduleBuilder;
import org.quartz.Job;
import org.quartz.JobBuilder;
import org.quartz.JobDataMap;
import org.quartz.JobKey;
import org.quartz.Scheduler;
import org.quartz.TriggerBuilder;

/**
 * 任务平台：把任务按名称和分组交给 Quartz
 */
@IocBean
public class TaskPlatformService {

    @Inject
    private Scheduler scheduler;

    @SuppressWarnings("unchecked")
    public void add(String name, String group, String jobClass, String cron, String note, String data) {
        try {
            JobDataMap map = new JobDataMap();
            if (data != null && !data.isBlank()) {
                map.putAll(Json.fromJsonAsMap(Object.class, data));
            }
            scheduler.scheduleJob(JobBuilder.newJob((Class<? extends Job>) Class.forName(jobClass)).withIdentity(name, group)
                            .withDescription(note).usingJobData(map).build(),
                    TriggerBuilder.newTrigger().withIdentity(name, group).withSchedule(CronScheduleBuilder.cronSchedule(cron)).build());
        } catch (Exception e) {
            throw Lang.wrapThrow(e);
        }
    }

    public void delete(String name, String group) {
        try {
            scheduler.deleteJob(JobKey.jobKey(name, group));
        } catch (Exception e) {
            throw Lang.wrapThrow(e);
        }
    }
}
