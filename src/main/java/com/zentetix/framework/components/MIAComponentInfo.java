/*
 * Holds one component's registration in four fields that are set once in the constructor and only
 * read afterwards, since there are no setters.
 */
package com.zentetix.framework.components;

import com.zentetix.framework.components.listeners.ComponentListener;

/**
 * One registered component as the dispatcher keeps it: uid, name, target uid and listener.
 */
public class MIAComponentInfo {

	private String uid;
	private String name;
	private String targetUid;
	private ComponentListener componentListener;

	public MIAComponentInfo(String uid, String name, String targetUid, ComponentListener componentListener) {
		this.uid = uid;
		this.name = name;
		// A null target uid is stored as the empty string, so getTargetUid never returns null and
		// callers can compare it without a null check.
		this.targetUid = (targetUid == null) ? "" : targetUid;
		this.componentListener = componentListener;
	}

	public String getUid() { return uid; }
	public String getName() { return name; }
	public String getTargetUid() { return targetUid; }
	public ComponentListener getComponentListener() { return componentListener; }
}
