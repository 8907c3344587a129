/*
 * Holds the gateway credentials, the Redis cache key and the endpoint addresses that the to-do
 * client reads; each of the four URLs is DOMAIN plus a path, so changing DOMAIN moves all of them.
 */
package io.v.nutz.todoTask;

public class TodoTaskConstants {

    // 待办事项appid
    public static final String APPID = "YOUR_APP_ID";
    // 待办事项appSecret
    public static final String APPSECRET = "YOUR_APP_SECRET";
    /**
     * Redis key for the cached gateway token; a blank value there counts as a cache miss.
     */
    public static final String TOKEN_KEY = "todo_task_access_token";

    // 待办网关API域名
    public static final String DOMAIN = "http://api.example";
    //GET /token/gateway/accessToken
    public static final String GET_TOKEN = DOMAIN + "/token/gateway/accessToken";
    // 添加待办事项
    public static final String PUSH_TASK_URL = DOMAIN + "/casp-tdc/task/add";
    // 更新待办事项
    public static final String UPDATE_TASK_URL = DOMAIN + "/casp-tdc/task/modify";
    //删除待办事项
    public static final String DELETE_TASK_URL = DOMAIN + "/casp-tdc/task/delete";

}
