/*
 * Portlet names and display labels for the two procedure portlets; the name constants tie
 * components and action commands to each portlet.
 */
package web.amfscp.procedure.constants;

public class AmfscpProcedureWebPortletKeys {

	public static final String AMFSCPPROCEDUREWEB = "web_amfscp_procedure_AmfscpProcedureWebPortlet"; 
	public static final String AMFSCPDASHBOARDPROWEB = "web_amfscp_dashboardpro_AmfscpDashboardProWebPortlet"; 

	public static final String DISPLAY_CATEGORY = "AMFSCP Procedure Management";
	public static final String PROCEDURE_DISPLAY_NAME = "Procedure Management";
	public static final String DASHBOARDPRO_DISPLAY_NAME = "Dashboard Procedure";
}
