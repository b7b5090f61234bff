/*
 * Runs plain SQL over the portal's JDBC connection for Procedure rows. Every public method that
 * touches the database hands a statement and its values to _execute. _execute binds the values in
 * order and, for queries, turns each result row into a new Procedure through its setters.
 * getProcedure builds on fetchProcedure, and updateProcedure uses fetchProcedure to choose between
 * insert and update.
 */
package svc.amfscp.procedure.service;

import com.liferay.portal.kernel.dao.jdbc.DataAccess;
import com.liferay.portal.kernel.dao.orm.QueryUtil;
import com.liferay.portal.kernel.exception.PortalException;
import com.liferay.portal.kernel.exception.SystemException;

import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import svc.amfscp.procedure.model.Procedure;

public class ProcedureLocalServiceUtil {

	public static Procedure createProcedure(long procedureId) {
		Procedure procedure = new Procedure();

		procedure.setProcedureId(procedureId);

		return procedure;
	}

	public static Procedure deleteProcedure(Procedure procedure) {
		// The passed object is returned whether or not a row matched.
		_execute("delete from AMFSCP_Procedure where procedureId = ?", procedure.getProcedureId());

		return procedure;
	}

	public static Procedure fetchProcedure(long procedureId) {
		List<Procedure> procedures = _execute("select * from AMFSCP_Procedure where procedureId = ?", procedureId);

		// Only the first row is used, and no match gives null rather than an exception.
		return procedures.isEmpty() ? null : procedures.get(0);
	}

	public static Procedure getProcedure(long procedureId) throws PortalException {
		Procedure procedure = fetchProcedure(procedureId);

		if (procedure == null) {
			// Unlike fetchProcedure, a missing id is an error here.
			throw new PortalException("No Procedure " + procedureId);
		}

		return procedure;
	}

	public static List<Procedure> getProcedures(int start, int end) {
		// Every row is loaded, ordered by id, and the slicing happens in memory.
		List<Procedure> procedures = _execute("select * from AMFSCP_Procedure order by procedureId");

		// QueryUtil.ALL_POS (-1) returns the full list and ignores end.
		if (start == QueryUtil.ALL_POS) {
			return procedures;
		}

		// The end is clamped to the row count. Example: 5 rows with start 0 and end 20 give rows 0
		// to 4. A start above the row count throws IndexOutOfBoundsException.
		return procedures.subList(start, Math.min(end, procedures.size()));
	}

	public static Procedure updateProcedure(Procedure procedure) {
		String sql = "update AMFSCP_Procedure set groupId = ?, companyId = ?, createdBy = ?, createDate = ?, modifiedBy = ?, modifiedDate = ?, title = ?, filesIn = ?, filesEn = ? where procedureId = ?";

		if (fetchProcedure(procedure.getProcedureId()) == null) {
			// Both statements list the same columns in the same order, with procedureId last, so
			// the single value list below fits either one.
			sql = "insert into AMFSCP_Procedure (groupId, companyId, createdBy, createDate, modifiedBy, modifiedDate, title, filesIn, filesEn, procedureId) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
		}

		_execute(sql, procedure.getGroupId(), procedure.getCompanyId(), procedure.getCreatedBy(), procedure.getCreateDate(), procedure.getModifiedBy(), procedure.getModifiedDate(), procedure.getTitle(), procedure.getFilesIn(), procedure.getFilesEn(), procedure.getProcedureId());

		return procedure;
	}

	private static List<Procedure> _execute(String sql, Object... values) {
		List<Procedure> procedures = new ArrayList<>();

		try (Connection connection = DataAccess.getConnection(); PreparedStatement preparedStatement = connection.prepareStatement(sql)) {
			for (int i = 0; i < values.length; i++) {
				// Any java.util.Date is rebound as a Timestamp with the same milliseconds, so the
				// driver gets a JDBC date-time type.
				preparedStatement.setObject(i + 1, (values[i] instanceof Date) ? new Timestamp(((Date)values[i]).getTime()) : values[i]);
			}

			// execute returns true only for a query, so for insert, update and delete the returned
			// list stays empty.
			if (preparedStatement.execute()) {
				ResultSet resultSet = preparedStatement.getResultSet();

				while (resultSet.next()) {
					Procedure procedure = new Procedure();

					for (Method method : Procedure.class.getMethods()) {
						if (method.getName().startsWith("set")) {
							// For example, setTitle reads column "Title". JDBC matches column
							// labels case-insensitively, so it finds the table's title column.
							method.invoke(procedure, resultSet.getObject(method.getName().substring(3)));
						}
					}

					procedures.add(procedure);
				}
			}
		}
		catch (ReflectiveOperationException | SQLException exception) {
			// Checked reflection and SQL failures are rethrown unchecked, so no method here
			// declares them.
			throw new SystemException(exception);
		}

		return procedures;
	}

}
