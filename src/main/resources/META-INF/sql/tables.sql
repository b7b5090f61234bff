create table AMFSCP_Procedure (
	procedureId bigint not null primary key,
	groupId bigint,
	companyId bigint,
	createdBy bigint,
	createDate timestamp null,
	modifiedBy bigint,
	modifiedDate timestamp null,
	title varchar(255) null,
	filesIn varchar(75) null,
	filesEn varchar(75) null
);

create table AMFSCP_AuditTrail (
	auditTrailId bigint not null primary key,
	companyId bigint,
	userId bigint,
	className varchar(255) null,
	classPK varchar(75) null,
	action varchar(75) null,
	model text null,
	createDate timestamp null
);
