package io.v.nutz.base.utils;

import java.util.List;
import java.util.Map;

import org.nutz.ioc.loader.annotation.IocBean;
import org.nutz.json.Json;
import org.nutz.log.Log;
import org.nutz.log.Logs;

/**
 * 消息发送（企业微信等）。Placeholder of this part until the system part's MsgApi and its stand-in land:
 * it only writes each message to the log.
 */
@IocBean
public class MsgApi {
    private static final Log log = Logs.get();

    public enum sendTool {
        wechat_enterprise, sms
    }

    public void sendMsg(String msg, List<Map> tousers, List<Map<String, String>> tools) {
        log.infof("msg to %s by %s: %s", Json.toJson(tousers), Json.toJson(tools), msg);
    }
}
