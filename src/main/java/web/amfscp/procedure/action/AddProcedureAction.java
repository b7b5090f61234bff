/*
 * Handles the addProcedure action for the procedure portlet. It creates a new Procedure or updates
 * an existing one from a multipart form. The single method checks three request flags, reads the
 * two optional uploads, the id and the title, and stores uploaded files in document folders. It
 * then persists the record and writes an audit entry. Any exception, including a failed check or a
 * missing record, ends in the catch block, which logs it and queues the failed-save-notifikasi
 * error instead of rethrowing.
 */
package web.amfscp.procedure.action;

import api.common.amfscp.util.DocumentMediaUtil;

import com.liferay.counter.kernel.service.CounterLocalServiceUtil;
import com.liferay.portal.kernel.language.LanguageUtil;
import com.liferay.portal.kernel.log.Log;
import com.liferay.portal.kernel.log.LogFactoryUtil;
import com.liferay.portal.kernel.model.User;
import com.liferay.portal.kernel.portlet.bridges.mvc.BaseMVCActionCommand;
import com.liferay.portal.kernel.portlet.bridges.mvc.MVCActionCommand;
import com.liferay.portal.kernel.repository.model.FileEntry;
import com.liferay.portal.kernel.service.ServiceContext;
import com.liferay.portal.kernel.service.ServiceContextFactory;
import com.liferay.portal.kernel.servlet.SessionErrors;
import com.liferay.portal.kernel.servlet.SessionMessages;
import com.liferay.portal.kernel.theme.ThemeDisplay;
import com.liferay.portal.kernel.upload.UploadPortletRequest;
import com.liferay.portal.kernel.util.JavaConstants;
import com.liferay.portal.kernel.util.ParamUtil;
import com.liferay.portal.kernel.util.PortalUtil;
import com.liferay.portal.kernel.util.Validator;
import com.liferay.portal.kernel.util.WebKeys;

import java.io.File;
import java.util.Date;

import javax.portlet.ActionRequest;
import javax.portlet.ActionResponse;
import javax.portlet.PortletConfig;

import org.osgi.service.component.annotations.Component;

import svc.amfscp.audittrail.service.AuditTrailLocalServiceUtil;
import svc.amfscp.procedure.model.Procedure;
import svc.amfscp.procedure.service.ProcedureLocalServiceUtil;
import web.amfscp.procedure.constants.AmfscpProcedureWebPortletKeys;
import web.amfscp.procedure.constants.ProcedureConstans;

/**
 * The command name and portlet name properties bind this action command to the addProcedure form
 * of the procedure management portlet.
 */
@Component(
		immediate = true,
		property = {
			"mvc.command.name=" + ProcedureConstans.ADD_ACTION_PROCEDURE,
			"javax.portlet.name=" + AmfscpProcedureWebPortletKeys.AMFSCPPROCEDUREWEB
		},
		service = MVCActionCommand.class	
	)

