<%@ taglib uri="http://liferay.com/tld/ui" prefix="liferay-ui" %>

<div class="alert alert-danger"><liferay-ui:message key="not-authorized" /></div>
