/*
 * Plain mutable holder for a skill id, a skill name, an int request count and two long values,
 * with one getter and setter per field and no logic of its own.
 */
package com.torbeto.mobile.ezuc.bean;

public class QueueStatus {
	/**
	 * Boxed Long, unlike the other numeric fields, so it stays null until setSkillId is called.
	 */
	private Long skillId;
	private String skillName;
	private int requestSize;
	private long requestTime;
	private long timeShift;

	public Long getSkillId() {
		return skillId;
	}

	public void setSkillId(Long skillId) {
		this.skillId = skillId;
	}

	public String getSkillName() {
		return skillName;
	}

	public void setSkillName(String skillName) {
		this.skillName = skillName;
	}

	public int getRequestSize() {
		return requestSize;
	}

	public void setRequestSize(int requestSize) {
		this.requestSize = requestSize;
	}

	public long getRequestTime() {
		return requestTime;
	}

	public void setRequestTime(long requestTime) {
		this.requestTime = requestTime;
	}

	public long getTimeShift() {
		return timeShift;
	}

	public void setTimeShift(long timeShift) {
		this.timeShift = timeShift;
	}
}
