/*
 * Builds a full-screen container holding an MIAWebView, sends each action the page raises to
 * MIAActionsManager together with this component's dispatcher, and reads the page address from the
 * component's "args.context_url". The page is not loaded while the view is built. onViewCreated
 * reports readiness, and the URL is loaded only when onComponentsReady runs, posted to the main
 * looper. onDestroy destroys the web view and clears the field.
 */
package com.zentetix.framework.components;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.zentetix.framework.components.actions.MIAActionsManager;
import com.zentetix.framework.core.MIAWebView;
import com.zentetix.framework.logger.Channel;
import com.zentetix.framework.logger.Logger;

import org.json.JSONObject;

public class MIAWebViewComponent extends MIABaseComponent {

    private RelativeLayout container;
    private MIAWebView webView;

    /**
     * Set from the component JSON in onCreateView and read only in onComponentsReady; it stays
     * null if "args" is missing, because the chained lookup then throws and is only printed.
     */
    private String context_url;

    public MIAWebViewComponent(){
        super();
    }

    @Override
    public boolean hasUI() {
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);

        // Failures while building the view are only printed, so the method can still return a
        // container without a web view, or a null container if creating the layout itself failed.
        try {

            this.container = new RelativeLayout(getContext());
            this.container.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));

            webView = new MIAWebView(getActivity());

            webView.setActivity(getActivity());
            webView.init();

            webView.setTag("webview");

            // Each JSON action posted by the page goes to MIAActionsManager with no completion
            // listener, so only the dispatcher hears about the result.
            webView.setOnActionListener(new MIAWebView.OnActionListener() {
                @Override
                public void onActionRecived(JSONObject map) {
                    Logger.onChannel(Channel.DEBUG, "# WEBVIEW ON ACTION RECEIVED");
                    MIAActionsManager.executeAction(getActivity(), map, null, getDispatcher());
                }
            });

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);


            webView.setLayoutParams(params);

            this.container.addView(webView);

        }catch(Exception e){
            e.printStackTrace();
        }

        try{
            // GET URL FROM ARGS
            this.context_url = this.getComponent().optJSONObject("args").optString("context_url");
        }catch(Exception e){
            e.printStackTrace();
        }

        // WIDGET STYLE CONFIG
        styleComponent(this.container);

        return this.container;

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Readiness is reported only after onCreateView has returned, so the container and the web
        // view field are already set.
        componentIsReady();
    }

    @Override
    public Object onMessageRecived(String componentId, String componentName, Object message) {
        // Incoming messages are ignored, and returning null gives the sender no reply.
        return null;
    }

    @Override
    public void onComponentsReady() {
        // load the url on the main thread
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl(context_url);
            }
        });

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null check covers the case where view creation threw before the web view existed.
        // Clearing the field releases the destroyed instance.
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
    }

}
