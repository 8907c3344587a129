package io.v.nutz.base.utils;

import java.util.List;
import java.util.Map;

import org.nutz.http.Header;
import org.nutz.http.Http;
import org.nutz.ioc.loader.annotation.Inject;
import org.nutz.ioc.loader.annotation.IocBean;
import org.nutz.json.Json;
import org.nutz.lang.util.NutMap;

/**
 * Sends messages (WeChat Work) through the message service at the setting msg.api.url
 * (on this machine the stand-in stubs/msg.py).
 */
@IocBean
public class MsgApi {

    public enum sendTool {
        wechat_enterprise
    }

    @Inject("java:$conf.get('msg.api.url')")
    private String url;

    /** Sends msg to each {touser: loginname} of users by each {tool: sendTool} of tools. */
    public void sendMsg(String msg, List<? extends Map> users, List<? extends Map> tools) {
        String body = Json.toJson(NutMap.NEW().setv("msg", msg).setv("users", users).setv("tools", tools));
        Http.post3(url, body, Header.create().asJsonContentType("utf-8"), 10000);
    }
}
