// Stands in for Liferay Portal, the host: Felix, H2, portal service proxies, requests through filters to portlets.
// Its main is the example: a signed-in Administrator's clicks, one command a line on standard input.

import static web.amfscp.procedure.constants.AmfscpProcedureWebPortletKeys.*;

import com.liferay.counter.kernel.service.*;
import com.liferay.document.library.kernel.exception.NoSuchFolderException;
import com.liferay.document.library.kernel.service.*;
import com.liferay.expando.kernel.util.ExpandoBridgeFactory;
import com.liferay.portal.kernel.language.*;
import com.liferay.portal.kernel.model.*;
import com.liferay.portal.kernel.module.util.SystemBundleProvider;
import com.liferay.portal.kernel.portlet.*;
import com.liferay.portal.kernel.repository.model.*;
import com.liferay.portal.kernel.security.permission.*;
import com.liferay.portal.kernel.service.*;
import com.liferay.portal.kernel.servlet.*;
import com.liferay.portal.kernel.theme.ThemeDisplay;
import com.liferay.portal.kernel.upload.UploadPortletRequest;
import com.liferay.portal.kernel.util.*;
import com.liferay.portletmvc4spring.test.mock.web.portlet.*;

import java.io.File;
import java.lang.reflect.*;
import java.net.URLConnection;
import java.nio.file.Files;
import java.text.MessageFormat;
import java.util.*;
import java.util.regex.*;

import javax.portlet.*;
import javax.portlet.filter.FilterChain;
import javax.portlet.filter.PortletFilter;

import org.apache.felix.framework.FrameworkFactory;
import org.h2.jdbcx.JdbcConnectionPool;
import org.osgi.framework.*;
import org.springframework.mock.web.*;

public class StandInPortal implements SystemBundleProvider {

	public static boolean administrator = true;

	public static void main(String[] args) throws Exception {
		Scanner scanner = new Scanner(System.in);

		while (scanner.hasNextLine()) {
			System.out.print(run(scanner.nextLine()));
		}

		System.exit(0);
	}

	public static String run(String line) throws Exception {
		String[] words = (line + " 0 - -").trim().split(" +", 5);
		String[] parameters = switch (words[0]) {
			case "form" -> new String[] {"mvcRenderCommandName", "createProcRender", "id", words[1], "authToken", authToken};
			case "save" -> new String[] {ActionRequest.ACTION_NAME, "addProcedure", "id", words[1], "title", words[4].replaceAll(" 0 - -$", ""), "authToken", authToken};
			case "delete" -> new String[] {ActionRequest.ACTION_NAME, "deleteProc", "id", words[1], "authToken", authToken};
			default -> new String[0];
		};
		MockRenderRequest renderRequest = new MockRenderRequest();
		MockRenderResponse renderResponse = new MockRenderResponse();

		_files = new HashMap<>(Map.of("uploadUrl", new File(words[2]), "uploadUrlEn", new File(words[3])));
		_files.values().removeIf(file -> file.getPath().equals("-"));
		_locale = words[0].equals("dashboard") ? Locale.forLanguageTag(words[1].replace('_', '-')) : Locale.US;
		_portletName = words[0].equals("dashboard") ? AMFSCPDASHBOARDPROWEB : AMFSCPPROCEDUREWEB;

		if (words[0].matches("save|delete")) {
			MockActionResponse actionResponse = new MockActionResponse();

			_dispatch(new MockActionRequest(), actionResponse, parameters);
			actionResponse.getRenderParameters().getNames().forEach(name -> renderRequest.setParameter(name, actionResponse.getRenderParameters().getValues(name)));
			parameters = new String[0];
		}

		_dispatch(renderRequest, renderResponse, parameters);

		if (words[0].equals("list")) {
			authToken = (String)renderRequest.getAttribute("authToken");
		}

		String output = "> " + line + "\n  jsp: " + renderResponse.getIncludedUrl() + "\n  mvcPath: " + renderRequest.getParameter("mvcPath") + "\n  messages: " + SessionMessages.keySet(renderRequest) + "\n  errors: " + SessionErrors.keySet(renderRequest) + "\n";

		SessionMessages.clear(renderRequest);
		SessionErrors.clear(renderRequest);

		for (String key : new String[] {"isAdmin", "typeEn", "proc", "listProc"}) {
			output += (renderRequest.getAttribute(key) == null) ? "" : ("  " + key + ": " + renderRequest.getAttribute(key) + "\n");
		}

		return output;
	}

