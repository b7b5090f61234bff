/*
 * Renders the procedure dashboard from dashboard_procedure.jsp. render loads every Procedure and
 * copies the id, title, dates and download URLs built from the stored file entry ids into unsaved
 * objects. It sets these objects, a typeEn flag and the request locale as request attributes. Any
 * exception is logged, and the template is still rendered afterwards, possibly without those
 * attributes.
 */
package web.amfscp.procedure.portlet;

import api.common.amfscp.util.DocumentMediaUtil;

import com.liferay.portal.kernel.log.Log;
import com.liferay.portal.kernel.log.LogFactoryUtil;
import com.liferay.portal.kernel.portlet.bridges.mvc.MVCPortlet;
import com.liferay.portal.kernel.theme.ThemeDisplay;
import com.liferay.portal.kernel.util.Validator;
import com.liferay.portal.kernel.util.WebKeys;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.portlet.Portlet;
import javax.portlet.PortletException;
import javax.portlet.RenderRequest;
import javax.portlet.RenderResponse;

import org.osgi.service.component.annotations.Component;

import svc.amfscp.procedure.model.Procedure;
import svc.amfscp.procedure.service.ProcedureLocalServiceUtil;
import web.amfscp.procedure.constants.AmfscpProcedureWebPortletKeys;

@Component(
		immediate = true,
		property = {
				"com.liferay.portlet.display-category=" + AmfscpProcedureWebPortletKeys.DISPLAY_CATEGORY,
				"com.liferay.portlet.header-portlet-css=/css/main.css",
				"com.liferay.portlet.instanceable=true",
				"javax.portlet.display-name=" + AmfscpProcedureWebPortletKeys.DASHBOARDPRO_DISPLAY_NAME,
				"javax.portlet.init-param.template-path=/",
				"javax.portlet.init-param.view-template=/dashboard_procedure.jsp",
				"javax.portlet.name=" + AmfscpProcedureWebPortletKeys.AMFSCPDASHBOARDPROWEB,
				"javax.portlet.resource-bundle=content.Language",
				"javax.portlet.version=3.0",
				"javax.portlet.security-role-ref=power-user,user"

		},
		service = Portlet.class
	)

public class DashboardProcedurePortlet extends MVCPortlet {
	
	private static Log log = LogFactoryUtil.getLog(DashboardProcedurePortlet.class);

		@Override
		public void render(RenderRequest renderRequest, RenderResponse renderResponse)
				throws IOException, PortletException {
			List<Procedure> listFinalProc = new ArrayList<Procedure>();
			try 
			{
				ThemeDisplay themeDisplay = (ThemeDisplay) renderRequest.getAttribute(WebKeys.THEME_DISPLAY);
				// Locale.toString gives forms like en_US, or en when there is no country, so
				// typeEn becomes true only for exactly en_US; en_GB or plain en leaves it false.
				String locale = themeDisplay.getLocale().toString();
				boolean typeEn = false;

				// The bounds -1, -1 fetch all rows with no paging.
				List<Procedure> listProc = ProcedureLocalServiceUtil.getProcedures(-1, -1);						
				if(locale.equals("en_US"))
				{
					typeEn = true;
				}
				for (Procedure item : listProc) 
				{
					// Copy for the view, with download URLs in place of file entry ids
					Procedure pc = ProcedureLocalServiceUtil.createProcedure(0);

					String resultIn = null;
					String resultEn = null;
			
					// As in the management portlet, a non-numeric stored id throws and aborts the
					// whole list, so none of the attributes below are set.
					if(Validator.isNotNull(item.getFilesIn())) 
					{
						long fileId = Long.parseLong(item.getFilesIn());
						resultIn = DocumentMediaUtil.generateURL(fileId, true);

					}
			
					if(Validator.isNotNull(item.getFilesEn())) 
					{
						long fileId = Long.parseLong(item.getFilesEn());
						resultEn = DocumentMediaUtil.generateURL(fileId, true);
			
					}

					pc.setProcedureId(item.getProcedureId());
					pc.setTitle(item.getTitle());
					pc.setCreateDate(item.getCreateDate());
					pc.setModifiedDate(item.getModifiedDate());
					pc.setFilesIn(resultIn);
					pc.setFilesEn(resultEn);
					listFinalProc.add(pc);
				}
				renderRequest.setAttribute("listProc", listFinalProc);
				// typeEn comes from the theme display locale, while the locale attribute comes
				// from the portlet request, so the view gets the two values from separate sources.
				renderRequest.setAttribute("typeEn", typeEn);
				renderRequest.setAttribute("locale", renderRequest.getLocale());

			}
			catch (Exception e) {
				log.error("Error while rendering parameter ui page: " + e.getMessage());
			}
			// This call runs whether or not the try block completed.
			super.render(renderRequest, renderResponse);
		}
}
