/*
 * Wraps two cas-client-core filters into one Nutz Boot web filter. The ticket validation filter
 * runs first, then the authentication check, then the rest of the chain. The framework reads the
 * name, path, dispatcher types, init parameters and order from this bean. The parameters from
 * getInitParameters reach both inner filters through the one FilterConfig that init receives.
 */
package io.v.nutz.web.commons.filter;

import java.io.IOException;
import java.util.EnumSet;
import java.util.Map;

import javax.servlet.DispatcherType;
import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

import org.jasig.cas.client.authentication.AuthenticationFilter;
import org.jasig.cas.client.validation.Cas20ProxyReceivingTicketValidationFilter;
import org.nutz.boot.starter.WebFilterFace;
import org.nutz.ioc.impl.PropertiesProxy;
import org.nutz.ioc.loader.annotation.Inject;
import org.nutz.ioc.loader.annotation.IocBean;

/**
 * cas-client-core's filters in front of the CAS sign-in: a ticket is validated against the CAS server
 * (the assertion then stands in the session), and a request without a signed-in person is sent to
 * the CAS server's login page. Addresses come from the settings cas.server.url and cas.service.server.
 */
@IocBean
public class CasFilter implements WebFilterFace, Filter {

    @Inject
    private PropertiesProxy conf;

    /**
     * Must run before the authentication check, so that a request carrying a ticket is validated
     * and its assertion stored before anyone checks whether a person is signed in.
     */
    private final Cas20ProxyReceivingTicketValidationFilter validation = new Cas20ProxyReceivingTicketValidationFilter();

    private final AuthenticationFilter authentication = new AuthenticationFilter();

    @Override
    public void init(FilterConfig filterConfig) throws ServletException {
        // Both inner filters start from the same FilterConfig, so a single set of parameters
        // serves them both.
        validation.init(filterConfig);
        authentication.init(filterConfig);
    }

    @Override
    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
        // The lambda is the chain handed to validation. If validation passes the request on,
        // authentication runs and then the real chain. If validation answers the request itself,
        // such as with a redirect, neither later step runs.
        validation.doFilter(request, response, (req, resp) -> authentication.doFilter(req, resp, chain));
    }

    @Override
    public void destroy() {
        // Destroys the inner filters in the same order they were started.
        validation.destroy();
        authentication.destroy();
    }

    @Override
    public String getName() {
        return "cas";
    }

    @Override
    public String getPathSpec() {
        // Guards only this path, so this filter never sees any other URL.
        return "/mobile/cas/login";
    }

    @Override
    public EnumSet<DispatcherType> getDispatches() {
        // Covers direct requests only, so forwards and includes skip the filter.
        return EnumSet.of(DispatcherType.REQUEST);
    }

    @Override
    public Filter getFilter() {
        // The bean is itself the servlet filter, so the init, doFilter and destroy methods above
        // are what run.
        return this;
    }

    @Override
    public Map<String, String> getInitParameters() {
        // Both settings are required: if either is absent, conf.get gives null and Map.of throws
        // NullPointerException. The login page is the server prefix followed by /login.
        String server = conf.get("cas.server.url");
        return Map.of("casServerUrlPrefix", server,
                "casServerLoginUrl", server + "/login",
                "serverName", conf.get("cas.service.server"));
    }

    @Override
    public int getOrder() {
        // Uses an order value five below the Shiro filter's, and Nutz Boot runs lower orders
        // first, so the CAS ticket is handled before Shiro.
        return FilterOrder.ShiroFilter - 5;
    }
}
