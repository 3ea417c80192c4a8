/*
 * Shows args.text in a TextView, first resolving it through MIASquid when MIASquid recognises it,
 * and reports ready once the view exists.
 */
package com.zentetix.framework.components;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class MIASimpleTextComponent extends MIABaseComponent {

	public MIASimpleTextComponent() {
		super();
	}

	@Override
	public boolean hasUI() {
		return true;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {

		TextView textView = new TextView(getContext());

		// The raw text is set first, so it is what shows when the MIASquid path is not taken.
		String argsText = this.getComponent().optJSONObject("args").optString("text");
		textView.setText(argsText);

		if (MIASquid.isSquid(argsText)) {

			String resolvedText = MIASquid.get(this.getContext(), argsText);
			textView.setText(resolvedText);

			// If MIASquid.get gives nothing or returns the input unchanged, a second lookup using
			// the activity is tried; if that is empty too, the raw text is restored.
			if (resolvedText == null || resolvedText.length() == 0 || resolvedText.equals(argsText)) {
				resolvedText = MIASquid.getContext(this.getActivity(), argsText);
				if (resolvedText != null && resolvedText.length() > 0) {
					textView.setText(resolvedText);
				} else {
					textView.setText(argsText);
				}
			}

		}

		styleComponent(textView);
		return textView;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		this.componentIsReady();
	}

	@Override
	public Object onMessageRecived(String componentId, String componentName,
								   Object message) {
		return null;
	}

	@Override
	public void onComponentsReady() {

	}

}
