// Stands in for Liferay Portal, the host that loads this module: a Felix registry with the module's components as
// Declarative Services registers them, an H2 database, the portal services the module reaches, and requests that go
// through the portlet's filters to the portlet, an action followed by its render.

import com.liferay.counter.kernel.service.*;
import com.liferay.document.library.kernel.exception.NoSuchFolderException;
import com.liferay.document.library.kernel.service.*;
import com.liferay.expando.kernel.model.ExpandoBridge;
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
import java.net.URLConnection;
import java.sql.Connection;
import java.text.MessageFormat;
import java.util.*;

import javax.portlet.*;
import javax.portlet.Portlet;
import javax.portlet.filter.*;
import javax.portlet.filter.PortletFilter;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.felix.framework.FrameworkFactory;
import org.h2.jdbcx.JdbcDataSource;
import org.osgi.framework.*;
import org.osgi.framework.launch.Framework;
import org.springframework.core.io.FileSystemResourceLoader;
import org.springframework.mock.web.*;
import org.w3c.dom.*;

import web.amfscp.procedure.constants.ProcedureConstans;

public class StandInPortal implements SystemBundleProvider {

	public static boolean administrator = true;

	public static Map<String, Object> action(String portletName, String actionName, Map<String, File> files, String... parameters) throws Exception {
		MockActionResponse actionResponse = new MockActionResponse();
		MockRenderRequest renderRequest = new MockRenderRequest();

		_files = files;
		_dispatch(portletName, Locale.US, new MockActionRequest(actionName), actionResponse, parameters);

		for (String name : actionResponse.getRenderParameters().getNames()) {
			renderRequest.setParameter(name, actionResponse.getRenderParameters().getValues(name));
		}


		Map<String, Object> result = _render(portletName, Locale.US, renderRequest);

		result.put("mvcPath", renderRequest.getParameter("mvcPath"));

		return result;
	}

	public static Map<String, Object> render(String portletName, Locale locale, String... parameters) throws Exception {
		return _render(portletName, locale, new MockRenderRequest(), parameters);
	}

	@Override
	public Bundle getSystemBundle() {
		return _framework;
	}

	private static void _dispatch(String portletName, Locale locale, MockPortletRequest portletRequest, PortletResponse portletResponse, String... parameters) throws Exception {
		ThemeDisplay themeDisplay = new ThemeDisplay();

		themeDisplay.setCompany(Stub.of(Company.class, (n, a) -> n.equals("getCompanyId") ? 20097L : null));
		themeDisplay.setLanguageId(locale.toString());
		themeDisplay.setLocale(locale);
		themeDisplay.setScopeGroupId(20121);
		themeDisplay.setUser(Stub.of(User.class, (n, a) -> n.equals("getUserId") ? 20125L : null));

		if (administrator) {
			portletRequest.addUserRole(ProcedureConstans.ROLE_ADMINISTRATOR);
		}

		portletRequest.addPreferredLocale(locale);
		portletRequest.setAttribute(JavaConstants.JAVAX_PORTLET_CONFIG, _portletConfigs.get(portletName));
		portletRequest.setAttribute(WebKeys.THEME_DISPLAY, themeDisplay);
		portletRequest.setSession(_portletSession);

		for (int i = 0; i < parameters.length; i += 2) {
			portletRequest.setParameter(parameters[i], parameters[i + 1]);
		}

		Portlet portlet = (Portlet)_getServices(Portlet.class, portletName).get(0);
		Class<?> filterClass = (portletRequest instanceof ActionRequest) ? ActionFilter.class : RenderFilter.class;
		Iterator<Object> filters = _getServices(PortletFilter.class, portletName).stream().filter(filterClass::isInstance).iterator();
		FilterChain[] filterChain = new FilterChain[1];
		Stub.Handler handler = (n, a) -> {
			if (filters.hasNext() && (a[0] instanceof ActionRequest)) {
				((ActionFilter)filters.next()).doFilter((ActionRequest)a[0], (ActionResponse)a[1], filterChain[0]);
			}
			else if (filters.hasNext()) {
				((RenderFilter)filters.next()).doFilter((RenderRequest)a[0], (RenderResponse)a[1], filterChain[0]);
			}
			else if (a[0] instanceof ActionRequest) {
				portlet.processAction((ActionRequest)a[0], (ActionResponse)a[1]);
			}
			else {
				portlet.render((RenderRequest)a[0], (RenderResponse)a[1]);
			}

			return null;
		};

		filterChain[0] = Stub.of(FilterChain.class, handler);

		handler.call(null, new Object[] {portletRequest, portletResponse});
	}
	private static Object _documents(String name, Object[] args) throws Exception {
		if (name.equals("getFileEntry")) {
			return _models.get(args[0]);
		}
		else if (name.equals("getFolder")) {
			if (!_models.containsKey(List.of(args))) {
				throw new NoSuchFolderException(args[2].toString());
			}

			return _models.get(List.of(args));
		}

		long id = CounterLocalServiceUtil.increment();
		Map<String, Object> values = new HashMap<>();

		values.put("getGroupId", args[2]);

		if (name.equals("addFolder")) {
			values.put("getFolderId", id);
			_models.put(List.of(args[2], args[3], args[4]), Stub.of(Folder.class, (n, a) -> values.get(n)));

			return _models.get(List.of(args[2], args[3], args[4]));
		}

		values.put("getFileEntryId", id);
		values.put("getFolderId", args[3]);
		values.put("getTitle", args[6]);
		values.put("getUuid", UUID.randomUUID().toString());
		_models.put(id, Stub.of(FileEntry.class, (n, a) -> values.get(n)));

		return _models.get(id);
	}

