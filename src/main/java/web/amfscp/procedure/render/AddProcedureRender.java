/*
 * Handles the procedure portlet's "createProcRender" render command. It requires three boolean
 * request flags, then loads a procedure by its id or builds a new unsaved one. The procedure is
 * exposed to the admin JSP as the "proc" attribute. A failed check or any exception returns the
 * error page instead.
 */
package web.amfscp.procedure.render;

import com.liferay.portal.kernel.log.Log;
import com.liferay.portal.kernel.log.LogFactoryUtil;
import com.liferay.portal.kernel.portlet.bridges.mvc.MVCRenderCommand;
import com.liferay.portal.kernel.util.ParamUtil;

import javax.portlet.PortletException;
import javax.portlet.RenderRequest;
import javax.portlet.RenderResponse;

import org.osgi.service.component.annotations.Component;

import svc.amfscp.procedure.model.Procedure;
import svc.amfscp.procedure.service.ProcedureLocalServiceUtil;

@Component(immediate = true, property = { "mvc.command.name=createProcRender",
		"javax.portlet.name=web_amfscp_procedure_AmfscpProcedureWebPortlet" }, service = MVCRenderCommand.class)

public class AddProcedureRender implements MVCRenderCommand {

	private Log log = LogFactoryUtil.getLog(this.getClass());

	@Override
	public String render(RenderRequest renderRequest, RenderResponse renderResponse) throws PortletException {
		try {
			boolean isAuthorized = ParamUtil.getBoolean(renderRequest, "isAuthorized");
			boolean validCSRF = ParamUtil.getBoolean(renderRequest, "validCSRF");
			boolean xssPass = ParamUtil.getBoolean(renderRequest, "xssPass");

			// A missing flag parameter reads as false, so all three must be sent as true to get
			// past here.
			if (!(isAuthorized && validCSRF && xssPass))
				return "/error.jsp";

			Procedure proc = null;
			long procId = ParamUtil.getLong(renderRequest, "id");
			// An absent id reads as 0, which takes the new-procedure branch; an unknown positive
			// id can leave "proc" null.
			if (procId > 0) {
				proc = ProcedureLocalServiceUtil.fetchProcedure(procId);

			} else {
				proc = ProcedureLocalServiceUtil.createProcedure(0);
			}
			renderRequest.setAttribute("proc", proc);
		} catch (Exception e) {
			// Only the exception message is logged, without its stack trace.
			log.error("Error while rendering procedure: " + e.getMessage());
			return "/error.jsp";
		}
		return "/admin/procedure_admin.jsp";
	}
}
