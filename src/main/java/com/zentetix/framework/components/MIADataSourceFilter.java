/*
 * Forwards filter values to the datasource component named by datasource_uid in args. It answers
 * adapter.get_filter_name with the configured output_filter_name. For adapter.did_perform and
 * setValue, it wraps a single name-value pair in a one-item list and sends it to the datasource as
 * filterDataWithArgs.
 */
package com.zentetix.framework.components;

import android.os.Bundle;

import com.zentetix.framework.components.models.MessageModel;
import com.zentetix.framework.logger.Channel;
import com.zentetix.framework.logger.Logger;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

public class MIADataSourceFilter extends MIABaseComponent {

    String datasource_uid;

    @Override
    public boolean hasUI() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
        //INIZIALIZZO GLI ATTRIBUTI
        this.datasource_uid = this.getComponent().optJSONObject("args").optString("datasource_uid");
        // NOTIFICO CHE HO FINITO DI CARICARE
        componentIsReady();
    }

    /**
     * viene invocato quando i componenti sotto sono pronti
     */
    @Override
    public void onComponentsReady() {
    }

    @Override
    public Object onMessageRecived(String componentId, String componentName, Object message) {
          // filterName stays null for every trigger except adapter.get_filter_name, so the other
          // triggers always return null.
          String filterName = null;
        MessageModel request = new MessageModel();
        // A message that is not a MessageModel is replaced by a new, empty MessageModel before its
        // trigger is read.
        if(message instanceof MessageModel) {
            request = (MessageModel) message;
        }
        String trigger_event = request.getTrigger_event();
        if(trigger_event.equalsIgnoreCase("adapter.get_filter_name")){
            filterName = this.getComponent().optJSONObject("args").optString("output_filter_name");
        }
        else if (trigger_event.equalsIgnoreCase("adapter.did_perform")) {
            // did_perform passes the caller's pair through unchanged. A message of any other type
            // is dropped.
            if (request.getMessage() != null && request.getMessage() instanceof BasicNameValuePair) {
                BasicNameValuePair param = (BasicNameValuePair) request.getMessage();
                ArrayList<BasicNameValuePair> params = new ArrayList<>();
                params.add(param);
                MessageModel filterDataWithArgs = new MessageModel(params, null, "filterDataWithArgs");
                //INVIO I PARAMETRI COME ARRAY DI NAMEVALUEPAIRS
                this.getDispatcher().dispatchMessageByComponentId(this.datasource_uid, filterDataWithArgs);
            }
        }
        else if (trigger_event.equalsIgnoreCase("setValue")){
            if(request.getMessage() != null) {
                ArrayList<BasicNameValuePair> params = new ArrayList<>();
                Logger.onChannel(Channel.DEBUG, "# ENCODED STRING WILL BE : " + request.getMessage().toString());
                // setValue names the pair after output_filter_name and uses the message's toString
                // as the value. For example, a filter name of "city" and a message of 42 send
                // ("city", "42").
                params.add(new BasicNameValuePair(this.getComponent().optJSONObject("args").optString("output_filter_name"), request.getMessage().toString()));
                MessageModel filterDataWithArgs = new MessageModel(params, null, "filterDataWithArgs");
                //INVIO I PARAMETRI COME ARRAY DI NAMEVALUEPAIRS
                this.getDispatcher().dispatchMessageByComponentId(this.datasource_uid, filterDataWithArgs);
            }
        }

        //RITORNO IL FILTERNAME
        return filterName;
    }
}