	@Override
	public Bundle getSystemBundle() {
		return _framework;
	}

	private static void _dispatch(MockPortletRequest portletRequest, PortletResponse portletResponse, String... parameters) throws Exception {
		ThemeDisplay themeDisplay = new ThemeDisplay();

		themeDisplay.setCompany(_stub(Company.class, (n, a) -> 20097L));
		themeDisplay.setLocale(_locale);
		themeDisplay.setScopeGroupId(20121);
		themeDisplay.setUser(_stub(User.class, (n, a) -> 20125L));

		if (administrator) {
			portletRequest.addUserRole("Administrator");
		}

		portletRequest.setAttribute(JavaConstants.JAVAX_PORTLET_CONFIG, _portlets.get(_portletName).getPortletConfig());
		portletRequest.setAttribute(WebKeys.THEME_DISPLAY, themeDisplay);
		portletRequest.setSession(_portletSession);

		for (int i = 0; i < parameters.length; i += 2) {
			portletRequest.setParameter(parameters[i], parameters[i + 1]);
		}

		_httpServletRequest = new MockHttpServletRequest();
		_httpServletRequest.setParameters(portletRequest.getParameterMap());
		_httpServletRequest.setSession(_httpSession);

		Iterator<?> filters = _bundleContext.getServiceReferences(PortletFilter.class, "(javax.portlet.name=" + _portletName + ")").stream().map(_bundleContext::getService).iterator();
		FilterChain[] filterChain = new FilterChain[1];
		Handler handler = (n, a) -> {
			Object target = filters.hasNext() ? filters.next() : _portlets.get(_portletName);

			for (Method method : target.getClass().getMethods()) {
				if (method.getName().matches("doFilter|processAction|render") && method.getParameterTypes()[0].isInstance(a[0])) {
					return method.invoke(target, (target instanceof PortletFilter) ? new Object[] {a[0], a[1], filterChain[0]} : a);
				}
			}

			return null;
		};

		filterChain[0] = _stub(FilterChain.class, handler);
		handler.call(null, new Object[] {portletRequest, portletResponse});
	}

