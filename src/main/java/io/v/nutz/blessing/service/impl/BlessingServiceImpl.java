/*
 * Ties each Blessing to a scheduled job by keeping a sys_task row and a matching entry on the task
 * platform. addTask creates both inside one transaction. editTask finds the row by the blessing id
 * stored as the task name, changes its cron, and swaps the platform entry. If no row exists yet,
 * it creates one through addTask.
 */
package io.v.nutz.blessing.service.impl;

import cn.wizzer.framework.base.service.BaseService;

import io.v.nutz.blessing.models.Blessing;
import io.v.nutz.blessing.service.BlessingService;
import io.v.nutz.service.impl.ViServiceImpl;
import io.v.nutz.sys.models.Sys_task;
import io.v.nutz.sys.services.SysTaskService;
import io.v.nutz.task.services.TaskPlatformService;

import java.util.HashMap;

import org.nutz.dao.Cnd;
import org.nutz.dao.Dao;
import org.nutz.ioc.loader.annotation.Inject;
import org.nutz.ioc.loader.annotation.IocBean;
import org.nutz.json.Json;
import org.nutz.trans.Atom;
import org.nutz.trans.Trans;

@IocBean(args = {"refer:dao"})
public class BlessingServiceImpl extends ViServiceImpl<Blessing> implements BlessingService {
    public BlessingServiceImpl(Dao dao) {
        super(dao);
    }

    // sys_task 的任务类
    private final String JOB_CLASS = "io.v.nutz.task.job.BlessingJob";

    @Inject
    private BaseService baseService;

    @Inject
    private TaskPlatformService taskPlatformService;

    @Inject
    private SysTaskService sysTaskService;

    @Override
    public void addTask(Blessing blessing) {
        // Trans.exec runs the atom as one transaction, so an exception thrown by the platform call
        // rolls back the sys_task insert as well.
        Trans.exec(new Atom() {
            @Override
            public void run() {
                // 先在数据库数据sys_task表存储一条任务信息
                Sys_task sys_task = new Sys_task();
                // The task name holds the blessing id, and editTask looks the task up by exactly
                // this value, so the two must stay in step.
                sys_task.setName(blessing.getId());
                sys_task.setNote(blessing.getBlessingName());
                sys_task.setJobClass(JOB_CLASS);
                sys_task.setCron(blessing.getBlessingCron());
                // The job data is a JSON object whose only key is blessingId, for example
                // {"blessingId":"abc"}, so the job can load its blessing.
                sys_task.setData(Json.toJson(new HashMap<String, Object>() {{
                    put("blessingId", blessing.getId());
                }}));
                sys_task.setDisabled(false);
                // The returned entity carries the generated id, which is then passed as both of
                // the first two arguments to the platform add and delete calls.
                sys_task = sysTaskService.insert(sys_task);

                // 将任务加入到任务平台中
                taskPlatformService.add(sys_task.getId(), sys_task.getId(), sys_task.getJobClass(), sys_task.getCron(), sys_task.getNote(), sys_task.getData());
            }
        });
    }

    @Override
    public void editTask(Blessing blessing) {
        Sys_task sys_task = sysTaskService.fetch(Cnd.where("name", "=", blessing.getId()));
        // A missing row means the blessing never got a task, so one is created here rather than
        // updated.
        if (sys_task == null) { // 保存时未开启的祝福，开启时才有任务
            addTask(blessing);
            return;
        }
        // Only the cron is copied from the blessing; name, note, job class and data keep their
        // stored values.
        sys_task.setCron(blessing.getBlessingCron());
        // 先在数据库数据sys_task表存更新一条任务信息
        sysTaskService.updateIgnoreNull(sys_task);
        // 从任务平台删除后重新加入
        taskPlatformService.delete(sys_task.getId(), sys_task.getId());
        // The entry is deleted and then re-added with the same id pair, so the platform schedules
        // the stored cron.
        taskPlatformService.add(sys_task.getId(), sys_task.getId(), sys_task.getJobClass(), sys_task.getCron(), sys_task.getNote(), sys_task.getData());
    }
}
