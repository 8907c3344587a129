/*
 * Checks jobs that do not go through HTTP by calling the running program's IoC beans directly. The
 * beans are Quartz, user roles, the CMS site cache, the to-do gateway with its Redis token, and
 * the FTP file helpers. start writes two task rows before the tests run, and every id in the class
 * ends in the same random suffix so that rows from earlier runs do not collide. The tests check
 * results by reading the database with SysData.one, by reading FTP and Redis, and by fetching the
 * gateway's task list.
 */
package io.v.nutz;

import static io.v.nutz.SysData.one;
import static io.v.nutz.SysData.uid;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.v.nutz.base.utils.Vi;
import io.v.nutz.cms.models.Cms_site;
import io.v.nutz.cms.services.CmsSiteService;
import io.v.nutz.member.UserMode;
import io.v.nutz.sys.models.Sys_user;
import io.v.nutz.todoTask.TodoTask;
import io.v.nutz.todoTask.TodoTaskInterface;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.GregorianCalendar;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.nutz.boot.starter.ftp.FtpService;
import org.nutz.integration.jedis.RedisService;
import org.nutz.ioc.Ioc;
import org.quartz.JobKey;
import org.quartz.Scheduler;

/** The system part's non-HTTP jobs, called on the beans of the program started in this JVM with the settings start.sh gives. */
class SysBeansTest {

    /**
     * Set once in start and shared by every test.
     */
    static Ioc ioc;

    /**
     * Eight characters from a random UU16. One suffix per class load keeps this run's task, user,
     * site and file ids apart from those of earlier runs.
     */
    static String task = uid();

    @BeforeAll
    static void start() throws Exception {
        AppClient.start();
        // Two tasks, both naming NoJob with the same cron: "on" is enabled and carries JSON data,
        // "off" is disabled and has none.
        AppClient.sql("CREATE TABLE IF NOT EXISTS member_apply_record (userid VARCHAR(32))", "CREATE TABLE IF NOT EXISTS member_change_record (userid VARCHAR(32))",
                "INSERT INTO sys_task (id, name, jobClass, cron, data, disabled) VALUES ('on" + task + "', 'on', 'io.v.nutz.SysBeansTest$NoJob', '0 0 3 * * ?', '{\"k\":\"v\"}', 0), ('off"
                        + task + "', 'off', 'io.v.nutz.SysBeansTest$NoJob', '0 0 3 * * ?', null, 1)");
        // The container is fetched only after the task rows exist.
        ioc = AppClient.ioc();
    }

    /**
     * A do-nothing Quartz job, so that the task rows name a class that can be loaded. Quartz
     * builds it with the public no-argument constructor, which is why the class is public and
     * static.
     */
    public static class NoJob implements org.quartz.Job {
        public void execute(org.quartz.JobExecutionContext context) {
        }
    }

    @Test
    void enabledTasksAreScheduledAtStart() throws Exception {
        Scheduler scheduler = ioc.get(Scheduler.class);
        // The job's name and group are both the task id, and the row's {"k":"v"} data arrives in
        // the JobDataMap.
        assertEquals("v", scheduler.getJobDetail(JobKey.jobKey("on" + task, "on" + task)).getJobDataMap().getString("k"));
        // The disabled row must produce no job.
        assertFalse(scheduler.checkExists(JobKey.jobKey("off" + task, "off" + task)));
    }

    @Test
    void userModeMakesUsersAndGivesAndTakesRoles() throws Exception {
        Sys_user user = UserMode.initUserPush(new Sys_user().setLoginname("um" + task).setUsername("新人"));
        String id = user.getId();
        // Only the length of the stored password is checked, not its value.
        assertEquals(64, one("select password from sys_user where id = '" + id + "'").length());
        UserMode.addMemberRole(id);
        assertEquals("1", one("select member from sys_user where id = '" + id + "'"));
        // addMemberRole sets the member flag and adds this one role row for the user.
        assertEquals("bf904e661ced4e909dea0fdccdc02b2d", one("select roleId from sys_user_role where userId = '" + id + "'"));
        UserMode.removeMemberRole(id);
        assertEquals("0", one("select member from sys_user where id = '" + id + "'"));
        // After removeMemberRole, the same role is added twice. A count of 1 shows both that
        // removeMemberRole took its role row away and that the repeated add made no duplicate.
        UserMode.addRoleAndFlush(new String[]{id}, "role_H02");
        UserMode.addRoleAndFlush(new String[]{id}, "role_H02");
        assertEquals("1", one("select count(*) from sys_user_role where userId = '" + id + "'"));
        UserMode.removeUser(id);
        assertNull(one("select id from sys_user where id = '" + id + "'"));
    }

