/*
 * Builds a full-screen dialog with no title. A web view loads the terms page at url and sits above
 * a row of two equal-width buttons. Close and Accept each dismiss the dialog first and then call
 * the matching listener method, if a listener is set. setUrl must be called before the dialog is
 * shown, because the page is loaded when the dialog starts.
 */
package com.zentetix.framework.core;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;

import com.zentetix.framework.R;

/**
 * A dialog showing the terms and conditions page at its url, with Close and Accept buttons that
 * dismiss it and tell the OnStateListener.
 */
public class MIATermsAndConditionsDialog extends Dialog {

    public interface OnStateListener {
        public void onClose();

        public void onAccept();
    }

    private String url;
    private OnStateListener onStateListener;
    private WebView webView;

    public MIATermsAndConditionsDialog(Context context) {
        super(context);
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setOnStateListener(OnStateListener onStateListener) {
        this.onStateListener = onStateListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);

        webView = new WebView(getContext());
        // A plain WebViewClient keeps links opening inside this view rather than handing them to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        // A height of 0 with weight 1 lets the web view take all the height the button row leaves.
        layout.addView(webView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        LinearLayout buttons = new LinearLayout(getContext());
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        Button close = new Button(getContext());
        close.setText(R.string.terms_close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (onStateListener != null)
                    onStateListener.onClose();
            }
        });
        Button accept = new Button(getContext());
        // The id lets the Accept button be looked up among this dialog's views.
        accept.setId(R.id.accept);
        accept.setText(R.string.terms_accept);
        accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (onStateListener != null)
                    onStateListener.onAccept();
            }
        });
        buttons.addView(close, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        buttons.addView(accept, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        layout.addView(buttons);

        setContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Stretches the window to fill the screen once the base start has run. The page loads
        // again on every start. webView already exists here because onCreate always runs before
        // onStart.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        if (url != null)
            webView.loadUrl(url);
    }
}