	private static String _getPortletName(Object portletRequest) {
		PortletConfig portletConfig = (PortletConfig)((PortletRequest)portletRequest).getAttribute(JavaConstants.JAVAX_PORTLET_CONFIG);

		return portletConfig.getPortletName();
	}

	private static List<Object> _getServices(Class<?> clazz, String portletName) throws Exception {
		List<Object> services = new ArrayList<>();

		for (ServiceReference<?> serviceReference : Objects.requireNonNullElse(_bundleContext.getServiceReferences(clazz.getName(), "(javax.portlet.name=" + portletName + ")"), new ServiceReference<?>[0])) {
			services.add(_bundleContext.getService(serviceReference));
		}

		return services;
	}

	private static Object _portal(String name, Object[] args) {
		if (name.equals("getHttpServletRequest")) {
			MockHttpServletRequest httpServletRequest = new MockHttpServletRequest();

			httpServletRequest.setParameters(((PortletRequest)args[0]).getParameterMap());
			httpServletRequest.setSession(_httpSession);

			return httpServletRequest;
		}
		else if (name.equals("getOriginalServletRequest")) {
			return args[0];
		}
		else if (name.equals("getPortletId")) {
			return _getPortletName(args[0]);
		}
		else if (name.equals("getLiferayPortletRequest")) {
			return Stub.of(LiferayPortletRequest.class, (n, a) -> n.equals("getPortletName") ? _getPortletName(args[0]) : null);
		}
		else if (name.equals("getUploadPortletRequest")) {
			return Stub.of(UploadPortletRequest.class, (n, a) -> {
				File file = _files.get(a[0]);

				return ((file == null) || n.equals("getFile")) ? file : file.getName();
			});
		}

		return null;
	}

	private static Map<String, Object> _render(String portletName, Locale locale, MockRenderRequest renderRequest, String... parameters) throws Exception {
		MockRenderResponse renderResponse = new MockRenderResponse();

		_dispatch(portletName, locale, renderRequest, renderResponse, parameters);

		Map<String, Object> result = new TreeMap<>();

		for (String name : Collections.list(renderRequest.getAttributeNames())) {
			result.put(name, renderRequest.getAttribute(name));
		}

		result.put("jsp", renderResponse.getIncludedUrl());
		result.put("messages", new TreeSet<>(SessionMessages.keySet(renderRequest)));
		result.put("errors", new TreeSet<>(SessionErrors.keySet(renderRequest)));

		SessionMessages.clear(renderRequest);
		SessionErrors.clear(renderRequest);

		return result;
	}

	private static final BundleContext _bundleContext;
	private static Map<String, File> _files;
	private static final Framework _framework;
	private static final MockHttpSession _httpSession = new MockHttpSession();
	private static final Map<Object, Object> _models = new HashMap<>();
	private static final Map<String, PortletConfig> _portletConfigs = new HashMap<>();
	private static final MockPortletSession _portletSession = new MockPortletSession();

