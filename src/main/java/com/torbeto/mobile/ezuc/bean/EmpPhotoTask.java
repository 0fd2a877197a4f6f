/*
 * A PhotoLoadTask that carries one EmpKey, null until setEmpKey is called.
 */
package com.torbeto.mobile.ezuc.bean;

import com.torbeto.ezuc.client.bean.PhotoLoadTask;

public class EmpPhotoTask implements PhotoLoadTask {

	private EmpKey mEmpKey = null;
	
	public EmpKey getEmpKey() {
		return mEmpKey;
	}

	public void setEmpKey(EmpKey empKey) {
		mEmpKey = empKey;
	}

	@Override
	public String toString() {
		// Prints the key through its own toString, or null when no key is set.
		return "EmpPhotoTask [mEmpKey=" + mEmpKey + "]";
	}


}
