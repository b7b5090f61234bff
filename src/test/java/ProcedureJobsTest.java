import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static web.amfscp.procedure.constants.AmfscpProcedureWebPortletKeys.AMFSCPDASHBOARDPROEWEB;
import static web.amfscp.procedure.constants.AmfscpProcedureWebPortletKeys.AMFSCPPROCEDUREWEB;

import com.liferay.portal.kernel.dao.jdbc.DataAccess;

import java.io.File;
import java.sql.ResultSet;
import java.util.Locale;
import java.util.Map;

import org.junit.Test;

import svc.amfscp.procedure.model.Procedure;
import svc.amfscp.procedure.service.ProcedureLocalServiceUtil;

public class ProcedureJobsTest {

	@Test
	public void testDashboard() throws Exception {
		_save("0", "Dashboard");
		assertEquals("/dashboard_procedure.jsp", _render(AMFSCPDASHBOARDPROEWEB, Locale.US).get("jsp"));
		assertEquals(true, _render(AMFSCPDASHBOARDPROEWEB, Locale.US).get("typeEn"));
		assertEquals(false, _render(AMFSCPDASHBOARDPROEWEB, new Locale("in", "ID")).get("typeEn"));
		assertTrue(_render(AMFSCPDASHBOARDPROEWEB, Locale.US).get("listProc").toString().contains("title=Dashboard"));
	}

	@Test
	public void testDelete() throws Exception {
		long id = _save("0", "Delete");

		assertEquals("[success-delete-proc]", _action("deleteProc", "id", String.valueOf(id), "authToken", _authToken()).get("messages").toString());
		assertNull(ProcedureLocalServiceUtil.fetchProcedure(id));
		assertEquals("[failed-delete-proc]", _action("deleteProc", "id", String.valueOf(id), "authToken", _authToken()).get("errors").toString());
		assertEquals("[failed-delete-proc]", _action("deleteProc", "id", "0", "authToken", _authToken()).get("errors").toString());
	}

	@Test
	public void testFlags() throws Exception {
		String id = String.valueOf(_save("0", "Flags"));
		int count = ProcedureLocalServiceUtil.getProcedures(-1, -1).size();

		assertEquals("/error.jsp", _action("addProcedure", "title", "No token").get("mvcPath"));
		assertEquals("/error.jsp", _action("deleteProc", "id", id, "authToken", "wrong").get("jsp"));
		assertEquals("/error.jsp", _form(id, "wrong").get("jsp"));
		assertEquals("[failed-save-notifikasi]", _action("addProcedure", "title", "<b>x</b>", "authToken", _authToken()).get("errors").toString());
		assertEquals("[failed-delete-proc]", _action("deleteProc", "id", id, "authToken", _authToken(), "note", "<script>").get("errors").toString());

		String authToken = _authToken();

		StandInPortal.administrator = false;

		try {
			assertEquals("/error.jsp", _action("addProcedure", "title", "Not admin", "authToken", authToken).get("jsp"));
			assertEquals("/error.jsp", _action("deleteProc", "id", id, "authToken", authToken).get("jsp"));
			assertEquals("/error.jsp", _form(id, authToken).get("jsp"));
		}
		finally {
			StandInPortal.administrator = true;
		}

		assertEquals(count, ProcedureLocalServiceUtil.getProcedures(-1, -1).size());
	}

	@Test
	public void testForm() throws Exception {
		long id = _save("0", "Form");

		assertEquals("/admin/procedure_admin.jsp", _form(String.valueOf(id), _authToken()).get("jsp"));
		assertEquals("Form", ((Procedure)_form(String.valueOf(id), _authToken()).get("proc")).getTitle());
		assertEquals(0, ((Procedure)_form("0", _authToken()).get("proc")).getProcedureId());
	}

	@Test
	public void testList() throws Exception {
		_save("0", "List");

		Map<String, Object> result = _render(AMFSCPPROCEDUREWEB, Locale.US);

		assertEquals("/view.jsp", result.get("jsp"));
		assertEquals(true, result.get("isAdmin"));
		assertTrue(result.get("listProc").toString().matches(".*title=List, filesIn=/documents/20121/\\d+/pom.xml/.*"));
	}

	@Test
	public void testSave() throws Exception {
		long id = _save("0", "Save");

		assertTrue(ProcedureLocalServiceUtil.getProcedure(id).toString().matches(".*filesIn=\\d+, filesEn=\\d+}"));
		assertEquals(id, _save(String.valueOf(id), "Saved again"));

		ResultSet resultSet = DataAccess.getConnection().createStatement().executeQuery("select action from AMFSCP_AuditTrail where classPK = '" + id + "' order by auditTrailId");

		resultSet.next();
		assertEquals("CREATE", resultSet.getString(1));
		resultSet.next();
		assertEquals("UPDATE", resultSet.getString(1));
	}

	private Map<String, Object> _action(String name, String... parameters) throws Exception {
		return StandInPortal.action(AMFSCPPROCEDUREWEB, name, Map.of("uploadUrl", new File("pom.xml"), "uploadUrlEn", new File("pom.xml")), parameters);
	}

	private String _authToken() throws Exception {
		return (String)_render(AMFSCPPROCEDUREWEB, Locale.US).get("authToken");
	}

	private Map<String, Object> _form(String id, String authToken) throws Exception {
		return _render(AMFSCPPROCEDUREWEB, Locale.US, "mvcRenderCommandName", "createProcRender", "id", id, "authToken", authToken);
	}

	private Map<String, Object> _render(String portletName, Locale locale, String... parameters) throws Exception {
		return StandInPortal.render(portletName, locale, parameters);
	}

	private long _save(String id, String title) throws Exception {
		assertEquals("[success-save-notifikasi]", _action("addProcedure", "id", id, "title", title, "authToken", _authToken()).get("messages").toString());

		for (Procedure procedure : ProcedureLocalServiceUtil.getProcedures(-1, -1)) {
			if (procedure.getTitle().equals(title)) {
				return procedure.getProcedureId();
			}
		}

		return 0;
	}

}
