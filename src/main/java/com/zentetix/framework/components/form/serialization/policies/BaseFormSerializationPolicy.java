/*
 * Turns a list of form-field listeners into a JSONObject of groups, where each group maps field
 * names to values. A first pass collects the distinct group names in first-seen order. A second
 * pass goes through each group, scans every listener again, and puts that listener's field and
 * value into the group's object. For listeners (a,x), (b,y), (a,z) the result is
 * {"a":{"x":…,"z":…},"b":{"y":…}}.
 */
package com.zentetix.framework.components.form.serialization.policies;

import com.zentetix.framework.components.form.fields.FormSerializationListener;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class represents the standard method to serilize a Form by filling in the correct group name and the correct values in a
 * JSONObject.
 *
 * @see FormSerializationPolicy
 */
public class BaseFormSerializationPolicy extends FormSerializationPolicy {
    public BaseFormSerializationPolicy(final ArrayList<FormSerializationListener> formSerializationListeners) {
        super(formSerializationListeners);
    }

    @Override
    public Object serializeForm() {
        final ArrayList<String> groups = new ArrayList<String>();

        for (final FormSerializationListener formSerializationListener : formSerializationListeners) {
            if (!groups.contains(formSerializationListener.onGroupRequested())) {
                groups.add(formSerializationListener.onGroupRequested());
            }
        }

        final JSONObject groupsPairs = new JSONObject();

        for (final String group : groups) {
            final JSONObject groupPairs = new JSONObject();

            for (final FormSerializationListener formSerializationListener : formSerializationListeners) {
                // The match is case-sensitive, as the group list is.
                if (formSerializationListener.onGroupRequested().equals(group)) {
                    try {
                        // A later listener with the same group and field name replaces the earlier
                        // value.
                        groupPairs.put(formSerializationListener.onFieldRequested(), formSerializationListener.onValueRequested());
                    } catch (final JSONException je) {
                        // A rejected pair is only logged, and the other pairs and groups are still
                        // written.
                        je.printStackTrace();
                    }
                }
            }

            try {
                groupsPairs.put(group, groupPairs);
            } catch (final JSONException je) {
                je.printStackTrace();
            }
        }

        return groupsPairs;
    }
}
