package com.torbeto.ezuc.bean.web;

/**
 * Filled by Gson from employee.getAllDepartmentList, so the field names are the JSON keys.
 */
public class LiteDepartment {
	private Long id;
	private String name;
	private Long parentId;

	public Long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public Long getParentId() {
		return parentId;
	}

	@Override
	public String toString() {
		return "LiteDepartment [id=" + id + ", name=" + name + ", parentId=" + parentId + "]";
	}
}
