package com.zentetix.framework.core;

import android.app.Activity;
import android.content.Context;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zentetix.framework.logger.Channel;
import com.zentetix.framework.logger.Logger;

import org.json.JSONObject;

/**
 * A web view whose page can ask the app to run actions: the page calls
 * window.MIA.sendAction(json) with an action object such as {"class": "ShowController", "args":
 * {...}}, and the listener gets it on the UI thread of the activity. Links open in the view
 * itself.
 */
public class MIAWebView extends WebView {

	public static final String JAVASCRIPT_INTERFACE = "MIA";

	public interface OnActionListener {
		void onActionRecived(JSONObject action);
	}

	private Activity activity;
	private OnActionListener onActionListener;

	public MIAWebView(Context context) {
		super(context);
	}

	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	public void setOnActionListener(OnActionListener onActionListener) {
		this.onActionListener = onActionListener;
	}

	public void init() {
		getSettings().setJavaScriptEnabled(true);
		setWebViewClient(new WebViewClient());
		addJavascriptInterface(new ActionBridge(), JAVASCRIPT_INTERFACE);
	}

	/**
	 * Called by the page's script on a background thread. Text that is not a JSON object is
	 * only logged.
	 */
	public class ActionBridge {
		@JavascriptInterface
		public void sendAction(String json) {
			final JSONObject action;
			try {
				action = new JSONObject(json);
			} catch (Exception e) {
				Logger.onChannel(Channel.DEBUG, "# MIAWebView: not an action: " + json);
				return;
			}
			if (activity != null && onActionListener != null) {
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						onActionListener.onActionRecived(action);
					}
				});
			}
		}
	}
}
