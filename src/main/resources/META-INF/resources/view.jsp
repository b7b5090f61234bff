<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<%@ taglib uri="http://java.sun.com/portlet_2_0" prefix="portlet" %>
<%@ taglib uri="http://liferay.com/tld/ui" prefix="liferay-ui" %>

<liferay-ui:success key="success-save-notifikasi" message="success-save-notifikasi" />
<liferay-ui:success key="success-delete-proc" message="success-delete-proc" />
<liferay-ui:error key="failed-save-notifikasi" message="failed-save-notifikasi" />
<liferay-ui:error key="failed-delete-proc" message="failed-delete-proc" />

<c:if test="${isAdmin}">
	<portlet:renderURL var="addURL">
		<portlet:param name="mvcRenderCommandName" value="createProcRender" />
		<portlet:param name="authToken" value="${authToken}" />
	</portlet:renderURL>

	<a href="${addURL}"><liferay-ui:message key="add" /></a>
</c:if>

<table class="procedure-table table">
	<tr>
		<th><liferay-ui:message key="title" /></th>
		<th><liferay-ui:message key="create-date" /></th>
		<th><liferay-ui:message key="modified-date" /></th>
		<th></th>
	</tr>

	<c:forEach items="${listProc}" var="proc">
		<tr>
			<td><c:out value="${proc.title}" /></td>
			<td>${proc.createDate}</td>
			<td>${proc.modifiedDate}</td>
			<td>
				<c:if test="${not empty proc.filesIn}"><a href="${proc.filesIn}"><liferay-ui:message key="file-in" /></a></c:if>
				<c:if test="${not empty proc.filesEn}"><a href="${proc.filesEn}"><liferay-ui:message key="file-en" /></a></c:if>

				<c:if test="${isAdmin}">
					<portlet:renderURL var="editURL">
						<portlet:param name="mvcRenderCommandName" value="createProcRender" />
						<portlet:param name="id" value="${proc.procedureId}" />
						<portlet:param name="authToken" value="${authToken}" />
					</portlet:renderURL>

					<portlet:actionURL name="deleteProc" var="deleteURL">
						<portlet:param name="id" value="${proc.procedureId}" />
						<portlet:param name="authToken" value="${authToken}" />
					</portlet:actionURL>

					<a href="${editURL}"><liferay-ui:message key="edit" /></a>
					<a href="${deleteURL}" onclick="return confirm('${deleteConfirmation}');"><liferay-ui:message key="delete" /></a>
				</c:if>
			</td>
		</tr>
	</c:forEach>
</table>
