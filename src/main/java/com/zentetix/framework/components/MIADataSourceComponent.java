package com.zentetix.framework.components;

import android.os.Bundle;

import com.zentetix.framework.components.models.MessageModel;
import com.zentetix.framework.core.HttpBackgroundThread;
import com.zentetix.framework.core.IPConstants;
import com.zentetix.framework.core.ResponseObject;
import com.zentetix.framework.logger.Channel;
import com.zentetix.framework.logger.Logger;
import com.zentetix.framework.utils.Utils;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Non-UI component ("data_source") that loads rows page by page over HTTP with GET.
 * <p>
 * The URL is the app setting named by args.endpoint or, when there is no such setting,
 * args.endpoint itself. A page answers {"data":[rows], "next":"..."}; the following page is asked
 * with "next" as a query parameter of that name, and a "next" of "EOF" (or none) ends the list.
 * Filters given with filterDataWithArgs and those of the "search" component go along as query
 * parameters.
 * <p>
 * Input events: dataRequested ("TRUE" for the next page, anything else for the first),
 * filterDataWithArgs (a list of name/value pairs), isForceViewAllEnabled, dispatch_segue,
 * dispatch_category.
 * Output events, to every component targeting this one: dataChanged({"data": all rows so far,
 * "next": ..., "bindings": args.bindings}, whether it was a next page) or errorCodeReceived(null, ResponseObject);
 * "dismiss" to loading_view when an answer or an error arrives.
 */
public class MIADataSourceComponent extends MIABaseComponent {

    private JSONArray rows = new JSONArray();
    private String next = "";
    private ArrayList<NameValuePair> filters = new ArrayList<>();
    private PageRequest pageRequest = null;

