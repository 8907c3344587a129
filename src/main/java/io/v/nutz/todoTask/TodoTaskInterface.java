package io.v.nutz.todoTask;

import io.v.nutz.base.utils.DateUtil;

import java.util.Date;

public interface TodoTaskInterface {
    
    /**
     * Puts a 14-digit yyyyMMddHHmmss timestamp before the caller's suffix, so ids made within the
     * same second differ only by randomNumber.
     */
    static String createTaskId(String randomNumber){
        return DateUtil.format(new Date(),"yyyyMMddHHmmss")+randomNumber;
    }

    /**
     * 获取token
     */
    String getAccessToken();

    /**
     * 添加待办事项
     * @param todoTask
     */
    void pushTask(TodoTask todoTask);

    /**
     * 更新待办事项
     * @param todoTask
     */
    void updateTask(TodoTask todoTask);

    /**
     * 删除待办事项
     * @param todoTask
     */
    void deleteTask(TodoTask todoTask);

}
