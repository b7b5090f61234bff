// Stands in for Liferay Portal, the host that loads this module: an embedded Felix registry holding the module's
// components as Declarative Services registers them, an H2 database, the portal services the module reaches, and
// requests that go through the portlet's filters to the portlet, an action followed by its render.

import com.liferay.counter.kernel.service.CounterLocalService;
import com.liferay.counter.kernel.service.CounterLocalServiceUtil;
import com.liferay.document.library.kernel.exception.NoSuchFolderException;
import com.liferay.document.library.kernel.service.DLAppLocalService;
import com.liferay.document.library.kernel.service.DLAppLocalServiceUtil;
import com.liferay.expando.kernel.model.ExpandoBridge;
import com.liferay.expando.kernel.util.ExpandoBridgeFactory;
import com.liferay.portal.kernel.language.Language;
import com.liferay.portal.kernel.language.LanguageUtil;
import com.liferay.portal.kernel.model.Company;
import com.liferay.portal.kernel.model.PortletApp;
import com.liferay.portal.kernel.model.User;
import com.liferay.portal.kernel.module.util.SystemBundleProvider;
import com.liferay.portal.kernel.portlet.LiferayPortletConfig;
import com.liferay.portal.kernel.portlet.LiferayPortletRequest;
import com.liferay.portal.kernel.repository.model.FileEntry;
import com.liferay.portal.kernel.repository.model.Folder;
import com.liferay.portal.kernel.security.permission.ResourceActions;
import com.liferay.portal.kernel.security.permission.ResourceActionsUtil;
import com.liferay.portal.kernel.service.GroupLocalService;
import com.liferay.portal.kernel.service.GroupLocalServiceUtil;
import com.liferay.portal.kernel.service.PortletLocalService;
import com.liferay.portal.kernel.service.PortletLocalServiceUtil;
import com.liferay.portal.kernel.servlet.SessionErrors;
import com.liferay.portal.kernel.servlet.SessionMessages;
import com.liferay.portal.kernel.theme.ThemeDisplay;
import com.liferay.portal.kernel.upload.UploadPortletRequest;
import com.liferay.portal.kernel.util.InfrastructureUtil;
import com.liferay.portal.kernel.util.JavaConstants;
import com.liferay.portal.kernel.util.MimeTypes;
import com.liferay.portal.kernel.util.Portal;
import com.liferay.portal.kernel.util.PortalUtil;
import com.liferay.portal.kernel.util.Props;
import com.liferay.portal.kernel.util.PropsUtil;
import com.liferay.portal.kernel.util.WebKeys;
import com.liferay.portletmvc4spring.test.mock.web.portlet.MockActionRequest;
import com.liferay.portletmvc4spring.test.mock.web.portlet.MockActionResponse;
import com.liferay.portletmvc4spring.test.mock.web.portlet.MockPortletConfig;
import com.liferay.portletmvc4spring.test.mock.web.portlet.MockPortletContext;
import com.liferay.portletmvc4spring.test.mock.web.portlet.MockPortletRequest;
import com.liferay.portletmvc4spring.test.mock.web.portlet.MockPortletSession;
import com.liferay.portletmvc4spring.test.mock.web.portlet.MockRenderRequest;
import com.liferay.portletmvc4spring.test.mock.web.portlet.MockRenderResponse;

import java.io.File;
import java.net.URLConnection;
import java.sql.Connection;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

import javax.portlet.ActionRequest;
import javax.portlet.ActionResponse;
import javax.portlet.EventRequest;
import javax.portlet.EventResponse;
import javax.portlet.Portlet;
import javax.portlet.PortletConfig;
import javax.portlet.PortletContext;
import javax.portlet.PortletException;
import javax.portlet.PortletRequest;
import javax.portlet.RenderRequest;
import javax.portlet.RenderResponse;
import javax.portlet.ResourceRequest;
import javax.portlet.ResourceResponse;
import javax.portlet.filter.ActionFilter;
import javax.portlet.filter.FilterChain;
import javax.portlet.filter.PortletFilter;
import javax.portlet.filter.RenderFilter;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.felix.framework.FrameworkFactory;
import org.h2.jdbcx.JdbcDataSource;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;
import org.osgi.framework.ServiceReference;
import org.osgi.framework.launch.Framework;
import org.springframework.core.io.FileSystemResourceLoader;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpSession;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import web.amfscp.procedure.constants.ProcedureConstans;

public class StandInPortal implements SystemBundleProvider {

	public static boolean administrator = true;

