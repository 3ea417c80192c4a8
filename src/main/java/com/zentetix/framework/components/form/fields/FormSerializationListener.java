package com.zentetix.framework.components.form.fields;

/**
 * What a serialization policy asks each form field: the group it belongs to, its name, and its
 * value.
 */
public interface FormSerializationListener {

    public String onGroupRequested();

    public String onFieldRequested();

    public String onValueRequested();
}