	private static <T> T _stub(Class<T> type, Handler handler) {
		return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> handler.call(method.getName(), args)));
	}

	static String authToken = "";

	private static final BundleContext _bundleContext;
	private static Map<String, File> _files;
	private static final Bundle _framework;
	private static final MockHttpSession _httpSession = new MockHttpSession();
	private static MockHttpServletRequest _httpServletRequest;
	private static Locale _locale;
	private static final Map<Object, Object> _models = new HashMap<>();
	private static String _portletName;
	private static final Map<String, GenericPortlet> _portlets = new HashMap<>();
	private static final MockPortletSession _portletSession = new MockPortletSession();

	static {
		try {
			_framework = new FrameworkFactory().newFramework(Map.of("org.osgi.framework.storage", "target/felix"));
			_framework.start();
			_bundleContext = _framework.getBundleContext();

			InfrastructureUtil.setDataSource(JdbcConnectionPool.create("jdbc:h2:mem:portal", "", ""));
			InfrastructureUtil.getDataSource().getConnection().createStatement().execute("runscript from 'classpath:META-INF/sql/tables.sql'");

			Map<Object, Long> counters = new HashMap<>();

			CounterLocalServiceUtil.setService(_stub(CounterLocalService.class, (n, a) -> counters.merge(Arrays.toString(a), 1L, Long::sum)));
			DLAppLocalServiceUtil.setService(_stub(DLAppLocalService.class, (name, args) -> {
				Object key = name.equals("getFileEntry") ? args[0] : Arrays.asList(args);

				if (name.equals("getFolder") && !_models.containsKey(key)) {
					throw new NoSuchFolderException();
				}
				else if (name.startsWith("get")) {
					return _models.get(key);
				}

				// Every method that is not a getter is treated as an add and creates a new folder
				// or file entry in this stub, unlike Liferay, whose update and delete methods
				// change existing entries.
				long id = CounterLocalServiceUtil.increment();
				boolean folder = name.equals("addFolder");
				Map<String, Object> values = Map.of("getFileEntryId", id, "getFolderId", folder ? id : args[3], "getGroupId", args[2], "getTitle", args[6], "getUuid", UUID.randomUUID().toString());
				Class<?> type = folder ? Folder.class : FileEntry.class;

				Object model = _stub(type, (n, a) -> values.get(n));

				_models.put(folder ? List.of(args[2], args[3], args[4]) : id, model);

				return model;
			}));
			// Every group service call returns null in this stub, whereas Liferay's service reads
			// and changes real groups.
			GroupLocalServiceUtil.setService(_stub(GroupLocalService.class, (n, a) -> null));
			// A key missing from the resource bundle throws MissingResourceException in this stub,
			// unlike Liferay, which returns the key itself.
			new LanguageUtil().setLanguage(_stub(Language.class, (n, a) -> MessageFormat.format(((ResourceBundle)a[0]).getString((String)a[1]), (a.length > 2) ? a[2] : null)));
			new PortalUtil().setPortal(_stub(Portal.class, (name, args) -> switch (name) {
				case "getHttpServletRequest", "getOriginalServletRequest" -> _httpServletRequest;
				case "getPortletId" -> _portletName;
				case "getLiferayPortletRequest" -> _stub(LiferayPortletRequest.class, (n, a) -> n.equals("getPortletName") ? _portletName : 0L);
				case "getUploadPortletRequest" -> _stub(UploadPortletRequest.class, (n, a) -> n.equals("getFile") ? _files.get(a[0]) : _files.containsKey(a[0]) ? _files.get(a[0]).getName() : null);
				default -> null;
			}));
			PortletLocalServiceUtil.setService(_stub(PortletLocalService.class, (n, a) -> _stub(PortletApp.class, (n2, a2) -> n2.equals("isWARFile"))));
			// Every property lookup gives null here, while Liferay returns the configured portal
			// properties.
			PropsUtil.setProps(_stub(Props.class, (n, a) -> null));
			// Every resource action call gives an empty list here, unlike Liferay.
			new ResourceActionsUtil().setResourceActions(_stub(ResourceActions.class, (n, a) -> List.of()));
			_bundleContext.registerService(ExpandoBridgeFactory.class, _stub(ExpandoBridgeFactory.class, (n, a) -> null), null);
			// An unknown extension gives null here, while Liferay's MimeTypes falls back to
			// application/octet-stream.
			_bundleContext.registerService(MimeTypes.class, _stub(MimeTypes.class, (n, a) -> URLConnection.guessContentTypeFromName((String)a[0])), null);

			PortletContext portletContext = new ServletWrappingPortletContext(new MockServletContext("META-INF/resources")) {

				@Override
				public PortletRequestDispatcher getRequestDispatcher(String path) {
					return new MockPortletRequestDispatcher(path);
				}

			};

			for (File file : new File("target/classes/OSGI-INF").listFiles()) {
				Hashtable<String, Object> properties = new Hashtable<>();
				Matcher matcher = Pattern.compile("(name|interface|class)=\"(.*?)\"( type=\"String\" value=\"(.*?)\")?").matcher(Files.readString(file.toPath()));

				while (matcher.find()) {
					properties.put(matcher.group((matcher.group(4) == null) ? 1 : 2), matcher.group((matcher.group(4) == null) ? 2 : 4));
				}

				Object component = Class.forName((String)properties.get("class")).getConstructor().newInstance();

				_bundleContext.registerService((String)properties.get("interface"), component, properties);

				if (component instanceof GenericPortlet portlet) {
					String portletName = (String)properties.get("javax.portlet.name");

					portlet.init(_stub(LiferayPortletConfig.class, (n, a) -> switch (n) {
						case "getPortletName", "getPortletId" -> portletName;
						case "getInitParameter" -> properties.get("javax.portlet.init-param." + a[0]);
						case "getResourceBundle" -> ResourceBundle.getBundle((String)properties.get("javax.portlet.resource-bundle"), (Locale)a[0]);
						case "getPortletContext" -> portletContext;
						default -> null;
					}));
					_portlets.put(portletName, portlet);
				}
			}
		}
		catch (Exception exception) {
			throw new ExceptionInInitializerError(exception);
		}
	}

	private interface Handler {

		public Object call(String name, Object[] args) throws Exception;

	}

}
