/*
 * Routes messages between components registered by uid and tracks which of them are still starting
 * up. Each component registers with a uid, a name and a target uid, and stays pending until
 * onComponentReady or unregisterComponent takes it off the list. When none is pending, every
 * component gets onComponentsReady and the controller listener is told once. Messages go to one
 * component by uid or by name, to all, or to all whose target is a given uid, and each call
 * returns the receivers' replies.
 */
package com.zentetix.framework.components;

import com.zentetix.framework.components.listeners.ComponentListener;
import com.zentetix.framework.components.listeners.ControllerListener;
import com.zentetix.framework.components.listeners.DispatcherListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MIADispatcher implements DispatcherListener {

	/**
	 * Keyed by uid; registering a uid again replaces its entry but does not add it to the pending
	 * list twice.
	 */
	private HashMap<String, MIAComponentInfo> items;
	private ArrayList<String> componentsNotReady;
	private ControllerListener controllerListener;
	/**
	 * Set once the controller listener has been told everything is ready, so later readiness
	 * events do not tell it again.
	 */
	private boolean triggered;
	
	public MIADispatcher(ControllerListener controllerListener) {
		this.controllerListener = controllerListener;
		this.items = new HashMap<String, MIAComponentInfo>();
		this.componentsNotReady = new ArrayList<String>();
		this.triggered = false;
	}
	
	/**
	 * Calls with a null uid, name or listener are dropped without notice.
	 */
	public void registerComponent(String uid, String name, String targetUid, ComponentListener componentListener) {
		if (uid != null && name != null && componentListener != null) {
			MIAComponentInfo info = new MIAComponentInfo(uid, name, targetUid, componentListener);
			items.put(uid, info);

			if (componentsNotReady != null && !componentsNotReady.contains(uid))
				componentsNotReady.add(uid);
		}
	}
	
	public void unregisterComponent(String uid) {
		if (uid != null && items != null) {
			for (Map.Entry<String, MIAComponentInfo> item : items.entrySet()) {
				if (item.getKey().equalsIgnoreCase(uid)) {
					// Returning right after the remove keeps the loop from going on over a map
					// that was just changed. A component still pending counts as ready, so the
					// others are not kept waiting for it.
					items.remove(item.getKey());
					if (componentsNotReady != null && componentsNotReady.contains(item.getKey()))
						onComponentReady(item.getKey());
					return;
				}
			}
		}
	}
	
	/**
	 * The controller listener is notified once, when no component is pending any more.
	 */
	public void onComponentReady(String uid) {
		if (uid != null && componentsNotReady != null) {
			if (componentsNotReady.contains(uid)) {
				componentsNotReady.remove(uid);
			}
			
			// The components themselves are told again each time this runs with nothing pending;
			// for example, a second onComponentReady for an already ready uid notifies them all
			// once more.
			if (componentsNotReady.size() == 0) {
				for (MIAComponentInfo item : items.values()) {
					item.getComponentListener().onComponentsReady();
				}
			}
			
			if (controllerListener != null && !triggered && componentsNotReady.size() == 0) {
				triggered = true;
				controllerListener.onComponentsReady();
			}
			
		}
	}

	@Override
	public Object dispatchMessageByComponentId(String uid, Object message) {
		Object result = null;
		// Returns null when nothing is registered, uid or message is null, or no uid matches
		// ignoring case.
		if (items != null && items.size() != 0 && uid != null && message != null) {
			for (MIAComponentInfo item : items.values()) {
				if (item != null && item.getUid().equalsIgnoreCase(uid)) {
					result = item.getComponentListener().onMessageRecived(item.getUid(), item.getName(), message);
					break;
				}
			}
		}
		
		return result;
	}

	@Override
	public Object dispatchMessageByComponentName(String name, Object message) {
		Object result = null;
		// Only the first component with the name, in HashMap order, gets the message; with two
		// components sharing a name, which one answers is not fixed.
		if (items != null && items.size() != 0 && name != null && message != null) {
			for (MIAComponentInfo item : items.values()) {
				if (item != null && item.getName().equalsIgnoreCase(name)) {
					result = item.getComponentListener().onMessageRecived(item.getUid(), item.getName(), message);
					break;
				}
			}
		}
		
		return result;
	}

	@Override
	public Object dispatchMessageToAll(Object message) {
		// null when nothing is registered or message is null; otherwise a list, possibly empty, of
		// the non-null replies.
		ArrayList<Object> ret = null;
		if (items != null && items.size() != 0 && message != null) {
			ret = new ArrayList<Object>();
			for (String uid : items.keySet()) {
				Object reply = dispatchMessageByComponentId(uid, message);
				if (reply != null)
					ret.add(reply);
			}
		}
		
		return ret;
	}
	
	/**
	 * The uids of the components whose target is uid.
	 */
	public ArrayList<String> getUidsTargeting(String uid) {
		// Compared ignoring case; the list is empty when nothing targets uid.
		ArrayList<String> uids = new ArrayList<String>();
		for (MIAComponentInfo item : items.values()) {
			if (item.getTargetUid().equalsIgnoreCase(uid))
				uids.add(item.getUid());
		}
		return uids;
	}

	@Override
	public Object dispatchMessageToAllTargeting(String uid, Object message) {
		ArrayList<Object> ret = null;
		// Unlike the other dispatch methods, a null message is still delivered.
		if (items != null && items.size() != 0 && uid != null) {
			ret = new ArrayList<Object>();
			for (MIAComponentInfo item : items.values()) {
				if (item != null && item.getTargetUid().equalsIgnoreCase(uid)) {
					Object reply = item.getComponentListener().onMessageRecived(item.getUid(), item.getName(), message);
					if (reply != null)
						ret.add(reply);
				}
			}
		}
		

		return ret;
	}
	
}
