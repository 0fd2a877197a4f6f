/*
 * A PhotoLoadTask that carries one CustomerKey, so two tasks can be matched on their keys' jid and
 * customer id.
 */
package com.torbeto.mobile.ezuc.bean;

import com.torbeto.ezuc.client.bean.PhotoLoadTask;

public class CustomerPhotoTask implements PhotoLoadTask {

	/**
	 * Null until setCustomerKey is called; toString then prints null for the key.
	 */
	private CustomerKey mCustomerKey;
	
	public CustomerKey getCustomerKey() {
		return mCustomerKey;
	}

	public void setCustomerKey(CustomerKey customerKey) {
		mCustomerKey = customerKey;
	}

	@Override
	public String toString() {
		return "EmpPhotoTask [mCustomerKey=" + mCustomerKey + "]";
	}


}
