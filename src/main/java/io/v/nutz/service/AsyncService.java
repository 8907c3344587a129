package io.v.nutz.service;

/** 异步任务服务：调用方只注入它，未调用任何成员。 */
public interface AsyncService {
}
