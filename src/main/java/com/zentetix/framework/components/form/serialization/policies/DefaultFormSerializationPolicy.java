package com.zentetix.framework.components.form.serialization.policies;

import com.zentetix.framework.components.form.fields.FormSerializationListener;
import com.zentetix.framework.core.JSONParser;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * This class represents the standard method to serilize a Form by filling in the correct group name and the correct values in a
 * HashMap and returns a String generated using the JSONParser.
 *
 * @see FormSerializationPolicy
 */
public class DefaultFormSerializationPolicy extends FormSerializationPolicy {
    public DefaultFormSerializationPolicy(final ArrayList<FormSerializationListener> formSerializationListeners) {
        super(formSerializationListeners);
    }

    @Override
    public Object serializeForm() {
        // Distinct group names in first-seen order. Names differing only in case count as separate
        // groups.
        final ArrayList<String> groups = new ArrayList<String>();

        for (final FormSerializationListener formSerializationListener : formSerializationListeners) {
            if (!groups.contains(formSerializationListener.onGroupRequested())) {
                groups.add(formSerializationListener.onGroupRequested());
            }
        }
        final HashMap<String, Object> groupsPairs = new HashMap<String, Object>();
        for (final String group : groups) {
            final HashMap<String, Object> groupPairs = new HashMap<String, Object>();
            for (final FormSerializationListener formSerializationListener : formSerializationListeners) {
                if (formSerializationListener.onGroupRequested().equals(group)) {
                    // HashMap keeps the last value for a repeated field name. The group match
                    // is case-sensitive, as in BaseFormSerializationPolicy.
                    groupPairs.put(formSerializationListener.onFieldRequested(), formSerializationListener.onValueRequested());
                }
            }
            groupsPairs.put(group, groupPairs);
        }
        // Returns the encoded String rather than the map itself. HashMap does not keep insertion
        // order, so groups and fields may come out in any order.
        return JSONParser.getInstance().encode(groupsPairs);
    }
}
