package com.zentetix.framework.components.form.serialization.policies;

import com.zentetix.framework.components.form.fields.FormSerializationListener;

import java.util.ArrayList;

/**
 * A way of turning the fields of a form into the data that is sent.
 */
public abstract class FormSerializationPolicy {

    protected final ArrayList<FormSerializationListener> formSerializationListeners;

    public FormSerializationPolicy(final ArrayList<FormSerializationListener> formSerializationListeners) {
        this.formSerializationListeners = formSerializationListeners;
    }

    public abstract Object serializeForm();
}
