package com.zentetix.framework.permissions;

/**
 * A runtime permission, asked for through its group.
 */
public class Permission {

	private String name;

	public Permission(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
