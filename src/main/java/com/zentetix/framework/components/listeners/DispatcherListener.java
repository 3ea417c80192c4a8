/*
 * Four message-sending calls, each returning an Object: by component id, by component name, to all
 * matching a targets string, or to all.
 */
package com.zentetix.framework.components.listeners;

public interface DispatcherListener {
    public Object dispatchMessageByComponentId(String recipientID,
                                               Object message);

    public Object dispatchMessageByComponentName(String recipientName,
                                                 Object message);

    public Object dispatchMessageToAllTargeting(String targets, Object message);

    public Object dispatchMessageToAll(Object message);
}
