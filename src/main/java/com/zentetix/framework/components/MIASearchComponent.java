/*
 * Holds the filter values for a list and passes them to a data source on request. onCreate reads
 * the filter parameter name and a copy of the configured default filters. Messages then read the
 * filters ("getFilters"), update existing entries ("setFilter") or reset them to the configured
 * defaults ("clearFilters"). Unless the caller opts out, a setFilter ends by sending
 * "dataRequested" to the component named "data_source", which is how changed filters lead to new
 * data.
 */
package com.zentetix.framework.components;

import android.os.Bundle;

import com.zentetix.framework.components.models.MessageModel;
import com.zentetix.framework.core.JSONParser;
import com.zentetix.framework.logger.Channel;
import com.zentetix.framework.logger.Logger;
import com.zentetix.framework.utils.JSONUtils;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class MIASearchComponent extends MIABaseComponent
{
    private String datasource_uid = null;
    /**
     * Name of the single key under which getFilters returns its value; it stays null when the
     * argument is missing or empty.
     */
    private String datasourceFilterParamName = null;
    /**
     * Current filter values; only the keys present here after onCreate or clearFilters can later
     * be changed by setFilter.
     */
    private JSONObject default_filters;

    public MIASearchComponent()
    {
    }

    @Override
    public boolean hasUI()
    {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setRetainInstance(true);

        if(getComponent().optJSONObject("args") != null &&
           getComponent().optJSONObject("args").optString("datasource_filter_param_name") != null &&
           getComponent().optJSONObject("args").optString("datasource_filter_param_name").length() > 0)
        {
            datasourceFilterParamName = getComponent().optJSONObject("args").optString("datasource_filter_param_name");
        }

        default_filters = new JSONObject();

        if(getComponent().optJSONObject("args") != null &&
           getComponent().optJSONObject("args").optJSONObject("default_filters") != null &&
           getComponent().optJSONObject("args").optJSONObject("default_filters").length() > 0)
        {
            // The configured defaults replace the empty object only when they have at least one
            // entry. A copy, so setFilter leaves the configured values for clearFilters.
            default_filters = JSONUtils.HashMapToJSONObject(JSONUtils.JSONObjectToHashMap(getComponent().optJSONObject("args").optJSONObject("default_filters")));
        }

        try
        {
            // optString gives an empty string when the key is absent; a missing args object throws
            // and is caught, leaving the uid null.
            datasource_uid = getComponent().optJSONObject("args").optString("datasource_uid");
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        componentIsReady();
    }

    @Override
    public void onComponentsReady()
    {

    }

    @Override
    public Object onMessageRecived(String componentId, String componentName, Object message)
    {
        // build the return object
        String extra_info;
        Object ret = null;

        // build request object
        MessageModel request = new MessageModel();

        if(message instanceof MessageModel)
        {
            request = (MessageModel)message;
        }

        String trigger_event = request.getTrigger_event();

        Logger.onChannel(Channel.DEBUG, "# MIASearchComponent FILTER Component MESSAGE RECEIVED : " + trigger_event);

        if(trigger_event.equalsIgnoreCase("getFilters"))
        {
            JSONObject filters = new JSONObject();

            String key = datasourceFilterParamName;
            // If the filters hold exactly one key and it matches the parameter name, ignoring
            // case, that key's string is the value, or an empty string when it is blank; otherwise
            // the whole object is encoded. With parameter q, {"q":"abc"} gives {"q":"abc"}, while
            // {"city":"X","type":"Y"} gives q mapped to the encoded object.
            String value = default_filters.length() == 1 && default_filters.keys().next().equalsIgnoreCase(key) ? (default_filters.opt(default_filters.keys().next()) != null && default_filters.optString(default_filters.keys().next()).length() > 0 ? default_filters.optString(default_filters.keys().next()) : "") : JSONParser.getInstance().encode(default_filters);

            try
            {
                filters.put(key, value);
            }
            catch (JSONException je)
            {
                je.printStackTrace();
            }

            ret = filters;
        }
        else if(trigger_event.equalsIgnoreCase("setFilter"))
        {
            // get message object
            Object object = request.getMessage();

            // A payload that is not a JSONObject changes nothing and requests no data.
            if(object != null && object instanceof JSONObject)
            {
                JSONObject entries = (JSONObject) object;

                // update filters with recived values
                String key;
                Object val;

                for (Iterator<String> iter = entries.keys(); iter.hasNext(); )
                {
                    key = iter.next();
                    val = entries.opt(key);

                    // Unknown keys and non-string values are ignored, so setFilter never adds a
                    // filter, and a number or JSON null leaves the old value in place.
                    if (default_filters.has(key) && val != null)
                    {
                        if (val instanceof String)
                        {
                            String filterValue = val.toString();

                            Logger.onChannel(Channel.DEBUG, "# Component MIASEARCHCOMPONENT RECEIVED ::: " + key + ", " + filterValue);

                            try
                            {
                                default_filters.put(key, filterValue);
                            }
                            catch (JSONException je)
                            {
                                je.printStackTrace();
                            }
                        }
                    }
                }

                // An extra info of "dontRequestData", ignoring case, updates the filters silently;
                // any other value, or none, triggers a data request.
                if (request.getExtra_info() != null)
                {
                    extra_info = request.getExtra_info().toString();
                }
                else
                {
                    extra_info = "";
                }

                if (extra_info.equalsIgnoreCase("dontRequestData"))
                {
                    // the caller asked not to request new data
                }
                else
                {
                    // send a message to the data source requesting data
                    MessageModel dataRequested = new MessageModel();
                    dataRequested.setTrigger_event("dataRequested");
                    dataRequested.setExtra_info("FALSE");
                    getDispatcher().dispatchMessageByComponentName("data_source", dataRequested);
                }
            }
        }
        else if(trigger_event.equalsIgnoreCase("clearFilters"))
        {
            // Restores a fresh copy of the configured defaults; when none are configured, the
            // current filters are kept rather than emptied.
            if(getComponent().optJSONObject("args") != null &&
               getComponent().optJSONObject("args").optJSONObject("default_filters") != null &&
               getComponent().optJSONObject("args").optJSONObject("default_filters").length() > 0)
            {
                default_filters = JSONUtils.HashMapToJSONObject(JSONUtils.JSONObjectToHashMap(getComponent().optJSONObject("args").optJSONObject("default_filters")));
            }
        }

        // if we don't handle the message, just return null;
        return ret;
    }
}
