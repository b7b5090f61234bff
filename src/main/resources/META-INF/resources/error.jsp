<%@ include file="/init.jsp" %>

<liferay-ui:message key="not-authorized" />
