// Example: a signed-in Administrator's clicks, one command a line on standard input, run on the Liferay Portal stand-in.

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import web.amfscp.procedure.constants.AmfscpProcedureWebPortletKeys;

public class Example {

	public static void main(String[] args) throws Exception {
		String authToken = "";
		BufferedReader reader = new BufferedReader(new InputStreamReader(System.in));
		String line;

		while ((line = reader.readLine()) != null) {
			String[] words = (line.trim() + " 0").split(" +", 5);
			Map<String, Object> result;

			if (words[0].equals("list")) {
				result = StandInPortal.render(AmfscpProcedureWebPortletKeys.AMFSCPPROCEDUREWEB, Locale.US);
				authToken = (String)result.get("authToken");
			}
			else if (words[0].equals("dashboard")) {
				result = StandInPortal.render(AmfscpProcedureWebPortletKeys.AMFSCPDASHBOARDPROEWEB, Locale.forLanguageTag(words[1].replace('_', '-')));
			}
			else if (words[0].equals("form")) {
				result = StandInPortal.render(AmfscpProcedureWebPortletKeys.AMFSCPPROCEDUREWEB, Locale.US, "mvcRenderCommandName", "createProcRender", "id", words[1], "authToken", authToken);
			}
			else if (words[0].equals("save")) {
				Map<String, File> files = new HashMap<>();

				if (!words[2].equals("-")) {
					files.put("uploadUrl", new File(words[2]));
				}

				if (!words[3].equals("-")) {
					files.put("uploadUrlEn", new File(words[3]));
				}

				result = StandInPortal.action(AmfscpProcedureWebPortletKeys.AMFSCPPROCEDUREWEB, "addProcedure", files, "id", words[1], "title", words[4].substring(0, words[4].length() - 2), "authToken", authToken);
			}
			else if (words[0].equals("delete")) {
				result = StandInPortal.action(AmfscpProcedureWebPortletKeys.AMFSCPPROCEDUREWEB, "deleteProc", Map.of(), "id", words[1], "authToken", authToken);
			}
			else {
				continue;
			}

			System.out.println("> " + line);

			for (String key : new String[] {"jsp", "mvcPath", "messages", "errors", "isAdmin", "typeEn", "proc", "listProc"}) {
				if (result.get(key) != null) {
					System.out.println("  " + key + ": " + result.get(key));
				}
			}
		}

		System.exit(0);
	}

}
