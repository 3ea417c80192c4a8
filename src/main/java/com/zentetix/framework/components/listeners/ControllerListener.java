package com.zentetix.framework.components.listeners;

import com.zentetix.framework.components.MIABaseComponentContainer;

/**
 * Implemented by controllers: told when their components are ready, when a child controller's
 * components are ready, and asked whether they are a child controller.
 */
public interface ControllerListener {
    public void onComponentsReady();

    public void onChildComponentsReady(MIABaseComponentContainer miaBaseComponentContainer);

    public boolean isChildController();
}
