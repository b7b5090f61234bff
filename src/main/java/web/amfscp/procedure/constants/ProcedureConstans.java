/*
 * String keys shared by the procedure web layer: document folder names, MVC command names, a role
 * name and a request attribute key.
 */
package web.amfscp.procedure.constants;

public class ProcedureConstans {

	public static final String UPLOAD_FOLDER_NAME_ID = "Procedure ID";
	public static final String UPLOAD_FOLDER_NAME_EN = "Procedure EN";
	public static final String ADD_ACTION_PROCEDURE = "addProcedure";
	public static final String CREATE_RENDER_PROCEDURE = "createProcRender";

	public static final String ROLE_ADMINISTRATOR = "Administrator";
	public static final String IS_ADMINISTRATOR = "isAdmin";
}
