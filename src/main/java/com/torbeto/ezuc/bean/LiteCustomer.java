/*
 * Mutable holder for one chat customer: identity fields plus the state of the customer's current
 * session. Each field has a plain getter and setter that store the value unchanged.
 */
package com.torbeto.ezuc.bean;

/**
 * A chat customer as the server sends it (customer.getCustomerInfo[List]). Filled by Gson, so the
 * field names are the JSON keys; the session fields come from CUSTOMER_STATUS data changes.
 */
public class LiteCustomer {
	private Long id;
	private String account;
	private String nickName;
	/**
	 * level and status are plain ints and start at 0; nothing here checks their range.
	 */
	private int level;
	/**
	 * Starts at -1 rather than null, so a new object returns a number even if this is never set.
	 */
	private Long personalPhotoTime = -1L;
	private long expireTime;
	private String sessionId;
	private boolean transferred;
	/**
	 * Starts true, so a new object reads as having its session closed until a value says
	 * otherwise; transferred starts false.
	 */
	private boolean sessionClose = true;
	private String assigner;
	private int status;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public Long getPersonalPhotoTime() {
		return personalPhotoTime;
	}

	public void setPersonalPhotoTime(Long personalPhotoTime) {
		this.personalPhotoTime = personalPhotoTime;
	}

	public long getExpireTime() {
		return expireTime;
	}

	public void setExpireTime(long expireTime) {
		this.expireTime = expireTime;
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public boolean isTransferred() {
		return transferred;
	}

	public void setTransferred(boolean transferred) {
		this.transferred = transferred;
	}

	public boolean isSessionClose() {
		return sessionClose;
	}

	public void setSessionClose(boolean sessionClose) {
		this.sessionClose = sessionClose;
	}

	public String getAssigner() {
		return assigner;
	}

	public void setAssigner(String assigner) {
		this.assigner = assigner;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