public class AddProcedureAction extends BaseMVCActionCommand{
	private Log log = LogFactoryUtil.getLog(this.getClass());
	@Override
	protected void doProcessAction(ActionRequest actionRequest, ActionResponse actionResponse) throws Exception {
		try {
			// The multipart wrapper is needed to read the uploadUrl and uploadUrlEn files, which
			// the plain ActionRequest interface has no method for.
			UploadPortletRequest uploadPortletRequest=PortalUtil.getUploadPortletRequest(actionRequest);
			ThemeDisplay themeDisplay = (ThemeDisplay) actionRequest.getAttribute(WebKeys.THEME_DISPLAY);
			User user = themeDisplay.getUser();
			
			// All three flags default to false when absent, so a request that omits them is
			// rejected.
			boolean isAuthorized = ParamUtil.getBoolean(actionRequest, "isAuthorized", false);
			boolean validCSRF = ParamUtil.getBoolean(actionRequest, "validCSRF", false);
			boolean xssPass = ParamUtil.getBoolean(actionRequest, "xssPass", false);
			// Missing authorization or CSRF flags send the render phase to /error.jsp and return
			// before anything is read or stored, without adding any session message.
			if (!isAuthorized || !validCSRF) {
				log.error("AddProcedureAction - isAuthorized : " + isAuthorized + " | validCSRF : " + validCSRF);
				actionResponse.getRenderParameters().setValue("mvcPath", "/error.jsp");
				return;
			}
			// A failed XSS flag throws instead, so the outer catch logs the localized message and
			// adds the failed-save-notifikasi error.
			if(!xssPass)
			{
				PortletConfig portletConfig = (PortletConfig) actionRequest.getAttribute(JavaConstants.JAVAX_PORTLET_CONFIG);
				String msg = LanguageUtil.format(portletConfig.getResourceBundle(themeDisplay.getLocale()),
						"xss-validation-not-pass", xssPass);
				throw new Exception(msg);
			}
			
			Procedure proc = null;
			String srcFileId = uploadPortletRequest.getFileName("uploadUrl");
			File fileId = uploadPortletRequest.getFile("uploadUrl");
			String srcFileEn = uploadPortletRequest.getFileName("uploadUrlEn");
			File fileEn = uploadPortletRequest.getFile("uploadUrlEn");

			long procId = ParamUtil.getLong(actionRequest, "id");
			String title = ParamUtil.getString(actionRequest, "title");
			String action = "CREATE";
			// A positive id means edit, and getProcedure throws when no row exists, which lands in
			// the catch. An id of 0 or a missing id creates a record with a counter-issued key.
			// Group, company, creator and create date are set only in that branch, so updates keep
			// the original values.
			if(procId > 0)
			{
				proc = ProcedureLocalServiceUtil.getProcedure(procId);
				action = "UPDATE";
			}else {
				procId = CounterLocalServiceUtil.increment(Procedure.class.getName());
				proc = ProcedureLocalServiceUtil.createProcedure(procId);
				
				proc.setGroupId(themeDisplay.getScopeGroupId());
				proc.setCompanyId(themeDisplay.getCompanyId());
				proc.setCreatedBy(user.getUserId());
				proc.setCreateDate(new Date());
			}
			// Each file is stored only when a file name was submitted, and its entry id is saved
			// as a string. On update without a new file, the previous filesIn or filesEn value is
			// kept.
			if (Validator.isNotNull(srcFileId)) {
				ServiceContext context = ServiceContextFactory.getInstance(Procedure.class.getName(), actionRequest);
				
				FileEntry files = DocumentMediaUtil.addFileToFolder(fileId, srcFileId, ProcedureConstans.UPLOAD_FOLDER_NAME_ID, true, context);
				proc.setFilesIn(String.valueOf(files.getFileEntryId()));

			}
			if (Validator.isNotNull(srcFileEn)) {
				ServiceContext context = ServiceContextFactory.getInstance(Procedure.class.getName(), actionRequest);
				
				FileEntry files = DocumentMediaUtil.addFileToFolder(fileEn, srcFileEn, ProcedureConstans.UPLOAD_FOLDER_NAME_EN, true, context);
				proc.setFilesEn(String.valueOf(files.getFileEntryId()));

			}
			proc.setModifiedBy(user.getUserId());
			proc.setModifiedDate(new Date());
			proc.setTitle(title);
			
			// updateProcedure saves both new and edited records. The returned instance supplies
			// the primary key and data for the audit entry, which is tagged CREATE or UPDATE.
			proc = ProcedureLocalServiceUtil.updateProcedure(proc);
			AuditTrailLocalServiceUtil.saveAuditTrail(actionRequest, Procedure.class.getSimpleName(), String.valueOf(proc.getPrimaryKey()), proc, action);

			SessionMessages.add(actionRequest, "success-save-notifikasi");
		}
		catch (Exception e) {
			log.error("Error while save notifikasi: " + e.getMessage());
			SessionErrors.add(actionRequest, "failed-save-notifikasi");
		}			
	}
}
