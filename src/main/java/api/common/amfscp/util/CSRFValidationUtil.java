/*
 * Keeps one random UUID per portlet session as a request token. The first call stores it in the
 * session's application scope, and each later call in that session returns the stored value.
 */
package api.common.amfscp.util;

import java.util.UUID;

import javax.portlet.PortletRequest;
import javax.portlet.PortletSession;

public class CSRFValidationUtil {

	public static String authToken(PortletRequest portletRequest) {
		PortletSession portletSession = portletRequest.getPortletSession();
		String authToken = (String)portletSession.getAttribute(_AUTH_TOKEN, PortletSession.APPLICATION_SCOPE);

		if (authToken == null) {
			authToken = UUID.randomUUID().toString();

			portletSession.setAttribute(_AUTH_TOKEN, authToken, PortletSession.APPLICATION_SCOPE);
		}

		return authToken;
	}

	private static final String _AUTH_TOKEN = CSRFValidationUtil.class.getName();

}
