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

	public static void saveAuditTrail(
		PortletRequest portletRequest, String className, String classPK,
		Object model, String action) {

		ThemeDisplay themeDisplay = (ThemeDisplay)portletRequest.getAttribute(
			WebKeys.THEME_DISPLAY);

		try (Connection connection = DataAccess.getConnection();
			PreparedStatement preparedStatement = connection.prepareStatement(
				"insert into AMFSCP_AuditTrail (auditTrailId, companyId, " +
					"userId, className, classPK, action, model, createDate) " +
						"values (?, ?, ?, ?, ?, ?, ?, ?)")) {

			preparedStatement.setLong(1, CounterLocalServiceUtil.increment());
			preparedStatement.setLong(2, themeDisplay.getCompanyId());
			preparedStatement.setLong(3, themeDisplay.getUserId());
			preparedStatement.setString(4, className);
			preparedStatement.setString(5, classPK);
			preparedStatement.setString(6, action);
			preparedStatement.setString(7, String.valueOf(model));
			preparedStatement.setTimestamp(
				8, new Timestamp(System.currentTimeMillis()));

			preparedStatement.executeUpdate();
		}
		catch (SQLException sqlException) {
			throw new SystemException(sqlException);
		}
	}

}
