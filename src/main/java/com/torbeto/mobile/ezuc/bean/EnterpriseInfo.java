/*
 * Mutable record of enterprise settings: a numeric id, create and last-update times held as
 * strings, a name and number, a server address, an external address and port, and a server address
 * list held as one string.
 */
package com.torbeto.mobile.ezuc.bean;

public class EnterpriseInfo {
	/**
	 * Numeric fields start at -1 and string fields at null, so a caller can tell an unset value
	 * from a set one; for example getUcrmExternalPort returns -1 until setUcrmExternalPort is
	 * called.
	 */
	private int id = -1;
	/**
	 * Times are stored as raw strings; this class does not parse or check their format.
	 */
	private String createTime = null;
	private String lastUpdate = null;
	private String name = null;
	private String no = null;
	private String serverIp = null;
	private String ucrmExternalIp = null;
	/**
	 * Plain int with no range check in setUcrmExternalPort, so any value, including a negative
	 * one, is stored as given.
	 */
	private int ucrmExternalPort = -1;
	/**
	 * Kept as a single string; this class does not split or parse it into separate addresses.
	 */
	private String serverIpList = null;
	
	
	public int getId() {
		return id;
	}
	public String getCreateTime() {
		return createTime;
	}
	public String getLastUpdate() {
		return lastUpdate;
	}
	public String getName() {
		return name;
	}
	public String getNo() {
		return no;
	}
	public String getServerIp() {
		return serverIp;
	}
	public String getUcrmExternalIp() {
		return ucrmExternalIp;
	}
	public int getUcrmExternalPort() {
		return ucrmExternalPort;
	}
	public String getServerIpList(){
		return serverIpList;
	}
	
	public void setId(int id) {
		this.id = id;
	}
	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}
	public void setLastUpdate(String lastUpdate) {
		this.lastUpdate = lastUpdate;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setNo(String no) {
		this.no = no;
	}
	public void setServerIp(String serverIp) {
		this.serverIp = serverIp;
	}
	public void setUcrmExternalIp(String ucrmExternalIp) {
		this.ucrmExternalIp = ucrmExternalIp;
	}
	public void setUcrmExternalPort(int ucrmExternalPort) {
		this.ucrmExternalPort = ucrmExternalPort;
	}

	
	public void setServerIpList(String serverIpList){
		this.serverIpList = serverIpList;
	}
}
