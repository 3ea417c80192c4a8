/*
 * Runs a server-call action. It first tells "loading_view" to show, then builds a request URL from
 * "args.api" plus query pairs from "args.args.mq_params", and starts an HttpBackgroundThread that
 * reports back through onDownloadListener. On success the raw JSON text goes to the optional
 * OnActionListener. A parse failure, an "error" key or a transport error instead makes the
 * listener send a message to "error_view" after dismissing the loading view. Parameter values that
 * MIASquid.isSquid recognises are resolved through MIASquid before being added. The device
 * language is added as "ccode" when it can be read.
 */
package com.zentetix.framework.components.actions;

import android.app.Activity;

import com.google.gson.internal.LinkedTreeMap;
import com.zentetix.framework.components.MIASquid;
import com.zentetix.framework.components.listeners.DispatcherListener;
import com.zentetix.framework.core.HttpBackgroundThread;
import com.zentetix.framework.core.JSONParser;
import com.zentetix.framework.core.ResponseObject;
import com.zentetix.framework.logger.Channel;
import com.zentetix.framework.logger.Logger;
import com.zentetix.framework.utils.LocaleUtils;
import com.zentetix.framework.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ServerCallAction extends BaseAction{

    public ServerCallAction(JSONObject action, Activity activity, OnActionListener onActionListener, DispatcherListener messageDispatcherListener) {
        super(action, activity, onActionListener, messageDispatcherListener);
    }

    public void execute(){

        // dispatch loading
        JSONObject val = new JSONObject();
        try {
            val.put("loading", "loading");
        }catch(JSONException je){
            je.printStackTrace();
        }
        dispatcherListener.dispatchMessageByComponentName("loading_view", val);


        /*
            ======================================================
             CALL API
            ======================================================
        */
        JSONObject args = action.optJSONObject("args");
        String url = args.optString("api");
        Logger.onChannel(Channel.DEBUG, "# API : "+url);


        // The method and mq_params sit one level deeper, under args.args, while the endpoint comes
        // from args.api.
        JSONObject nestedArgs = args.optJSONObject("args");
        String method = nestedArgs.optString("method");
        Logger.onChannel(Channel.DEBUG, "# METHOD : "+method);

        JSONObject mq_params = nestedArgs.optJSONObject("mq_params");

        ArrayList<NameValuePair> pairs = prepareUrl(mq_params);

        // Keeps exactly one "?" separator. For example, api "/x" with pairs a=1 and b=2 becomes
        // "/x?a=1&b=2", and an api already ending in "?" gets no second one.
        if(!url.endsWith("?"))
            url += "?";

        for(NameValuePair pair : pairs){
            // The first pair follows "?" directly and later pairs are joined with "&". Names and
            // values are concatenated exactly as given, so any escaping must already be in them.
            url += (url.endsWith("?"))?"" : "&";
            url += pair.getName() + "=" + pair.getValue();
        }

        Logger.onChannel(Channel.DEBUG, "# URL : "+url);

        // The response class and request mode are set before start(). Any method other than GET
        // (ignoring case), including an empty one, is sent as POST.
        HttpBackgroundThread thread = new HttpBackgroundThread(activity, url, onDownloadListener);
        thread.setCls(null);
        thread.setResp_type(33);
        thread.setReq_mode( (method.equalsIgnoreCase("GET") ? "GET" : "POST") );


        // RUN BACKGROUND  THREAD
        thread.start();
    }

    /**
     * A single listener serves every request this action starts, and it reads the inherited
     * dispatcherListener and onActionListener.
     */
    private HttpBackgroundThread.OnDownloadListener onDownloadListener = new HttpBackgroundThread.OnDownloadListener() {

        @Override
        public void onJSONDownloadListener(ResponseObject responseObject, Class<?> json_type, String url, String cache_key) {

            HashMap<String, Object> val = null;

            try {
                // The stream is parsed into the requested type, then serialised again and parsed
                // as a HashMap so that the top-level keys can be checked for "error".
                Object json = JSONParser.getInstance().parse(responseObject.getInputStream(), json_type);
                val = (HashMap<String, Object>) JSONParser.getInstance().parse(json.toString(), HashMap.class);

                // dealing if exist error in response
                if(val == null || val.containsKey("error"))
                    throw new Exception();

                Logger.onChannel(Channel.DEBUG, "# SUCCESS! CALLING RESPONSE.");

                JSONObject val_load = new JSONObject();
                val_load.put("dismiss", "dismiss");

                dispatcherListener.dispatchMessageByComponentName("loading_view", val_load);

                // DISPATCH NAVIGATION
                if(onActionListener != null)
                    onActionListener.onActionComplete(json.toString());

            }catch(Exception e){
                e.printStackTrace();

                Logger.onChannel(Channel.DEBUG, "# GOT AN ERROR.");

                try {
                    // errorMap is null when parsing failed before val was set. Otherwise the
                    // "error" entry must be a LinkedTreeMap; any other type throws into the outer
                    // catch, which skips both dispatches.
                    LinkedTreeMap<String, Object> errorMap = val == null ? null : (LinkedTreeMap<String, Object>) val.get("error");

                    HashMap<String, Object> message = Utils.parseLinkedTreeMapToHashMap(errorMap);

                    JSONObject val_load = new JSONObject();

                    try {
                        val_load.put("dismiss", "dismiss");
                    }catch(JSONException je){
                        je.printStackTrace();
                    }

                    dispatcherListener.dispatchMessageByComponentName("loading_view", val_load);
                    dispatcherListener.dispatchMessageByComponentName("error_view", message);
                }catch(Exception f){
                    f.printStackTrace();
                }

            }

        }

        @Override
        public void onError(ResponseObject responseObject, Class<?> json_type, String url) {

            Logger.onChannel(Channel.DEBUG, "# SERVER_CALL_ACTION onError");

            JSONObject val_load = new JSONObject();
            try {
                val_load.put("dismiss", "dismiss");
            }catch(JSONException je){
                je.printStackTrace();
            }
            dispatcherListener.dispatchMessageByComponentName("loading_view", val_load);
            // Transport failures send an empty map, so the error view receives no details from the
            // server.
            dispatcherListener.dispatchMessageByComponentName("error_view", new HashMap<String, Object>());
        }

        @Override
        public void onImageDownloadComplete(ResponseObject responseObject, int array_size, int actual_pos, Class<?> json_type, String url, String cache_key) {

            Logger.onChannel(Channel.DEBUG, "# SERVER_CALL_ACTION onImageDownloadComplete");

        }

    };

    /**
     * Turns params into name/value pairs and adds "ccode" to the passed JSONObject itself. When
     * params is null, a fresh object is used, so only "ccode" is sent.
     */
    private ArrayList<NameValuePair> prepareUrl(JSONObject params){

        if(params == null)
            params = new JSONObject();

        // METTO IL LANGUAGE UTILIZZATO
        try {
            // If reading the locale throws, "ccode" is left out and the other parameters are still
            // sent.
            params.put("ccode", LocaleUtils.getInstance().getLocale(activity).getLanguage());
        }catch(Exception e){
            e.printStackTrace();
        }

        ArrayList<NameValuePair> pairs = new ArrayList<NameValuePair>();

        Iterator<String> keys = params.keys();

        while(keys.hasNext()){

            String par_key = keys.next();
            // optString turns non-string values into text; for example, a number 5 becomes "5".
            String par_value = params.optString(par_key);

            // Resolution falls back in three steps. MIASquid.get is tried first. If its result
            // equals the original text (ignoring case), getContext is used. If that gives null,
            // "null", an empty string or another squid value, getContext is retried with the
            // original text.
            if(MIASquid.isSquid(par_value)){

                // 1° CONTROLLO SE RIESCO AD ESTRAPOLARE UN VALORE DALLA SQUID.
                par_value = MIASquid.get(activity, par_value);

                // 2° SE IL VALORE RECUPERATO è UGUALE ALLA SQUID ALLORA RECUPERO IL CONTEXT.
                if(par_value.equalsIgnoreCase( (params.opt(par_key) != null ? params.optString(par_key) : "") )){

                    par_value = MIASquid.getContext(activity, par_value);

                    // 3° SE IL VALORE RECUPERATO è UGUALE ALLA SQUID RECUPERO CMQ IL CONTEXT.
                    if(par_value == null || MIASquid.isSquid(par_value) || par_value.equalsIgnoreCase("null") || par_value.length() == 0) {
                        par_value = MIASquid.getContext(activity, (params.opt(par_key) != null ? params.optString(par_key) : ""));
                    }
                }


            }

            // Pairs follow the key iteration order of the JSONObject, which fixes the order of the
            // query string.
            pairs.add(new BasicNameValuePair(par_key, par_value));

        }

        return pairs;

    }

}
