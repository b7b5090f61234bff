<%@ include file="/init.jsp" %>

<liferay-ui:success key="success-save-notifikasi" message="success-save-notifikasi" />
<liferay-ui:success key="success-delete-proc" message="success-delete-proc" />
<liferay-ui:error key="failed-save-notifikasi" message="failed-save-notifikasi" />
<liferay-ui:error key="failed-delete-proc" message="failed-delete-proc" />

<portlet:renderURL var="addURL"><portlet:param name="mvcRenderCommandName" value="createProcRender" /><portlet:param name="authToken" value="${authToken}" /></portlet:renderURL>

<c:if test="${isAdmin}"><a href="${addURL}"><liferay-ui:message key="add" /></a></c:if>

<table class="procedure-table">
	<c:forEach items="${listProc}" var="proc">
		<portlet:renderURL var="editURL"><portlet:param name="mvcRenderCommandName" value="createProcRender" /><portlet:param name="id" value="${proc.procedureId}" /><portlet:param name="authToken" value="${authToken}" /></portlet:renderURL>
		<portlet:actionURL name="deleteProc" var="deleteURL"><portlet:param name="id" value="${proc.procedureId}" /><portlet:param name="authToken" value="${authToken}" /></portlet:actionURL>

		<tr>
			<td><c:out value="${proc.title}" /></td>
			<td>${proc.createDate}</td>
			<td>${proc.modifiedDate}</td>
			<td><c:if test="${not empty proc.filesIn}"><a href="${proc.filesIn}">ID</a></c:if> <c:if test="${not empty proc.filesEn}"><a href="${proc.filesEn}">EN</a></c:if></td>
			<td><c:if test="${isAdmin}"><a href="${editURL}"><liferay-ui:message key="edit" /></a> <a href="${deleteURL}" onclick="return confirm('${deleteConfirmation}');"><liferay-ui:message key="delete" /></a></c:if></td>
		</tr>
	</c:forEach>
</table>
