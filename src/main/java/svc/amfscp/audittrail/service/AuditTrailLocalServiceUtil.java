/*
 * Inserts one AMFSCP_AuditTrail row per call. The company and user come from the request's
 * ThemeDisplay, the row id from the counter service and the time from the clock. The model is
 * stored as its string form.
 */
package svc.amfscp.audittrail.service;

import com.liferay.counter.kernel.service.CounterLocalServiceUtil;
import com.liferay.portal.kernel.dao.jdbc.DataAccess;
import com.liferay.portal.kernel.exception.SystemException;
import com.liferay.portal.kernel.theme.ThemeDisplay;
import com.liferay.portal.kernel.util.WebKeys;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;

import javax.portlet.PortletRequest;

public class AuditTrailLocalServiceUtil {

	public static void saveAuditTrail(PortletRequest portletRequest, String className, String classPK, Object model, String action) {
		ThemeDisplay themeDisplay = (ThemeDisplay)portletRequest.getAttribute(WebKeys.THEME_DISPLAY);
		// The order here must match the column list of the insert, and a null model is stored as
		// the text "null".
		Object[] values = {CounterLocalServiceUtil.increment(), themeDisplay.getCompanyId(), themeDisplay.getUserId(), className, classPK, action, String.valueOf(model), new Timestamp(System.currentTimeMillis())};

		try (Connection connection = DataAccess.getConnection(); PreparedStatement preparedStatement = connection.prepareStatement("insert into AMFSCP_AuditTrail (auditTrailId, companyId, userId, className, classPK, action, model, createDate) values (?, ?, ?, ?, ?, ?, ?, ?)")) {
			for (int i = 0; i < values.length; i++) {
				preparedStatement.setObject(i + 1, values[i]);
			}

			preparedStatement.executeUpdate();
		}
		catch (SQLException sqlException) {
			// SQL failures are rethrown unchecked after try-with-resources has closed the
			// statement and connection, so callers need no catch block.
			throw new SystemException(sqlException);
		}
	}

}
