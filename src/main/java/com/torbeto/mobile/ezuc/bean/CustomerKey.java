/*
 * Value key made of a jid string and a boxed customer id, with equals and hashCode both built from
 * the same two fields so that equal keys share a hash code.
 */
package com.torbeto.mobile.ezuc.bean;

public class CustomerKey {

	private String mJid;
	private Long mCustomerId;

	public String getJid() {
		return mJid;
	}

	public void setJid(String jid) {
		this.mJid = jid;
	}

	public Long getCustomerId() {
		return mCustomerId;
	}

	public void setCustomerId(Long customerId) {
		this.mCustomerId = customerId;
	}

	/**
	 * Uses the 31-multiplier scheme with null mapped to 0; a key with both fields null hashes to
	 * 31*(31*1+0)+0 = 961. Set both fields before placing a key in a hash-based collection, since
	 * changing either one changes the hash.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((mCustomerId == null) ? 0 : mCustomerId.hashCode());
		result = prime * result + ((mJid == null) ? 0 : mJid.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Exact class comparison, so an instance of a subclass never equals a CustomerKey, even
		// with the same jid and id.
		if (getClass() != obj.getClass())
			return false;
		CustomerKey other = (CustomerKey) obj;
		// Null-safe comparison: two null ids count as equal, while a null and a non-null id do
		// not; the jid is compared the same way.
		if (mCustomerId == null) {
			if (other.mCustomerId != null)
				return false;
		} else if (!mCustomerId.equals(other.mCustomerId))
			return false;
		if (mJid == null) {
			if (other.mJid != null)
				return false;
		} else if (!mJid.equals(other.mJid))
			return false;
		return true;
	}

	@Override
	public String toString() {
		return "EmpKey [jid=" + mJid + ", customerId=" + mCustomerId + "]";
	}

}
