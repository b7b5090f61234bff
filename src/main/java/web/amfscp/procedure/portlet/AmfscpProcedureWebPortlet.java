/*
 * Renders the procedure management view and handles deletion. render loads every Procedure and
 * turns each stored file entry id into a download URL on an unsaved copy. It passes the list, a
 * CSRF token, an administrator flag and a localized delete prompt to view.jsp as request
 * attributes. deleteProc repeats the flag checks of AddProcedureAction before it removes a record
 * by id, and reports success or failure through CommonUtil message keys. Errors in either method
 * are logged and do not propagate.
 */
package web.amfscp.procedure.portlet;

import api.common.amfscp.util.CSRFValidationUtil;
import api.common.amfscp.util.CommonUtil;
import api.common.amfscp.util.DocumentMediaUtil;

import com.liferay.portal.kernel.language.LanguageUtil;
import com.liferay.portal.kernel.log.Log;
import com.liferay.portal.kernel.log.LogFactoryUtil;
import com.liferay.portal.kernel.portlet.bridges.mvc.MVCPortlet;
import com.liferay.portal.kernel.theme.ThemeDisplay;
import com.liferay.portal.kernel.util.JavaConstants;
import com.liferay.portal.kernel.util.ParamUtil;
import com.liferay.portal.kernel.util.Validator;
import com.liferay.portal.kernel.util.WebKeys;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javax.portlet.ActionRequest;
import javax.portlet.ActionResponse;
import javax.portlet.Portlet;
import javax.portlet.PortletConfig;
import javax.portlet.PortletException;
import javax.portlet.ProcessAction;
import javax.portlet.RenderRequest;
import javax.portlet.RenderResponse;

import org.osgi.service.component.annotations.Component;

import svc.amfscp.procedure.model.Procedure;
import svc.amfscp.procedure.service.ProcedureLocalServiceUtil;
import web.amfscp.procedure.constants.AmfscpProcedureWebPortletKeys;
import web.amfscp.procedure.constants.ProcedureConstans;

/**
 * The portlet name is the same constant that AddProcedureAction registers against, which routes
 * the addProcedure command to this portlet.
 */
@Component(
		immediate = true,
		property = {
				"com.liferay.portlet.display-category=" + AmfscpProcedureWebPortletKeys.DISPLAY_CATEGORY,
				"com.liferay.portlet.header-portlet-css=/css/main.css",
				"com.liferay.portlet.instanceable=true",
				"javax.portlet.display-name=" + AmfscpProcedureWebPortletKeys.PROCEDURE_DISPLAY_NAME,
				"javax.portlet.init-param.template-path=/",
				"javax.portlet.init-param.view-template=/view.jsp",
				"javax.portlet.name=" + AmfscpProcedureWebPortletKeys.AMFSCPPROCEDUREWEB,
				"javax.portlet.resource-bundle=content.Language",
				"javax.portlet.version=3.0",
				"javax.portlet.security-role-ref=power-user,user"

		},
		service = Portlet.class
	)
public class AmfscpProcedureWebPortlet extends MVCPortlet {

	private static Log log = LogFactoryUtil.getLog(AmfscpProcedureWebPortlet.class);

