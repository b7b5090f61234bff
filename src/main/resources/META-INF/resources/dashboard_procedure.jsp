<%@ include file="/init.jsp" %>

<ul>
	<c:forEach items="${listProc}" var="proc">
		<li><a href="${typeEn ? proc.filesEn : proc.filesIn}"><c:out value="${proc.title}" /></a></li>
	</c:forEach>
</ul>
