/*
 * Lists the three orderings available for address-book entries.
 */
package com.torbeto.ezuc.client.addressbook;

public enum AddressBookSortingMode {
	/** 依照字母排序 **/
	alphabet,

	/** 依照部門排序 **/
	department,

	/** 依照狀態排序 **/
	status;
}