	public static Map<String, Object> action(
			String portletName, String actionName, Map<String, File> files,
			String... parameters)
		throws Exception {

		_files = files;

		MockActionRequest actionRequest = _prepare(
			new MockActionRequest(actionName), portletName, Locale.US,
			parameters);
		MockActionResponse actionResponse = new MockActionResponse();

		new Chain(portletName, ActionFilter.class).doFilter(
			actionRequest, actionResponse);

		List<String> renderParameters = new ArrayList<>();

		for (String name : actionResponse.getRenderParameters().getNames()) {
			renderParameters.add(name);
			renderParameters.add(
				actionResponse.getRenderParameters().getValue(name));
		}

		Map<String, Object> result = render(
			portletName, Locale.US, renderParameters.toArray(new String[0]));

		result.put(
			"mvcPath", actionResponse.getRenderParameters().getValue("mvcPath"));

		return result;
	}

	public static Map<String, Object> render(
			String portletName, Locale locale, String... parameters)
		throws Exception {

		MockRenderRequest renderRequest = _prepare(
			new MockRenderRequest(), portletName, locale, parameters);
		MockRenderResponse renderResponse = new MockRenderResponse();

		new Chain(portletName, RenderFilter.class).doFilter(
			renderRequest, renderResponse);

		Map<String, Object> result = new TreeMap<>();

		for (String name :
				Collections.list(renderRequest.getAttributeNames())) {

			result.put(name, renderRequest.getAttribute(name));
		}

		result.put("jsp", renderResponse.getIncludedUrl());
		result.put("messages", new TreeSet<>(SessionMessages.keySet(renderRequest)));
		result.put("errors", new TreeSet<>(SessionErrors.keySet(renderRequest)));

		SessionMessages.clear(renderRequest);
		SessionErrors.clear(renderRequest);

		return result;
	}

	@Override
	public Bundle getSystemBundle() {
		return _framework;
	}

	private static Object _documents(String name, Object[] args)
		throws Exception {

		if (name.equals("getFileEntry")) {
			return _models.get(String.valueOf(args[0]));
		}

		String key = args[0] + "/" + args[1] + "/" + args[2];

		if (name.equals("getFolder")) {
			if (!_models.containsKey(key)) {
				throw new NoSuchFolderException(key);
			}

			return _models.get(key);
		}

		long id = CounterLocalServiceUtil.increment();
		Map<String, Object> values = new HashMap<>();

		values.put("getGroupId", args[2]);

		if (name.equals("addFolder")) {
			values.put("getFolderId", id);
			_models.put(
				args[2] + "/" + args[3] + "/" + args[4],
				Stub.of(Folder.class, (n, a) -> values.get(n)));

			return _models.get(args[2] + "/" + args[3] + "/" + args[4]);
		}

		values.put("getFileEntryId", id);
		values.put("getFolderId", args[3]);
		values.put("getMimeType", args[5]);
		values.put("getTitle", args[6]);
		values.put("getUuid", UUID.randomUUID().toString());
		_models.put(
			String.valueOf(id),
			Stub.of(FileEntry.class, (n, a) -> values.get(n)));

		return _models.get(String.valueOf(id));
	}

	private static Object _portal(String name, Object[] args) {
		if (name.equals("getHttpServletRequest")) {
			MockHttpServletRequest httpServletRequest =
				new MockHttpServletRequest();

			httpServletRequest.setParameters(
				((PortletRequest)args[0]).getParameterMap());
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
			return Stub.of(
				LiferayPortletRequest.class,
				(n, a) -> n.equals("getPortletName") ?
					_getPortletName(args[0]) : null);
		}
		else if (name.equals("getUploadPortletRequest")) {
			return Stub.of(
				UploadPortletRequest.class,
				(n, a) -> {
					File file = _files.get(a[0]);

					if ((file == null) || n.equals("getFile")) {
						return file;
					}

					return file.getName();
				});
		}

		return null;
	}

	private static String _getPortletName(Object portletRequest) {
		PortletConfig portletConfig =
			(PortletConfig)((PortletRequest)portletRequest).getAttribute(
				JavaConstants.JAVAX_PORTLET_CONFIG);

		return portletConfig.getPortletName();
	}

