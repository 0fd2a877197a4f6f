/*
 * Holds a named group of T items with an id and a display name. The list starts empty; getDataList
 * returns the live list, and setDataList swaps the reference instead of copying the entries.
 */
package com.torbeto.ezuc.client.addressbook;

import java.util.ArrayList;
import java.util.List;

public class AddressBookGroup<T>{
	private String id;
	private String dispName;
	private List<T> dataList;
	public AddressBookGroup(String id, String dispName){
		this.id = id;
		this.dispName = dispName;
		this.dataList = new ArrayList<>();
	}
	public List<T> getDataList() {
		return dataList;
	}
	public void setDataList(List<T> dataList) {
		this.dataList = dataList;
	}
	public String getId(){
		return id;
	}
	public String getDispName(){
		return dispName;
	}
	public void setId(String id){
		this.id = id;
	}
	public void setDispName(String dispName){
		this.dispName = dispName;
	}
}
