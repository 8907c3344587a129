/*
 * Talks to the to-do gateway over HTTP and mirrors each accepted change in the local database.
 * getAccessToken returns the token cached in Redis or, when that is blank, fetches a new one with
 * the app credentials and caches it for 7200 seconds. pushTask, updateTask and deleteTask each get
 * a token first, then POST the task as JSON with appId and accessToken headers. Only on errcode
 * "0" do they insert, update or soft-delete the row through Dao; any other result throws
 * RuntimeException and leaves the database untouched.
 */
package io.v.nutz.todoTask;

import cn.hutool.core.date.DateUtil;
import cn.hutool.core.util.StrUtil;
import cn.hutool.http.HttpRequest;
import cn.hutool.http.HttpResponse;
import cn.hutool.http.HttpUtil;

import java.util.Map;

import org.nutz.dao.Dao;
import org.nutz.integration.jedis.RedisService;
import org.nutz.ioc.loader.annotation.Inject;
import org.nutz.ioc.loader.annotation.IocBean;
import org.nutz.json.Json;
import org.nutz.lang.util.NutMap;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@IocBean
public class TodoTaskInterfaceImpl implements TodoTaskInterface {

    private static final Logger log = LoggerFactory.getLogger(TodoTaskInterfaceImpl.class);

    @Inject
    private RedisService redisService;

    @Inject
    private Dao dao;


    @Override
    public String getAccessToken() {
        // A missing or blank cached value triggers a fresh token request with appId and appSecret
        // headers.
        if (StrUtil.isBlank(redisService.get(TodoTaskConstants.TOKEN_KEY))){
            HttpRequest httpRequest = HttpUtil.createGet(TodoTaskConstants.GET_TOKEN);
            httpRequest.addHeaders(Map.of(
                    "appId",TodoTaskConstants.APPID,
                    "appSecret",TodoTaskConstants.APPSECRET
            ));
            HttpResponse response = httpRequest.execute();
            String responseBody = response.body();
            NutMap nutMap = Json.fromJson(NutMap.class,responseBody);
            // errcode is compared as a string, so a response without errcode, or with any value
            // other than "0", falls to the exception; on success the token is taken from the data
            // field.
            if("0".equals(nutMap.getString("errcode"))){
                // 成功
                String token = nutMap.getString("data");
                // 缓存2小时
                redisService.setex(TodoTaskConstants.TOKEN_KEY,7200,token);
                return token;
            }else{
                throw new RuntimeException("获取待办事项token失败");
            }
        }else{
            return redisService.get(TodoTaskConstants.TOKEN_KEY);
        }

    }

    @Override
    public void pushTask(TodoTask todoTask) {
        log.info("【推送待办入参】："+Json.toJson(todoTask));
        String accessToken = getAccessToken();
        HttpRequest httpRequest = HttpUtil.createPost(TodoTaskConstants.PUSH_TASK_URL);
        httpRequest.addHeaders(Map.of(
                "appId",TodoTaskConstants.APPID,
                "accessToken",accessToken
        ));
        httpRequest.body(Json.toJson(todoTask));
        HttpResponse response = httpRequest.execute();
        String responseBody = response.body();
        NutMap nutMap = Json.fromJson(NutMap.class,responseBody);
        log.info("【推送待办结果】："+Json.toJson(nutMap));
        // The local insert runs only after the gateway accepts the task, so a rejected push leaves
        // no local row.
        if("0".equals(nutMap.getString("errcode"))){
            // 成功
            dao.insert(todoTask);
        }else{
            throw new RuntimeException("推送待办事项失败");
        }
    }

    @Override
    public void updateTask(TodoTask todoTask) {
        log.info("【更新待办入参】："+Json.toJson(todoTask));
        String accessToken = getAccessToken();
        HttpRequest httpRequest = HttpUtil.createPost(TodoTaskConstants.UPDATE_TASK_URL);
        httpRequest.addHeaders(Map.of(
                "appId",TodoTaskConstants.APPID,
                "accessToken",accessToken
        ));
        httpRequest.body(Json.toJson(todoTask));
        HttpResponse response = httpRequest.execute();
        String responseBody = response.body();
        NutMap nutMap = Json.fromJson(NutMap.class,responseBody);
        log.info("【更新待办结果】："+Json.toJson(nutMap));
        if("0".equals(nutMap.getString("errcode"))){
            // 成功
            dao.updateIgnoreNull(todoTask);
        }else{
            throw new RuntimeException("更新待办事项失败");
        }
    }

    @Override
    public void deleteTask(TodoTask todoTask) {
        log.info("【删除待办入参】："+Json.toJson(todoTask));
        String accessToken = getAccessToken();
        HttpRequest httpRequest = HttpUtil.createPost(TodoTaskConstants.DELETE_TASK_URL);
        httpRequest.addHeaders(Map.of(
                "appId",TodoTaskConstants.APPID,
                "accessToken",accessToken
        ));
        httpRequest.body(Json.toJson(todoTask));
        HttpResponse response = httpRequest.execute();
        String responseBody = response.body();
        NutMap nutMap = Json.fromJson(NutMap.class,responseBody);
        log.info("【删除待办结果】："+Json.toJson(nutMap));
        if("0".equals(nutMap.getString("errcode"))){
            // 成功
            todoTask.setDelFlag(true);
            todoTask.setDelTime(DateUtil.now());
            dao.updateIgnoreNull(todoTask);
        }else{
            throw new RuntimeException("删除待办事项失败");
        }
    }

}
