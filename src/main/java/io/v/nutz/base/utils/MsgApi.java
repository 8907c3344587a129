package io.v.nutz.base.utils;

import cn.hutool.http.HttpUtil;

import java.util.List;
import java.util.Map;

import org.nutz.ioc.impl.PropertiesProxy;
import org.nutz.ioc.loader.annotation.Inject;
import org.nutz.ioc.loader.annotation.IocBean;
import org.nutz.json.Json;
import org.nutz.lang.util.NutMap;
import org.nutz.log.Log;
import org.nutz.log.Logs;

/**
 * Sends a text message to users (each {"touser": login name}) through each tool named ({"tool": sendTool}):
 * WeChat Work messages go to the message service at the setting msgapi.wechat.url.
 */
@IocBean
public class MsgApi {

    private static final Log log = Logs.get();

    public enum sendTool {
        wechat_enterprise
    }

    @Inject
    private PropertiesProxy conf;

    public void sendMsg(String msg, List<Map> users, List<Map<String, String>> tools) {
        StringBuilder touser = new StringBuilder();
        for (Map user : users) {
            touser.append(touser.length() > 0 ? "|" : "").append(user.get("touser"));
        }
        for (Map<String, String> tool : tools) {
            if (sendTool.wechat_enterprise.name().equals(tool.get("tool"))) {
                String body = Json.toJson(NutMap.NEW().setv("touser", touser.toString()).setv("msgtype", "text")
                        .setv("text", NutMap.NEW().setv("content", msg)));
                NutMap result = Json.fromJson(NutMap.class, HttpUtil.post(conf.get("msgapi.wechat.url"), body, 10000));
                if (result.getInt("errcode", -1) != 0) {
                    log.warnf("message to %s not sent: %s", touser, result);
                }
            }
        }
    }
}
