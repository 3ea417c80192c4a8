/*
 * Supplies a single header row to the list component named "list_view". During onCreate it builds
 * a one-row data model from the listener's item, adds optional text-align rules for label1 and
 * label2, and wraps everything in an MIADataProvider, which onComponentsReady then dispatches. The
 * row's text comes from args.data.text, resolved through MIASquid when it is a squid, and its
 * image comes from args.data.image. Other components can ask by message for this component itself
 * or for the raw header text.
 */
package com.zentetix.framework.components;

import android.os.Bundle;

import com.zentetix.framework.components.listeners.RecyclerViewHeaderListener;
import com.zentetix.framework.components.models.MessageModel;
import com.zentetix.framework.core.IPConstants;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MIARecyclerViewHeaderComponent extends MIABaseComponent
{
    /**
     * Builds a fresh header item on each call; failures are caught per field, so a missing args or
     * data object yields an item holding only uniqueid and title.
     */
    private RecyclerViewHeaderListener recyclerViewHeaderListener = new RecyclerViewHeaderListener()
    {
        @Override
        public JSONObject onRecyclerViewHeaderTargetRequested()
        {
            JSONObject item = new JSONObject();

            try
            {
                item.put("uniqueid", MIARecyclerViewHeaderComponent.unique_id);
                item.put("title", MIARecyclerViewHeaderComponent.title);
            }
            catch (JSONException je)
            {
                je.printStackTrace();
            }

            try
            {
                String text = getComponent().optJSONObject("args").optJSONObject("data").optString("text");

                if(text != null && MIASquid.isSquid(text))
                {
                    // 1 search within the app...
                    String squid_text = MIASquid.get(getActivity(), text);
                    // A lookup that returns the input unchanged is treated as not found in the
                    // app, which leads to the activity-context lookup; that second result is used
                    // only when it is non-empty and different, otherwise the raw text stays.
                    if(text.equalsIgnoreCase(squid_text))
                    {
                        // 2 check activity context
                        squid_text = MIASquid.getContext(getActivity(), text);
                        if(squid_text != null && squid_text.length() > 0 && !text.equalsIgnoreCase(squid_text))
                        {

                            text = squid_text;
                        }
                    }
                    else
                    {
                        text = squid_text;
                    }
                }

                item.put("text", text);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            try
            {
                item.put("image", getComponent().optJSONObject("args").optJSONObject("data").optString("image"));
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            return item;
        }
    };

    /**
     * Constant id and title written into every header item.
     */
    public static final String unique_id = "456123";
    public static final String title = "recycler_header_item";

    private MIADataProvider dataProvider;

    public RecyclerViewHeaderListener getRecyclerViewHeaderListener()
    {
        return recyclerViewHeaderListener;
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

        // A missing args object throws here, before the provider is built and before
        // componentIsReady is reached.
        JSONArray bindings = getComponent().optJSONObject("args").optJSONArray("bindings");
        JSONArray rows = new JSONArray();
        JSONObject dataModel = new JSONObject();

        rows.put(recyclerViewHeaderListener.onRecyclerViewHeaderTargetRequested());

        try
        {
            dataModel.put("data", rows);
        }
        catch (JSONException je)
        {
            je.printStackTrace();
        }

        try
        {
            dataModel.put("bindings", bindings);
        }
        catch (JSONException je)
        {
            je.printStackTrace();
        }

        // extra rules for the header labels, handed to the data provider
        JSONObject extra_rules = new JSONObject();

        // text alignment
        if(IPConstants.getKeySafely("app_std_title_header_alignment").length() > 0)
        {
            try
            {
                // The configured value is placed inside a JSON literal; if the result does not
                // parse, the exception is caught and neither label gets an alignment rule,
                // otherwise both share the same rule object.
                JSONObject alignment = new JSONObject("{\"text-align\":\"" + IPConstants.getKeySafely("app_std_title_header_alignment") + "\"}");
                extra_rules.put("label1", alignment);
                extra_rules.put("label2", alignment);
            }
            catch (JSONException je)
            {
                je.printStackTrace();
            }
        }

        // The bindings go into the provider twice, once inside the data model and once as their
        // own argument.
        dataProvider =  new MIADataProvider(getActivity(),
                                            dataModel,
                                            bindings,
                                            getComponent(),
                                            extra_rules,
                                            getRules(),
                                            getComponent().optJSONObject("args").optJSONArray("styles"),
                                            true);

        // Called only after dataProvider is assigned, so the provider exists before readiness is
        // announced.
        componentIsReady();
    }

    @Override
    public void onComponentsReady()
    {
        // look for the recycler and set the data provider
        MessageModel listHeaderDataProvider = new MessageModel();
        listHeaderDataProvider.setTrigger_event("listHeaderDataProvider");
        listHeaderDataProvider.setExtra_info(dataProvider);
        // The provider travels as the message's extra info under the trigger
        // "listHeaderDataProvider" to whichever component is named "list_view".
        getDispatcher().dispatchMessageByComponentName("list_view", listHeaderDataProvider);
    }

    @Override
    public Object onMessageRecived(String componentId, String componentName, Object message)
    {
        // build request object
        MessageModel request = new MessageModel();
        Object ret = null;

        if(message instanceof MessageModel)
        {
            request = (MessageModel)message;
        }

        String trigger_event = request.getTrigger_event();

        // The first trigger returns a model wrapping this component, so the caller can reach its
        // header listener; the text trigger returns args.data.text as configured, without the
        // MIASquid lookup.
        if(trigger_event.equalsIgnoreCase("buildRecyclerViewHeader"))
        {
            MessageModel model = new MessageModel();
            model.setExtra_info(MIARecyclerViewHeaderComponent.this);
            ret = model;
        }
        else if(trigger_event.equalsIgnoreCase("onRequestArgsDataText"))
        {
            // this is the case for text alternative
            ret = getComponent().optJSONObject("args").optJSONObject("data").optString("text");
        }

        // if we don't handle the message, just return null;
        return ret;
    }
}
