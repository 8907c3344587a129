package io.v.nutz.web.commons.shiro.token;

import org.nutz.integration.shiro.CaptchaUsernamePasswordToken;

/**
 * The sign-in of a platform user by login name, once the person has been checked elsewhere (CAS).
 */
public class PlatformCaptchaToken extends CaptchaUsernamePasswordToken {

    public PlatformCaptchaToken(String username, String password, boolean rememberMe, String host, String captcha) {
        super(username, password, rememberMe, host, captcha);
    }
}
