import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.liferay.portal.kernel.dao.jdbc.DataAccess;

import java.sql.ResultSet;

import org.junit.Test;

import svc.amfscp.procedure.service.ProcedureLocalServiceUtil;

public class ProcedureJobsTest {

	@Test
	public void testDashboard() throws Exception {
		_save("0", "Dashboard");
		assertTrue(StandInPortal.run("dashboard en_US").matches("(?s).*/dashboard_procedure.jsp.*typeEn: true.*title=Dashboard.*"));
		assertTrue(StandInPortal.run("dashboard in_ID").contains("typeEn: false"));
	}

	@Test
	public void testDelete() throws Exception {
		long id = _save("0", "Delete");

		assertTrue(StandInPortal.run("delete " + id).contains("messages: [success-delete-proc]"));

		for (String line : new String[] {"delete " + id, "delete 0", "delete <b>"}) {
			assertTrue(StandInPortal.run(line).contains("errors: [failed-delete-proc]"));
		}
	}

	@Test
	public void testFlags() throws Exception {
		long id = _save("0", "Flags");
		int count = ProcedureLocalServiceUtil.getProcedures(-1, -1).size();

		assertTrue(StandInPortal.run("save 0 - - <b>Markup</b>").contains("errors: [failed-save-notifikasi]"));

		for (boolean administrator : new boolean[] {true, false}) {
			StandInPortal.authToken = administrator ? "wrong" : StandInPortal.authToken;
			StandInPortal.administrator = administrator;

			for (String line : new String[] {"save 0 - - Refused", "delete " + id, "form " + id}) {
				assertTrue(StandInPortal.run(line).contains("jsp: /error.jsp"));
			}

			StandInPortal.run("list");
		}

		StandInPortal.administrator = true;
		assertEquals(count, ProcedureLocalServiceUtil.getProcedures(-1, -1).size());
	}

	@Test
	public void testForm() throws Exception {
		long id = _save("0", "Form");

		assertTrue(StandInPortal.run("form " + id).matches("(?s).*/admin/procedure_admin.jsp.*proc: .procedureId=" + id + ",.*title=Form.*"));
		assertTrue(StandInPortal.run("form").contains("proc: {procedureId=0,"));
	}

	@Test
	public void testList() throws Exception {
		_save("0", "List");
		assertTrue(StandInPortal.run("list").matches("(?s).*/view.jsp.*isAdmin: true.*title=List, filesIn=/documents/20121/\\d+/pom.xml/.*"));
	}

	@Test
	public void testSave() throws Exception {
		long id = _save("0", "Save");

		assertEquals(id, _save(String.valueOf(id), "Saved"));
		assertTrue(ProcedureLocalServiceUtil.getProcedure(id).toString().matches(".*filesIn=\\d+, filesEn=\\d+}"));

		ResultSet resultSet = DataAccess.getConnection().createStatement().executeQuery("select action from AMFSCP_AuditTrail where classPK = '" + id + "' order by auditTrailId");

		resultSet.next();
		assertEquals("CREATE", resultSet.getString(1));
		resultSet.next();
		assertEquals("UPDATE", resultSet.getString(1));
	}

	private long _save(String id, String title) throws Exception {
		StandInPortal.run("list");
		assertTrue(StandInPortal.run("save " + id + " pom.xml pom.xml " + title).contains("messages: [success-save-notifikasi]"));

		return ProcedureLocalServiceUtil.getProcedures(-1, -1).stream().filter(procedure -> procedure.getTitle().equals(title)).findFirst().get().getProcedureId();
	}

}
