/*
 * Queues each key of the array on the request as a session error or success message, in array
 * order, and an empty array adds nothing.
 */
package api.common.amfscp.util;

import com.liferay.portal.kernel.servlet.SessionErrors;
import com.liferay.portal.kernel.servlet.SessionMessages;

import javax.portlet.PortletRequest;

public class CommonUtil {

	public static void errorMessage(PortletRequest portletRequest, String[] keys) {
		for (String key : keys) {
			SessionErrors.add(portletRequest, key);
		}
	}

	public static void successMessage(PortletRequest portletRequest, String[] keys) {
		for (String key : keys) {
			SessionMessages.add(portletRequest, key);
		}
	}

}
