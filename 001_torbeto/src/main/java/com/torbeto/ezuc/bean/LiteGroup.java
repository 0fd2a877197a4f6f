package com.torbeto.ezuc.bean;

/**
 * One of the user's own contact groups (group.getMyGroupList); members is the server's member list text.
 */
public class LiteGroup {
	private Long id;
	private String name;
	private String members;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getMembers() {
		return members;
	}

	public void setMembers(String members) {
		this.members = members;
	}
}
