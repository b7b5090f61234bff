<%@ include file="/init.jsp" %>

<div class="alert alert-danger"><liferay-ui:message key="not-authorized" /></div>
