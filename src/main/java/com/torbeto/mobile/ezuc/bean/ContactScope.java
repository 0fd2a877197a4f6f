/*
 * Pairs an employee id with an int scope value; both fields are package-private, so classes in
 * this package can read them without the getters.
 */
package com.torbeto.mobile.ezuc.bean;

public class ContactScope {
	long employeeId;
	int scpoe ;
	
	public long getEmployeeId() {
		return employeeId;
	}

	public int getScpoe() {
		return scpoe;
	}

	public void setEmployeeId(long employeeId) {
		this.employeeId = employeeId;
	}

	public void setScpoe(int scpoe) {
		this.scpoe = scpoe;
	}
}