	private static <T extends MockPortletRequest> T _prepare(
			T portletRequest, String portletName, Locale locale,
			String... parameters)
		throws Exception {

		ThemeDisplay themeDisplay = new ThemeDisplay();

		themeDisplay.setCompany(
			Stub.of(
				Company.class,
				(n, a) -> n.equals("getCompanyId") ? _COMPANY_ID : null));
		themeDisplay.setLanguageId(locale.toString());
		themeDisplay.setLocale(locale);
		themeDisplay.setScopeGroupId(_GROUP_ID);
		themeDisplay.setSignedIn(true);
		themeDisplay.setUser(
			Stub.of(User.class, (n, a) -> n.equals("getUserId") ? _USER_ID : null));

		portletRequest.addPreferredLocale(locale);

		if (administrator) {
			portletRequest.addUserRole(ProcedureConstans.ROLE_ADMINISTRATOR);
		}

		portletRequest.setAttribute(
			JavaConstants.JAVAX_PORTLET_CONFIG, _portletConfigs.get(portletName));
		portletRequest.setAttribute(WebKeys.THEME_DISPLAY, themeDisplay);
		portletRequest.setSession(_portletSession);

		for (int i = 0; i < parameters.length; i += 2) {
			portletRequest.setParameter(parameters[i], parameters[i + 1]);
		}

		return portletRequest;
	}

	private static final long _COMPANY_ID = 20097;

	private static final long _GROUP_ID = 20121;

	private static final long _USER_ID = 20125;

	private static Map<String, File> _files = Map.of();
	private static final Framework _framework;
	private static final MockHttpSession _httpSession = new MockHttpSession();
	private static final Map<String, Object> _models = new HashMap<>();
	private static final Map<String, PortletConfig> _portletConfigs =
		new HashMap<>();
	private static final Map<String, Portlet> _portlets = new HashMap<>();
	private static final MockPortletSession _portletSession =
		new MockPortletSession();

	static {
		try {
			_framework = new FrameworkFactory().newFramework(
				Map.of(
					Constants.FRAMEWORK_STORAGE, "target/felix",
					Constants.FRAMEWORK_STORAGE_CLEAN,
					Constants.FRAMEWORK_STORAGE_CLEAN_ONFIRSTINIT));

			_framework.start();

			JdbcDataSource dataSource = new JdbcDataSource();

			dataSource.setURL("jdbc:h2:mem:portal;DB_CLOSE_DELAY=-1");

			InfrastructureUtil.setDataSource(dataSource);

			try (Connection connection = dataSource.getConnection()) {
				String sql = new String(
					StandInPortal.class.getResourceAsStream(
						"/META-INF/sql/tables.sql"
					).readAllBytes());

				for (String statement : sql.split(";")) {
					if (!statement.isBlank()) {
						connection.createStatement().execute(statement);
					}
				}
			}

			AtomicLong counter = new AtomicLong();

			CounterLocalServiceUtil.setService(
				Stub.of(
					CounterLocalService.class,
					(n, a) -> n.equals("increment") ?
						counter.incrementAndGet() : null));
			DLAppLocalServiceUtil.setService(
				Stub.of(DLAppLocalService.class, StandInPortal::_documents));
			GroupLocalServiceUtil.setService(
				Stub.of(GroupLocalService.class, (n, a) -> null));
			new LanguageUtil().setLanguage(
				Stub.of(
					Language.class,
					(n, a) -> MessageFormat.format(
						((ResourceBundle)a[0]).getString((String)a[1]),
						(a.length > 2) ? a[2] : null)));
			new PortalUtil().setPortal(
				Stub.of(Portal.class, StandInPortal::_portal));
			PortletLocalServiceUtil.setService(
				Stub.of(
					PortletLocalService.class,
					(n, a) -> Stub.of(
						PortletApp.class, (n2, a2) -> n2.equals("isWARFile"))));
			PropsUtil.setProps(Stub.of(Props.class, (n, a) -> null));
			new ResourceActionsUtil().setResourceActions(
				Stub.of(ResourceActions.class, (n, a) -> null));

			BundleContext bundleContext = _framework.getBundleContext();

			bundleContext.registerService(
				ExpandoBridgeFactory.class,
				Stub.of(
					ExpandoBridgeFactory.class,
					(n, a) -> Stub.of(ExpandoBridge.class, (n2, a2) -> null)),
				null);
			bundleContext.registerService(
				MimeTypes.class,
				Stub.of(
					MimeTypes.class,
					(n, a) -> URLConnection.guessContentTypeFromName(
						(String)a[0])),
				null);

			for (File file :
					new File("target/classes/OSGI-INF").listFiles()) {

				Element component =
					DocumentBuilderFactory.newInstance(
					).newDocumentBuilder(
					).parse(
						file
					).getDocumentElement();

				Hashtable<String, Object> properties = new Hashtable<>();
				NodeList nodeList = component.getElementsByTagName("property");

				for (int i = 0; i < nodeList.getLength(); i++) {
					Element element = (Element)nodeList.item(i);

					properties.put(
						element.getAttribute("name"),
						element.getAttribute("value"));
				}

				List<String> services = new ArrayList<>();

				nodeList = component.getElementsByTagName("provide");

				for (int i = 0; i < nodeList.getLength(); i++) {
					services.add(
						((Element)nodeList.item(i)).getAttribute("interface"));
				}

				Element implementation =
					(Element)component.getElementsByTagName(
						"implementation"
					).item(0);

				bundleContext.registerService(
					services.toArray(new String[0]),
					Class.forName(
						implementation.getAttribute("class")
					).getConstructor(
					).newInstance(),
					properties);
			}

			PortletContext portletContext = new MockPortletContext(
				"src/main/resources/META-INF/resources",
				new FileSystemResourceLoader()) {

				@Override
				public Set<String> getResourcePaths(String path) {
					Set<String> paths = new HashSet<>();

					for (String childPath : super.getResourcePaths(path)) {
						if (new File(getRealPath(childPath)).isDirectory()) {
							childPath += "/";
						}

						paths.add(childPath);
					}

					return paths;
				}

			};

			for (ServiceReference<Portlet> serviceReference :
					bundleContext.getServiceReferences(Portlet.class, null)) {

				String portletName = (String)serviceReference.getProperty(
					"javax.portlet.name");

				Config config = new Config(
					portletContext, portletName,
					(String)serviceReference.getProperty(
						"javax.portlet.resource-bundle"));

				for (String key : serviceReference.getPropertyKeys()) {
					if (key.startsWith("javax.portlet.init-param.")) {
						config.addInitParameter(
							key.substring(25),
							(String)serviceReference.getProperty(key));
					}
				}

				Portlet portlet = bundleContext.getService(serviceReference);

				portlet.init(config);

				_portletConfigs.put(portletName, config);
				_portlets.put(portletName, portlet);
			}
		}
		catch (Exception exception) {
			throw new ExceptionInInitializerError(exception);
		}
	}

