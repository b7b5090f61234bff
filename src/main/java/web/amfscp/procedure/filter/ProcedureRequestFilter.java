/*
 * Filters action and render requests of the procedure portlet. For each request it computes three
 * flags and exposes them to the portlet as request parameters holding "true" or "false". The flags
 * say whether the user has the administrator role, whether the request's authToken matches the
 * session token, and whether every parameter value is free of markup. All other parameters pass
 * through untouched.
 */
package web.amfscp.procedure.filter;

import api.common.amfscp.util.CSRFValidationUtil;

import java.io.IOException;
import java.util.Arrays;
import java.util.Map;

import javax.portlet.ActionRequest;
import javax.portlet.ActionResponse;
import javax.portlet.PortletException;
import javax.portlet.PortletRequest;
import javax.portlet.RenderRequest;
import javax.portlet.RenderResponse;
import javax.portlet.filter.ActionFilter;
import javax.portlet.filter.ActionRequestWrapper;
import javax.portlet.filter.FilterChain;
import javax.portlet.filter.FilterConfig;
import javax.portlet.filter.PortletFilter;
import javax.portlet.filter.RenderFilter;
import javax.portlet.filter.RenderRequestWrapper;

import org.osgi.service.component.annotations.Component;

import web.amfscp.procedure.constants.AmfscpProcedureWebPortletKeys;
import web.amfscp.procedure.constants.ProcedureConstans;

/**
 * The OSGi property binds this filter to the procedure portlet only, and both interfaces make it
 * run for actions as well as renders.
 */
@Component(immediate = true, property = "javax.portlet.name=" + AmfscpProcedureWebPortletKeys.AMFSCPPROCEDUREWEB, service = PortletFilter.class)
public class ProcedureRequestFilter implements ActionFilter, RenderFilter {

	@Override
	public void doFilter(ActionRequest actionRequest, ActionResponse actionResponse, FilterChain filterChain) throws IOException, PortletException {
		Map<String, String> flags = _getFlags(actionRequest);

		filterChain.doFilter(new ActionRequestWrapper(actionRequest) {

			public String getParameter(String name) {
				// A flag name always wins over a client parameter of the same name. Only
				// getParameter is overridden, so the flags are visible through that method alone.
				return flags.getOrDefault(name, super.getParameter(name));
			}

		}, actionResponse);
	}

	@Override
	public void doFilter(RenderRequest renderRequest, RenderResponse renderResponse, FilterChain filterChain) throws IOException, PortletException {
		Map<String, String> flags = _getFlags(renderRequest);

		filterChain.doFilter(new RenderRequestWrapper(renderRequest) {

			public String getParameter(String name) {
				return flags.getOrDefault(name, super.getParameter(name));
			}

		}, renderResponse);
	}

	public void destroy() {
	}

	public void init(FilterConfig filterConfig) {
	}

	private Map<String, String> _getFlags(PortletRequest portletRequest) {
		// A value fails if a "<" is followed by a letter, "/", "!" or "?", and (?s) lets the match
		// span line breaks. Example: "a < b" passes, while "<b>" and "x<!--" fail.
		boolean xssPass = portletRequest.getParameterMap().values().stream().flatMap(Arrays::stream).noneMatch(value -> value.matches("(?s).*<[a-zA-Z/!?].*"));
		// On a session's first request authToken creates the token, so a request without a
		// matching authToken parameter, including one with none at all, gets false.
		boolean validCSRF = CSRFValidationUtil.authToken(portletRequest).equals(portletRequest.getParameter("authToken"));

		return Map.of("isAuthorized", String.valueOf(portletRequest.isUserInRole(ProcedureConstans.ROLE_ADMINISTRATOR)), "validCSRF", String.valueOf(validCSRF), "xssPass", String.valueOf(xssPass));
	}

}
