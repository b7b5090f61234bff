create table AMFSCP_Procedure (
	procedureId bigint primary key,
	groupId bigint,
	companyId bigint,
	createdBy bigint,
	createDate timestamp,
	modifiedBy bigint,
	modifiedDate timestamp,
	title varchar(255),
	filesIn varchar(75),
	filesEn varchar(75)
);

create table AMFSCP_AuditTrail (
	auditTrailId bigint primary key,
	companyId bigint,
	userId bigint,
	className varchar(255),
	classPK varchar(75),
	action varchar(75),
	model text,
	createDate timestamp
);