	private static class Chain implements FilterChain {

		public Chain(String portletName, Class<?> filterClass)
			throws Exception {

			_portlet = _portlets.get(portletName);

			BundleContext bundleContext = _framework.getBundleContext();

			for (ServiceReference<PortletFilter> serviceReference :
					bundleContext.getServiceReferences(
						PortletFilter.class,
						"(javax.portlet.name=" + portletName + ")")) {

				PortletFilter portletFilter = bundleContext.getService(
					serviceReference);

				if (filterClass.isInstance(portletFilter)) {
					_portletFilters.add(portletFilter);
				}
			}
		}

		@Override
		public void doFilter(
				ActionRequest actionRequest, ActionResponse actionResponse)
			throws java.io.IOException, PortletException {

			if (_portletFilters.isEmpty()) {
				_portlet.processAction(actionRequest, actionResponse);
			}
			else {
				ActionFilter actionFilter =
					(ActionFilter)_portletFilters.remove(0);

				actionFilter.doFilter(actionRequest, actionResponse, this);
			}
		}

		@Override
		public void doFilter(
			EventRequest eventRequest, EventResponse eventResponse) {
		}

		@Override
		public void doFilter(
				RenderRequest renderRequest, RenderResponse renderResponse)
			throws java.io.IOException, PortletException {

			if (_portletFilters.isEmpty()) {
				_portlet.render(renderRequest, renderResponse);
			}
			else {
				RenderFilter renderFilter =
					(RenderFilter)_portletFilters.remove(0);

				renderFilter.doFilter(renderRequest, renderResponse, this);
			}
		}

		@Override
		public void doFilter(
			ResourceRequest resourceRequest,
			ResourceResponse resourceResponse) {
		}

		private final Portlet _portlet;
		private final List<PortletFilter> _portletFilters = new ArrayList<>();

	}

	private static class Config
		extends MockPortletConfig implements LiferayPortletConfig {

		public Config(
			PortletContext portletContext, String portletName,
			String resourceBundle) {

			super(portletContext, portletName);

			_resourceBundle = resourceBundle;
		}

		@Override
		public com.liferay.portal.kernel.model.Portlet getPortlet() {
			return null;
		}

		@Override
		public String getPortletId() {
			return getPortletName();
		}

		@Override
		public ResourceBundle getResourceBundle(Locale locale) {
			return ResourceBundle.getBundle(_resourceBundle, locale);
		}

		@Override
		public boolean isCopyRequestParameters() {
			return true;
		}

		@Override
		public boolean isWARFile() {
			return true;
		}

		private final String _resourceBundle;

	}

}
