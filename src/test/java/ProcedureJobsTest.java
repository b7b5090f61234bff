/*
 * Drives the procedure and dashboard portlets through StandInPortal.run command lines and checks
 * the printed text against regexes. _save lists first to capture a current authToken, saves a
 * procedure with pom.xml as both files and finds the new id by its title. The tests share one
 * database, so each uses its own title.
 */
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
		// en_US selects the English variant and in_ID the other one, as the typeEn line shows.
		_run("dashboard en_US", "/dashboard_procedure.jsp.*typeEn: true.*title=Dashboard");
		_run("dashboard in_ID", "typeEn: false");
	}

	@Test
	public void testDelete() throws Exception {
		long id = _save("0", "Delete");

		_run("delete " + id, "success-delete-proc]");

		// Deleting an id that was already deleted, id 0 and a markup value all fail.
		for (String line : new String[] {"delete " + id, "delete 0", "delete <b>"}) {
			_run(line, "failed-delete-proc]");
		}
	}

	@Test
	public void testFlags() throws Exception {
		long id = _save("0", "Flags");

		// The markup title trips the xssPass flag, so the save is refused.
		_run("save 0 - - <b>Markup</b>", "failed-save-notifikasi]");

		for (boolean administrator : new boolean[] {true, false}) {
			// The administrator pass sends a wrong token, and the other pass keeps a valid one, so
			// each pass fails one check at a time.
			StandInPortal.authToken = administrator ? "wrong" : StandInPortal.authToken;
			StandInPortal.administrator = administrator;

			for (String line : new String[] {"save 0 - - Refused", "delete " + id, "form " + id}) {
				_run(line, "jsp: /error.jsp");
			}

			// Listing stores a fresh valid token, which the next pass and the final check rely on.
			StandInPortal.run("list");
		}

		StandInPortal.administrator = true;
		// Neither the markup save nor the refused saves left a row.
		assertTrue(!StandInPortal.run("list").matches("(?s).*(Markup|Refused).*"));
	}

	@Test
	public void testForm() throws Exception {
		long id = _save("0", "Form");

		_run("form " + id, "/admin/procedure_admin.jsp.*proc: .procedureId=" + id + ",.*title=Form");
		_run("form", "proc: .procedureId=0,");
	}

	@Test
	public void testList() throws Exception {
		_save("0", "List");
		// 20121 is the scope group that StandInPortal sets, and the file link comes out as a
		// download URL.
		_run("list", "/view.jsp.*isAdmin: true.*title=List, filesIn=/documents/20121/\\d+/pom.xml/[\\w-]+\\?download=true");
	}

	@Test
	public void testSave() throws Exception {
		long id = _save("0", "Save");

		assertEquals(id, _save(String.valueOf(id), "Saved"));
		_run("form " + id, "proc: .procedureId=" + id + ",.*title=Saved, filesIn=\\d+, filesEn=\\d+}");

		// listagg is H2 syntax, and classPK is compared as text because the audit column holds it
		// as a string.
		ResultSet resultSet = DataAccess.getConnection().createStatement().executeQuery("select listagg(action) within group (order by auditTrailId) from AMFSCP_AuditTrail where classPK = '" + id + "'");

		resultSet.next();
		// One save that creates and one that updates must log exactly these two actions, in id
		// order.
		assertEquals("CREATE,UPDATE", resultSet.getString(1));
	}

	private void _run(String line, String regex) throws Exception {
		assertTrue(StandInPortal.run(line).matches("(?s).*" + regex + ".*"));
	}

	private long _save(String id, String title) throws Exception {
		// The list render sets a fresh authToken, which the save command then sends.
		StandInPortal.run("list");
		_run("save " + id + " pom.xml pom.xml " + title, "success-save-notifikasi]");

		// -1 is QueryUtil.ALL_POS, which returns every row. get() throws if no row has the title.
		return ProcedureLocalServiceUtil.getProcedures(-1, -1).stream().filter(procedure -> procedure.getTitle().equals(title)).findFirst().get().getProcedureId();
	}

}
