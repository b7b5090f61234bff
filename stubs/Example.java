// Example: a signed-in Administrator's clicks, one command a line on standard input, run on the Liferay Portal stand-in.

import static web.amfscp.procedure.constants.AmfscpProcedureWebPortletKeys.AMFSCPDASHBOARDPROEWEB;
import static web.amfscp.procedure.constants.AmfscpProcedureWebPortletKeys.AMFSCPPROCEDUREWEB;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Scanner;

public class Example {

	public static void main(String[] args) throws Exception {
		Scanner scanner = new Scanner(System.in);

		while (scanner.hasNextLine()) {
			System.out.print(run(scanner.nextLine()));
		}

		System.exit(0);
	}

	public static String run(String line) throws Exception {
		String[] words = (line + " 0 - -").trim().split(" +", 5);
		Map<String, File> files = new HashMap<>();

		for (int i = 2; i < 4; i++) {
			if (!words[i].equals("-")) {
				files.put((i == 2) ? "uploadUrl" : "uploadUrlEn", new File(words[i]));
			}
		}

		Map<String, Object> result = switch (words[0]) {
			case "dashboard" -> StandInPortal.render(AMFSCPDASHBOARDPROEWEB, Locale.forLanguageTag(words[1].replace('_', '-')));
			case "form" -> StandInPortal.render(AMFSCPPROCEDUREWEB, Locale.US, "mvcRenderCommandName", "createProcRender", "id", words[1], "authToken", authToken);
			case "save" -> StandInPortal.action(AMFSCPPROCEDUREWEB, "addProcedure", files, "id", words[1], "title", words[4].replaceAll(" 0 - -$", ""), "authToken", authToken);
			case "delete" -> StandInPortal.action(AMFSCPPROCEDUREWEB, "deleteProc", files, "id", words[1], "authToken", authToken);
			default -> StandInPortal.render(AMFSCPPROCEDUREWEB, Locale.US);
		};

		if (words[0].equals("list")) {
			authToken = (String)result.get("authToken");
		}

		String output = "> " + line + "\n";

		for (String key : new String[] {"jsp", "mvcPath", "messages", "errors", "isAdmin", "typeEn", "proc", "listProc"}) {
			output += (result.get(key) == null) ? "" : ("  " + key + ": " + result.get(key) + "\n");
		}

		return output;
	}

	static String authToken = "";

}
