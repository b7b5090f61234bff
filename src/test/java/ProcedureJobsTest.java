import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.liferay.portal.kernel.dao.jdbc.DataAccess;

import java.io.File;
import java.sql.ResultSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.junit.After;
import org.junit.Test;

import svc.amfscp.procedure.model.Procedure;
import svc.amfscp.procedure.service.ProcedureLocalServiceUtil;
import web.amfscp.procedure.constants.AmfscpProcedureWebPortletKeys;

public class ProcedureJobsTest {

	@After
	public void tearDown() {
		StandInPortal.administrator = true;
	}

	@Test
	public void testDashboard() throws Exception {
		long id = _save("0", "Dashboard");

		Map<String, Object> result = StandInPortal.render(AmfscpProcedureWebPortletKeys.AMFSCPDASHBOARDPROEWEB, Locale.US);

		assertEquals("/dashboard_procedure.jsp", result.get("jsp"));
		assertEquals(true, result.get("typeEn"));
		assertTrue(_titles(result).contains(id + "=Dashboard"));
		assertEquals(false, StandInPortal.render(AmfscpProcedureWebPortletKeys.AMFSCPDASHBOARDPROEWEB, new Locale("in", "ID")).get("typeEn"));
	}

	@Test
	public void testDelete() throws Exception {
		long id = _save("0", "Delete");

		assertEquals("[success-delete-proc]", _action("deleteProc", "id", String.valueOf(id), "authToken", _authToken()).get("messages").toString());
		assertNull(ProcedureLocalServiceUtil.fetchProcedure(id));

		for (String badId : new String[] {"0", String.valueOf(id)}) {
			assertEquals("[failed-delete-proc]", _action("deleteProc", "id", badId, "authToken", _authToken()).get("errors").toString());
		}
	}

	@Test
	public void testFlags() throws Exception {
		long id = _save("0", "Flags");
		int count = ProcedureLocalServiceUtil.getProcedures(-1, -1).size();

		assertEquals("/error.jsp", _action("addProcedure", "id", "0", "title", "No token").get("jsp"));
		assertEquals("/error.jsp", _action("deleteProc", "id", String.valueOf(id), "authToken", "wrong").get("mvcPath"));
		assertEquals("/error.jsp", _form(String.valueOf(id), "wrong").get("jsp"));
		assertEquals("[failed-save-notifikasi]", _action("addProcedure", "id", "0", "title", "<script>x</script>", "authToken", _authToken()).get("errors").toString());
		assertEquals("[failed-delete-proc]", _action("deleteProc", "id", String.valueOf(id), "authToken", _authToken(), "note", "<b>").get("errors").toString());

		String authToken = _authToken();

		StandInPortal.administrator = false;

		assertEquals("/error.jsp", _action("addProcedure", "id", "0", "title", "Not admin", "authToken", authToken).get("jsp"));
		assertEquals("/error.jsp", _action("deleteProc", "id", String.valueOf(id), "authToken", authToken).get("jsp"));
		assertEquals("/error.jsp", _form(String.valueOf(id), authToken).get("jsp"));
		assertEquals(count, ProcedureLocalServiceUtil.getProcedures(-1, -1).size());
	}

	@Test
	public void testForm() throws Exception {
		long id = _save("0", "Form");

		Map<String, Object> result = _form(String.valueOf(id), _authToken());

		assertEquals("/admin/procedure_admin.jsp", result.get("jsp"));
		assertEquals("Form", ((Procedure)result.get("proc")).getTitle());
		assertEquals(0, ((Procedure)_form("0", _authToken()).get("proc")).getProcedureId());
	}

	@Test
	public void testList() throws Exception {
		long id = _save("0", "List");

		Map<String, Object> result = StandInPortal.render(AmfscpProcedureWebPortletKeys.AMFSCPPROCEDUREWEB, Locale.US);

		assertEquals("/view.jsp", result.get("jsp"));
		assertEquals(true, result.get("isAdmin"));
		assertTrue(_titles(result).contains(id + "=List"));
		assertTrue(result.get("listProc").toString().contains("filesIn=/documents/20121/"));
	}

	@Test
	public void testSave() throws Exception {
		long id = _save("0", "Save");
		Procedure procedure = ProcedureLocalServiceUtil.getProcedure(id);

		assertTrue(Long.parseLong(procedure.getFilesIn()) > 0);
		assertTrue(Long.parseLong(procedure.getFilesEn()) > 0);
		assertEquals(id, _save(String.valueOf(id), "Saved again"));
		assertEquals("Saved again", ProcedureLocalServiceUtil.getProcedure(id).getTitle());

		ResultSet resultSet = DataAccess.getConnection().createStatement().executeQuery("select action from AMFSCP_AuditTrail where classPK = '" + id + "' order by auditTrailId");

		resultSet.next();
		assertEquals("CREATE", resultSet.getString(1));
		resultSet.next();
		assertEquals("UPDATE", resultSet.getString(1));
	}

	private Map<String, Object> _action(String name, String... parameters) throws Exception {
		return StandInPortal.action(AmfscpProcedureWebPortletKeys.AMFSCPPROCEDUREWEB, name, Map.of("uploadUrl", _FILE, "uploadUrlEn", _FILE), parameters);
	}

	private String _authToken() throws Exception {
		return (String)StandInPortal.render(AmfscpProcedureWebPortletKeys.AMFSCPPROCEDUREWEB, Locale.US).get("authToken");
	}

	private Map<String, Object> _form(String id, String authToken) throws Exception {
		return StandInPortal.render(AmfscpProcedureWebPortletKeys.AMFSCPPROCEDUREWEB, Locale.US, "mvcRenderCommandName", "createProcRender", "id", id, "authToken", authToken);
	}

	private long _save(String id, String title) throws Exception {
		Map<String, Object> result = _action("addProcedure", "id", id, "title", title, "authToken", _authToken());

		assertEquals("[success-save-notifikasi]", result.get("messages").toString());

		List<Procedure> procedures = ProcedureLocalServiceUtil.getProcedures(-1, -1);

		return procedures.stream().filter(procedure -> procedure.getTitle().equals(title)).findFirst().get().getProcedureId();
	}

	private List<String> _titles(Map<String, Object> result) {
		return ((List<Procedure>)result.get("listProc")).stream().map(procedure -> procedure.getProcedureId() + "=" + procedure.getTitle()).collect(java.util.stream.Collectors.toList());
	}

	private static final File _FILE = new File("pom.xml");

}
