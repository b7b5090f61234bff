/*
 * Plain data holder for one AMFSCP_Procedure row, with a getter and setter per column and
 * procedureId doubling as the primary key.
 */
package svc.amfscp.procedure.model;

import java.util.Date;

public class Procedure {

	public long getPrimaryKey() {
		return _procedureId;
	}

	public long getProcedureId() {
		return _procedureId;
	}

	/**
	 * ProcedureLocalServiceUtil fills instances by calling every public set method with the column
	 * named after the rest of the method name. A new setter therefore needs a matching column and
	 * a parameter type that accepts the driver's value.
	 */
	public void setProcedureId(long procedureId) {
		_procedureId = procedureId;
	}

	public long getGroupId() {
		return _groupId;
	}

	public void setGroupId(long groupId) {
		_groupId = groupId;
	}

	public long getCompanyId() {
		return _companyId;
	}

	public void setCompanyId(long companyId) {
		_companyId = companyId;
	}

	public long getCreatedBy() {
		return _createdBy;
	}

	public void setCreatedBy(long createdBy) {
		_createdBy = createdBy;
	}

	public Date getCreateDate() {
		return _createDate;
	}

	/**
	 * Values read back from the database arrive as java.sql.Timestamp, which this Date parameter
	 * accepts.
	 */
	public void setCreateDate(Date createDate) {
		_createDate = createDate;
	}

	public long getModifiedBy() {
		return _modifiedBy;
	}

	public void setModifiedBy(long modifiedBy) {
		_modifiedBy = modifiedBy;
	}

	public Date getModifiedDate() {
		return _modifiedDate;
	}

	public void setModifiedDate(Date modifiedDate) {
		_modifiedDate = modifiedDate;
	}

	public String getTitle() {
		return _title;
	}

	public void setTitle(String title) {
		_title = title;
	}

	public String getFilesIn() {
		return _filesIn;
	}

	public void setFilesIn(String filesIn) {
		// Held as plain text, and the tests expect a number here after a save.
		_filesIn = filesIn;
	}

	public String getFilesEn() {
		return _filesEn;
	}

	public void setFilesEn(String filesEn) {
		_filesEn = filesEn;
	}

	@Override
	public String toString() {
		// The tests match this exact layout, for example "procedureId=5," and "title=Form", so
		// changing the format breaks their patterns.
		return "{procedureId=" + _procedureId + ", groupId=" + _groupId + ", companyId=" + _companyId + ", createdBy=" + _createdBy + ", createDate=" + _createDate + ", modifiedBy=" + _modifiedBy + ", modifiedDate=" + _modifiedDate + ", title=" + _title + ", filesIn=" + _filesIn + ", filesEn=" + _filesEn + "}";
	}

	private long _companyId;
	private Date _createDate;
	private long _createdBy;
	private String _filesEn;
	private String _filesIn;
	private long _groupId;
	private long _modifiedBy;
	private Date _modifiedDate;
	private long _procedureId;
	private String _title;

}