    @Override
    public boolean hasUI() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
        componentIsReady();
    }

    @Override
    public void onComponentsReady() {
    }

    @Override
    public Object onMessageRecived(String componentId, String componentName, Object message) {
        MessageModel request = new MessageModel();

        if (message instanceof MessageModel) {
            request = (MessageModel) message;
        }

        String trigger_event = request.getTrigger_event();
        boolean nextPage = request.getExtra_info() instanceof String && request.getExtra_info().toString().equalsIgnoreCase("TRUE");

        if (trigger_event.equalsIgnoreCase("dataRequested")) {
            requestPage(nextPage);
        } else if (trigger_event.equalsIgnoreCase("filterDataWithArgs")) {
            if (request.getMessage() instanceof List) {
                // A filter replaces an earlier one of the same name.
                for (Object item : (List<?>) request.getMessage()) {
                    if (item instanceof NameValuePair) {
                        NameValuePair pair = (NameValuePair) item;
                        for (int i = filters.size() - 1; i >= 0; i--) {
                            if (filters.get(i).getName().equalsIgnoreCase(pair.getName())) {
                                filters.remove(i);
                            }
                        }
                        filters.add(pair);
                    }
                }
            }
            requestPage(nextPage);
        } else if (trigger_event.equalsIgnoreCase("isForceViewAllEnabled")) {
            // With args.force_view_all 1, lists keep rows that have no uniqueid.
            boolean forceViewAll = false;
            try {
                forceViewAll = Float.parseFloat(getComponent().optJSONObject("args").optString("force_view_all")) == 1;
            } catch (Exception e) {
            }
            return Boolean.valueOf(forceViewAll);
        } else if (trigger_event.equalsIgnoreCase("dispatch_segue")) {
            // A tapped row goes on to the segue components targeting this data source.
            request.setTrigger_event("segue_perform_with_data");
            getDispatcher().dispatchMessageToAllTargeting(getComponent().optString("uid"), request);
        } else if (trigger_event.equalsIgnoreCase("dispatch_category")) {
            // A tapped category row goes on to the category cursor targeting this data source.
            request.setTrigger_event("dataSourceSelectedData");
            getDispatcher().dispatchMessageToAllTargeting(getComponent().optString("uid"), request);
        }

        return null;
    }

    /**
     * A first page replaces any page still on its way. A next page is asked only when the last
     * answer named one and no other page is on its way.
     */
    private void requestPage(boolean nextPage) {
        if (nextPage && (pageRequest != null || next.length() == 0 || next.equalsIgnoreCase("EOF"))) {
            return;
        }

        String url = getPageUrl(nextPage ? next : null);
        Logger.onChannel(Channel.DEBUG, "# MIADataSourceComponent asks : " + url);

        pageRequest = new PageRequest(nextPage);
        HttpBackgroundThread thread = new HttpBackgroundThread(getActivity(), url, pageRequest);
        thread.setReq_mode("GET");
        thread.setResp_type(11);
        thread.setShowDialog(false);
        thread.start();
    }

    private String getPageUrl(String nextToken) {
        String endpoint = "";
        try {
            endpoint = getComponent().optJSONObject("args").optString("endpoint");
        } catch (Exception e) {
            e.printStackTrace();
        }
        String url = IPConstants.getKeySafely(endpoint);
        if (url == null || url.length() == 0) {
            url = endpoint;
        }

        ArrayList<NameValuePair> params = new ArrayList<>(filters);
        // The search component's filters, when there is one.
        try {
            MessageModel getFilters = new MessageModel();
            getFilters.setTrigger_event("getFilters");
            Object searchFilters = getDispatcher().dispatchMessageByComponentName("search", getFilters);
            if (searchFilters instanceof JSONObject) {
                Iterator<String> keys = ((JSONObject) searchFilters).keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    params.add(new BasicNameValuePair(key, ((JSONObject) searchFilters).optString(key)));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (nextToken != null) {
            params.add(new BasicNameValuePair("next", nextToken));
        }

        StringBuilder query = new StringBuilder(url);
        for (NameValuePair pair : params) {
            try {
                query.append(query.indexOf("?") < 0 ? "?" : "&");
                query.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=').append(URLEncoder.encode(pair.getValue() != null ? pair.getValue() : "", "UTF-8"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return query.toString();
    }

    private void sendDataChanged(boolean nextPage) {
        // Each target gets a model and an array of its own: lists add their header and footer rows
        // to the array they are given, and one-record components replace the model's data.
        for (String target : getDispatcher().getUidsTargeting(getComponent().optString("uid"))) {
            JSONObject model = new JSONObject();
            try {
                JSONArray data = new JSONArray();
                for (int i = 0; i < rows.length(); i++) {
                    data.put(rows.opt(i));
                }
                model.put("data", data);
                model.put("next", next);
                // One-record components bind through the bindings their source hands on.
                model.put("bindings", getComponent().optJSONObject("args").optJSONArray("bindings"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            getDispatcher().dispatchMessageByComponentId(target, new MessageModel(model, nextPage, "dataChanged"));
        }
    }

    /**
     * Closes the dialog a search (or another sender) opened while the page was asked.
     */
    private void dismissLoading() {
        JSONObject dismiss = new JSONObject();
        try {
            dismiss.put("dismiss", "dismiss");
        } catch (JSONException je) {
            je.printStackTrace();
        }
        getDispatcher().dispatchMessageByComponentName("loading_view", dismiss);
    }

    private void sendError(ResponseObject responseObject) {
        // Lists empty themselves on an error, so the rows kept here start again too.
        rows = new JSONArray();
        next = "";
        MessageModel errorCodeReceived = new MessageModel(null, responseObject, "errorCodeReceived");
        getDispatcher().dispatchMessageToAllTargeting(getComponent().optString("uid"), errorCodeReceived);
    }

    /**
     * One page asked. Answers come on the main thread; those of a request that a newer one has
     * replaced are dropped.
     */
    private class PageRequest implements HttpBackgroundThread.OnDownloadListener {

        private boolean nextPage;

        PageRequest(boolean nextPage) {
            this.nextPage = nextPage;
        }

        @Override
        public void onJSONDownloadListener(ResponseObject responseObject, Class<?> cls, String url, String tag) {
            if (pageRequest != this) {
                return;
            }
            pageRequest = null;
            dismissLoading();

            JSONObject page;
            try {
                page = new JSONObject(Utils.inputStreamToString(responseObject.getInputStream()));
            } catch (Exception e) {
                e.printStackTrace();
                sendError(responseObject);
                return;
            }

            if (!nextPage) {
                rows = new JSONArray();
            }
            JSONArray pageRows = page.optJSONArray("data");
            for (int i = 0; pageRows != null && i < pageRows.length(); i++) {
                rows.put(pageRows.opt(i));
            }
            next = page.isNull("next") ? "" : page.optString("next");

            sendDataChanged(nextPage);
        }

        @Override
        public void onImageDownloadComplete(ResponseObject responseObject, int array_size, int actual_pos, Class<?> cls, String url, String tag) {
        }

        @Override
        public void onError(ResponseObject responseObject, Class<?> cls, String url) {
            if (pageRequest != this) {
                return;
            }
            pageRequest = null;
            dismissLoading();
            Logger.onChannel(Channel.DEBUG, "# MIADataSourceComponent failed : " + url);
            sendError(responseObject);
        }
    }
}
