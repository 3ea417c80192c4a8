/*
 * Shows one centered white line of text inside a vertical LinearLayout. The initial text comes
 * from args "text", falling back to "format" and then to "<no-text>", with both values localized
 * through StringUtils.localizeRaw. Once all components are ready it asks its target for a value
 * with "getValue", and later "setValue" messages replace the text; in both cases only String
 * values are shown.
 */
package com.zentetix.framework.components;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zentetix.framework.R;
import com.zentetix.framework.components.models.MessageModel;
import com.zentetix.framework.utils.StringUtils;

/**
 *	Component used to assign text to a TextView.
 */
public class MIAUILabelComponent extends MIABaseComponent {
		
	/**
	 * Created in onCreateView; onComponentsReady and onMessageRecived write to it, so they need
	 * the view to exist first.
	 */
	private TextView textView;
	private String text;
	private LinearLayout inner;
	private String format;
	
	@Override
	public boolean hasUI() {
		return true;
	}

	@Override
	public void onComponentsReady() {
		MessageModel getValue = new MessageModel();
		getValue.setTrigger_event("getValue");
		Object received = getDispatcher().dispatchMessageByComponentId(onTargetUidRequested(), getValue);
		// A null or non-String reply leaves the current text in place.
		if ( received != null && received instanceof String ) {
			textView.setText(received.toString());
		}
	}
	
	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		
		inner = new LinearLayout(getContext());
		inner.setOrientation(LinearLayout.VERTICAL);
		inner.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT));
		
		
		textView = new TextView(getContext());
		textView.setGravity(Gravity.CENTER);
		textView.setTextColor(Color.WHITE);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		textView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT));
		// Only top padding is added, equal to default_margin.
		textView.setPadding(0,getContext().getResources().getDimensionPixelOffset(R.dimen.default_margin),0,0);
		try {
			// With no args object optJSONObject gives null, the call throws, and text becomes "".
			text = getComponent().optJSONObject("args").optString("text");
			text = StringUtils.localizeRaw(getContext(), text);
		} catch (Exception e) {
			text = "";
		}
		
		try{
			format = getComponent().optJSONObject("args").optString("format");
			format = StringUtils.localizeRaw(getContext(), format);
		} catch ( Exception e) {
			format = "";
		}
		
		try {
			// text takes precedence over format, e.g. text "" with format "x" shows "x".
			if ( text.length()>0 ){
				textView.setText(text);
			} else  {
				if ( format.length() > 0 ) {
					textView.setText(format);
				} else {
					textView.setText("<no-text>");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		inner.addView(textView);
		
		if ( inner != null )
		{
			return inner;
		}
		else
		{
			return new View(getContext());
		}
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		//Style Component
		styleComponent(textView);
		
		componentIsReady();
	}

	@Override
	public Object onMessageRecived(String componentId, String componentName,Object message) {
		
		MessageModel request = new MessageModel();
		if (message instanceof MessageModel)
			request = (MessageModel)message;
		
		String trigger_event = request.getTrigger_event();

		// A setValue whose message is not a String is ignored.
		if  (trigger_event.equalsIgnoreCase("setValue") && (request.getMessage() != null && request.getMessage() instanceof String )) {

			textView.setText(request.getMessage().toString());
			
		}
		return null;
	}
	
}
