package com.zentetix.framework.permissions;

/**
 * A runtime permission and the permission group it was asked for through.
 */
public class Permission {

	private String name;
	private String group;

	public Permission(String name, String group) {
		this.name = name;
		this.group = group;
	}

	public String getName() {
		return name;
	}

	public String getGroup() {
		return group;
	}
}
