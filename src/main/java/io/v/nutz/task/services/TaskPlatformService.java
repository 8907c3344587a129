/*
 * Builds a Quartz job and a cron trigger that share one name and group, so delete can later remove
 * both by that key. loadTasks feeds each enabled Sys_task row through add, using the row id as
 * both name and group. The keys of the JSON data become job data entries, which a job such as
 * ProposalRemindCreatorJob reads back by key in execute.
 */
package io.v.nutz.task.services;

import io.v.nutz.sys.models.Sys_task;

import java.util.Map;

import org.nutz.dao.Cnd;
import org.nutz.dao.Dao;
import org.nutz.ioc.loader.annotation.Inject;
import org.nutz.ioc.loader.annotation.IocBean;
import org.nutz.json.Json;
import org.nutz.lang.Lang;
import org.nutz.lang.Strings;
import org.nutz.log.Log;
import org.nutz.log.Logs;
import org.quartz.CronScheduleBuilder;
import org.quartz.Job;
import org.quartz.JobBuilder;
import org.quartz.JobDataMap;
import org.quartz.JobKey;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.TriggerBuilder;

/**
 * Schedules jobs on Quartz: a job class run at a cron, by name and group, with its data (a JSON
 * object) in the job's data map. The enabled Sys_task rows are scheduled at start.
 */
@IocBean
public class TaskPlatformService {

    private static final Log log = Logs.get();

    @Inject
    private Scheduler scheduler;

    @Inject
    private Dao dao;

    /** Schedules every enabled Sys_task (called once at start). */
    public void loadTasks() {
        // Only rows with disabled = false are scheduled.
        for (Sys_task task : dao.query(Sys_task.class, Cnd.where("disabled", "=", false))) {
            try {
                // A failing row (unknown class, bad cron, a key that is already scheduled) is
                // logged and skipped, so the remaining rows still load.
                add(task.getId(), task.getId(), task.getJobClass(), task.getCron(), task.getNote(), task.getData());
            } catch (Exception e) {
                log.warnf("task %s not scheduled: %s", task.getId(), e.getMessage());
            }
        }
    }

    @SuppressWarnings("unchecked")
    public void add(String name, String group, String jobClass, String cron, String note, String data) {
        JobDataMap dataMap = new JobDataMap();
        // Blank data leaves the map empty; otherwise the text must be a JSON object, whose
        // top-level keys become the entries.
        if (Strings.isNotBlank(data)) {
            dataMap.putAll(Json.fromJson(Map.class, data));
        }
        try {
            // The job and its trigger get the same identity; Quartz rejects a second schedule
            // under an existing key, and that SchedulerException, like an unknown class, is
            // rethrown unchecked.
            scheduler.scheduleJob(JobBuilder.newJob((Class<? extends Job>) Class.forName(jobClass)).withIdentity(name, group)
                            .withDescription(note).usingJobData(dataMap).build(),
                    TriggerBuilder.newTrigger().withIdentity(name, group).withSchedule(CronScheduleBuilder.cronSchedule(cron)).build());
        } catch (ClassNotFoundException | SchedulerException e) {
            throw Lang.wrapThrow(e);
        }
    }

    public boolean delete(String name, String group) {
        try {
            // True only if a job existed under this key; Quartz unschedules its triggers along
            // with it.
            return scheduler.deleteJob(JobKey.jobKey(name, group));
        } catch (SchedulerException e) {
            throw Lang.wrapThrow(e);
        }
    }
}
