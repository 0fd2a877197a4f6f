/*
 * Identifies an employee by jid and employee id together. equals and hashCode compare both fields
 * and handle null, so it can serve as a hash map or set key.
 */
package com.torbeto.mobile.ezuc.bean;

public class EmpKey {

	private String mJid;
	private Long mEmpId;

	public String getJid() {
		return mJid;
	}

	public void setJid(String jid) {
		this.mJid = jid;
	}

	public Long getEmpId() {
		return mEmpId;
	}

	public void setEmpId(Long empId) {
		this.mEmpId = empId;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Combines both fields with the prime 31, counting null as 0, so keys that are equal under
		// equals get equal hashes.
		result = prime * result + ((mEmpId == null) ? 0 : mEmpId.hashCode());
		result = prime * result + ((mJid == null) ? 0 : mJid.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		// getClass rather than instanceof, so an instance of a subclass never equals a plain
		// EmpKey.
		if (obj == null || getClass() != obj.getClass())
			return false;
		EmpKey other = (EmpKey) obj;
		if (mEmpId == null ? other.mEmpId != null : !mEmpId.equals(other.mEmpId))
			return false;
		return mJid == null ? other.mJid == null : mJid.equals(other.mJid);
	}

	@Override
	public String toString() {
		return "EmpKey [jid=" + mJid + ", empId=" + mEmpId + "]";
	}

}
