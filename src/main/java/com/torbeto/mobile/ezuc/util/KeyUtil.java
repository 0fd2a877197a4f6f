package com.torbeto.mobile.ezuc.util;

import com.torbeto.ezuc.bean.LiteContact;
import com.torbeto.ezuc.bean.LiteCustomer;
import com.torbeto.mobile.ezuc.bean.CustomerKey;
import com.torbeto.mobile.ezuc.bean.EmpKey;

/**
 * Builds the keys that photo caches and photo tasks use.
 */
public class KeyUtil {

	public static EmpKey genEmpKey(LiteContact contact) {
		EmpKey key = new EmpKey();
		key.setEmpId(contact.getId());
		key.setJid(contact.getJid());
		return key;
	}

	public static CustomerKey genCustomerKey(LiteCustomer customer) {
		return genCustomerKey(customer.getId(), customer.getAccount());
	}

	/**
	 * The customer's account is its jid.
	 */
	public static CustomerKey genCustomerKey(Long customerId, String account) {
		CustomerKey key = new CustomerKey();
		key.setCustomerId(customerId);
		key.setJid(account);
		return key;
	}
}