    @Test
    void cmsSitesAreCachedUntilTheCacheIsCleared() {
        CmsSiteService sites = ioc.getByType(CmsSiteService.class);
        Cms_site site = new Cms_site();
        site.setId("s" + task);
        site.setSite_name("旧");
        sites.create(site);
        assertEquals("旧", sites.getSite("s" + task).getSite_name());
        site.setSite_name("新");
        sites.update(site);
        // update wrote the new name, but getSite still returns the cached old one.
        assertEquals("旧", sites.getSite("s" + task).getSite_name());
        sites.clearCache();
        assertEquals("新", sites.getSite("s" + task).getSite_name());
    }

    @Test
    void todoTasksGoToTheGatewayWithACachedToken() throws Exception {
        TodoTaskInterface todo = ioc.getByType(TodoTaskInterface.class);
        RedisService redis = ioc.get(RedisService.class);
        // Dropping the cached token makes the first getAccessToken fetch a new one and store it
        // under this key. The second call must then return the same value from the cache.
        redis.del("todo_task_access_token");
        String token = todo.getAccessToken();
        assertEquals(token, redis.get("todo_task_access_token"));
        assertEquals(token, todo.getAccessToken());

        TodoTask t = new TodoTask();
        t.setId(TodoTaskInterface.createTaskId(task));
        t.setTitle("待办");
        todo.pushTask(t);
        t.setTitle("已改");
        todo.updateTask(t);
        // The gateway's list is read with a plain client to confirm that updateTask changed the
        // pushed task.
        assertTrue(gateway().contains("已改"));
        todo.deleteTask(t);
        assertFalse(gateway().contains(t.getId()));
        // deleteTask removes the task from the gateway, but the local row stays, marked with
        // delFlag 1 and a delete time.
        assertEquals("1", one("select delFlag from todo_task where id = '" + t.getId() + "'"));
        assertNotNull(one("select delTime from todo_task where id = '" + t.getId() + "'"));
    }

    @Test
    void viDeletesFilesAndTheirRowsAndMakesCrons() throws Exception {
        Vi vi = ioc.get(Vi.class);
        FtpService ftp = ioc.get(FtpService.class);
        assertTrue(ftp.upload("/vi" + task, "keep.txt", new ByteArrayInputStream("k".getBytes())) && ftp.upload("/vi" + task, "drop.txt", new ByteArrayInputStream("d".getBytes())));
        AppClient.sql("INSERT INTO sys_file (id, reid, filename, filepath) VALUES ('k" + task + "', 'r" + task + "', 'keep.txt', '/vi" + task + "/keep.txt'), ('d" + task + "', 'r" + task
                + "', 'drop.txt', '/vi" + task + "/drop.txt')");
        // Every file under this reid except the listed id is deleted, so drop.txt goes and
        // keep.txt stays.
        vi.deleteSysFilesRe("r" + task, List.of("k" + task));
        assertEquals("k", read(ftp, "/vi" + task + "/keep.txt"));
        // Downloading a removed file writes nothing, so read returns an empty string.
        assertEquals("", read(ftp, "/vi" + task + "/drop.txt"));
        vi.deleteAllSysFilesRe("r" + task);
        assertEquals("", read(ftp, "/vi" + task + "/keep.txt"));
        assertNull(one("select id from sys_file where reid = 'r" + task + "'"));
        // Calendar months count from 0, so month index 0 appears as 1. The fields run second,
        // minute, hour, day, month, "?" for the weekday, then the year.
        assertEquals("5 4 3 2 1 ? 2027", Vi.getCron(new GregorianCalendar(2027, 0, 2, 3, 4, 5).getTime()));
    }

    /**
     * Downloads into memory and decodes with the default charset. Nothing written gives "".
     */
    static String read(FtpService ftp, String path) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ftp.download(path, out);
        return out.toString();
    }

    /**
     * A new HttpClient without the test session, so this reads the gateway directly rather than
     * through the program.
     */
    static String gateway() throws Exception {
        return HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create("http://api.example/casp-tdc/task/list")).build(), HttpResponse.BodyHandlers.ofString()).body();
    }
}
