/*
 * Component callbacks: give a target uid, react once components are ready, and answer a sender's
 * message with an object.
 */
package com.zentetix.framework.components.listeners;

public abstract interface ComponentListener {
    public String onTargetUidRequested();

    public void onComponentsReady();

    public Object onMessageRecived(String sender_component_id,
                                   String sender_component_name, Object recived_message);
}
