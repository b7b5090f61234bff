<%@ include file="/init.jsp" %>

<portlet:actionURL name="addProcedure" var="saveURL" />
<portlet:renderURL var="backURL" />

<form action="${saveURL}" enctype="multipart/form-data" method="post">
	<input name="<portlet:namespace />id" type="hidden" value="${proc.procedureId}" />
	<input name="<portlet:namespace />authToken" type="hidden" value="${authToken}" />
	<liferay-ui:message key="title" /> <input name="<portlet:namespace />title" value="<c:out value="${proc.title}" />" />
	ID <input name="<portlet:namespace />uploadUrl" type="file" />
	EN <input name="<portlet:namespace />uploadUrlEn" type="file" />
	<button type="submit"><liferay-ui:message key="save" /></button>
	<a href="${backURL}"><liferay-ui:message key="back" /></a>
</form>