	@Override
	public void render(RenderRequest renderRequest, RenderResponse renderResponse)
			throws IOException, PortletException {
		log.info("procedure render - start");
		List<Procedure> listFinalProc = new ArrayList<Procedure>();		
		try {	
			ThemeDisplay themeDisplay = (ThemeDisplay) renderRequest.getAttribute(WebKeys.THEME_DISPLAY);	
			PortletConfig portletConfig = (PortletConfig) renderRequest.getAttribute(JavaConstants.JAVAX_PORTLET_CONFIG);  
			ResourceBundle rb = portletConfig.getResourceBundle(themeDisplay.getLocale());  
			
			// The bounds -1, -1 request every row with no paging.
			List<Procedure> listProc = ProcedureLocalServiceUtil.getProcedures(-1, -1);						
			for (Procedure item : listProc) {
				// Copy for the view, with download URLs in place of file entry ids
				Procedure pc = ProcedureLocalServiceUtil.createProcedure(0);

				// These stay null when the record has no file, so the view gets null rather than a
				// URL for that language.
				String resultIn = null;
				String resultEn = null;
		
				if(Validator.isNotNull(item.getFilesIn())) {
					// The stored value must parse as a long. A non-numeric value throws
					// NumberFormatException, which stops the loop and skips every setAttribute
					// below, so the view renders without listProc.
					long fileId = Long.parseLong(item.getFilesIn());
					resultIn = DocumentMediaUtil.generateURL(fileId, true);

				}
		
				if(Validator.isNotNull(item.getFilesEn())) {
					long fileId = Long.parseLong(item.getFilesEn());
					resultEn = DocumentMediaUtil.generateURL(fileId, true);
		
				}
		
				// Only id, title, dates and the two URLs are copied. Other fields of the copy keep
				// the defaults from createProcedure(0), which builds the object without saving it.
				pc.setProcedureId(item.getProcedureId());
				pc.setTitle(item.getTitle());
				pc.setCreateDate(item.getCreateDate());
				pc.setModifiedDate(item.getModifiedDate());
				pc.setFilesIn(resultIn);
				pc.setFilesEn(resultEn);
				listFinalProc.add(pc);
			}
			String authToken = CSRFValidationUtil.authToken(renderRequest);
			// isAdmin is true only when the request user maps to the Administrator role.
			boolean isAdministrator = renderRequest.isUserInRole(ProcedureConstans.ROLE_ADMINISTRATOR);
			renderRequest.setAttribute(ProcedureConstans.IS_ADMINISTRATOR, isAdministrator);
			renderRequest.setAttribute("authToken", authToken);
			renderRequest.setAttribute("listProc", listFinalProc);
			renderRequest.setAttribute("locale", renderRequest.getLocale());
			renderRequest.setAttribute("deleteConfirmation",
					LanguageUtil.get(rb, "delete-confirmation"));

		}
		catch (Exception e) {
			log.error("Error while rendering parameter ui page: " + e.getMessage());
		}
		log.info("procedure render - end");
		// super.render runs even after an exception, so the view template is still dispatched.
		super.render(renderRequest, renderResponse);
	}
	
	// Action URLs named deleteProc are dispatched to this method by name rather than through a
	// separate MVC command component.
	@ProcessAction(name = "deleteProc")
	public void deleteProc(ActionRequest actionRequest, ActionResponse actionResponse) throws Exception {
		try {
			ThemeDisplay themeDisplay = (ThemeDisplay) actionRequest.getAttribute(WebKeys.THEME_DISPLAY);
			boolean isAuthorized = ParamUtil.getBoolean(actionRequest, "isAuthorized", false);
			boolean validCSRF = ParamUtil.getBoolean(actionRequest, "validCSRF", false);
			boolean xssPass = ParamUtil.getBoolean(actionRequest, "xssPass", false);
			// This is the same gate as in AddProcedureAction: missing flags go to /error.jsp
			// without a message, and a failed XSS flag throws into the catch.
			if (!isAuthorized || !validCSRF) {
				log.error("AddProcedureAction - isAuthorized : " + isAuthorized + " | validCSRF : " + validCSRF);
				actionResponse.getRenderParameters().setValue("mvcPath", "/error.jsp");
				return;
			}
			if (!xssPass) {
				PortletConfig portletConfig = (PortletConfig) actionRequest
						.getAttribute(JavaConstants.JAVAX_PORTLET_CONFIG);
				String msg = LanguageUtil.format(portletConfig.getResourceBundle(themeDisplay.getLocale()),
						"xss-validation-not-pass", xssPass);
				throw new Exception(msg);
			}

			long procId = ParamUtil.getLong(actionRequest, "id");
			// A missing id reads as 0 and is rejected here before any lookup; a positive id with
			// no row makes getProcedure throw.
			if (procId <= 0) {
				throw new PortletException("Procedure Id must not null");
			}
			Procedure proc = ProcedureLocalServiceUtil.getProcedure(procId);
			Procedure deleteProc = ProcedureLocalServiceUtil.deleteProcedure(proc);

			// A null return from deleteProcedure counts as failure and is reported as
			// failed-delete-proc.
			if (!Validator.isNotNull(deleteProc)) {
				throw new PortletException("Failed to delete");
			}

			CommonUtil.successMessage(actionRequest, new String[]{"success-delete-proc"});
		}
		catch (Exception e) {
			log.error("Error while deleteting data notifikasi page: " + e.getMessage());
			CommonUtil.errorMessage(actionRequest, new String[]{"failed-delete-proc"});

		}

	}

}