	static {
		try {
			_framework = new FrameworkFactory().newFramework(Map.of("org.osgi.framework.storage", "target/felix", "org.osgi.framework.storage.clean", "onFirstInit"));

			_framework.start();

			_bundleContext = _framework.getBundleContext();

			JdbcDataSource dataSource = new JdbcDataSource();

			dataSource.setURL("jdbc:h2:mem:portal;DB_CLOSE_DELAY=-1");

			InfrastructureUtil.setDataSource(dataSource);

			try (Connection connection = dataSource.getConnection()) {
				for (String sql : new String(StandInPortal.class.getResourceAsStream("/META-INF/sql/tables.sql").readAllBytes()).split(";\\s*")) {
					if (!sql.isEmpty()) {
						connection.createStatement().execute(sql);
					}
				}
			}

			Map<Object, Long> counters = new HashMap<>();

			CounterLocalServiceUtil.setService(Stub.of(CounterLocalService.class, (n, a) -> counters.merge((a == null) ? "" : a[0], 1L, Long::sum)));
			DLAppLocalServiceUtil.setService(Stub.of(DLAppLocalService.class, StandInPortal::_documents));
			GroupLocalServiceUtil.setService(Stub.of(GroupLocalService.class, (n, a) -> null));
			new LanguageUtil().setLanguage(Stub.of(Language.class, (n, a) -> MessageFormat.format(((ResourceBundle)a[0]).getString((String)a[1]), (a.length > 2) ? a[2] : null)));
			new PortalUtil().setPortal(Stub.of(Portal.class, StandInPortal::_portal));
			PortletLocalServiceUtil.setService(Stub.of(PortletLocalService.class, (n, a) -> Stub.of(PortletApp.class, (n2, a2) -> n2.equals("isWARFile"))));
			PropsUtil.setProps(Stub.of(Props.class, (n, a) -> null));
			new ResourceActionsUtil().setResourceActions(Stub.of(ResourceActions.class, (n, a) -> null));
			_bundleContext.registerService(ExpandoBridgeFactory.class, Stub.of(ExpandoBridgeFactory.class, (n, a) -> Stub.of(ExpandoBridge.class, (n2, a2) -> null)), null);
			_bundleContext.registerService(MimeTypes.class, Stub.of(MimeTypes.class, (n, a) -> URLConnection.guessContentTypeFromName((String)a[0])), null);

			for (File file : new File("target/classes/OSGI-INF").listFiles()) {
				Element component = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file).getDocumentElement();
				Hashtable<String, Object> properties = new Hashtable<>();
				NodeList nodeList = component.getElementsByTagName("property");

				for (int i = 0; i < nodeList.getLength(); i++) {
					Element element = (Element)nodeList.item(i);

					properties.put(element.getAttribute("name"), element.getAttribute("value"));
				}

				Element service = (Element)component.getElementsByTagName("provide").item(0);
				Element implementation = (Element)component.getElementsByTagName("implementation").item(0);

				_bundleContext.registerService(service.getAttribute("interface"), Class.forName(implementation.getAttribute("class")).getConstructor().newInstance(), properties);
			}

			PortletContext portletContext = new MockPortletContext("src/main/resources/META-INF/resources", new FileSystemResourceLoader()) {

				@Override
				public Set<String> getResourcePaths(String path) {
					Set<String> paths = new HashSet<>();

					for (String childPath : super.getResourcePaths(path)) {
						paths.add(new File(getRealPath(childPath)).isDirectory() ? childPath + "/" : childPath);
					}

					return paths;
				}

			};

			for (ServiceReference<Portlet> serviceReference : _bundleContext.getServiceReferences(Portlet.class, null)) {
				MockPortletConfig portletConfig = new MockPortletConfig(portletContext, (String)serviceReference.getProperty("javax.portlet.name"));

				for (String key : serviceReference.getPropertyKeys()) {
					if (key.startsWith("javax.portlet.init-param.")) {
						portletConfig.addInitParameter(key.substring(25), (String)serviceReference.getProperty(key));
					}
				}

				_portletConfigs.put(portletConfig.getPortletName(), Stub.of(LiferayPortletConfig.class, portletConfig, (n, a) -> n.equals("getPortletId") ? portletConfig.getPortletName() : n.equals("getResourceBundle") ? ResourceBundle.getBundle((String)serviceReference.getProperty("javax.portlet.resource-bundle"), (Locale)a[0]) : null));
				_bundleContext.getService(serviceReference).init(_portletConfigs.get(portletConfig.getPortletName()));
			}
		}
		catch (Exception exception) {
			throw new ExceptionInInitializerError(exception);
		}
	}

}
