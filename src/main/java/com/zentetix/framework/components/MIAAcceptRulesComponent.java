/*
 * A screen component with a terms checkbox, a description label and a button that opens a terms
 * dialog for the activity's terms_url extra. Once all components are ready, it sends a
 * dataRequested message to its target uid. On a dataChanged message it binds that JSON into its
 * view and rewires the widgets. Each change to the checkbox goes, as onCheckboxSelected with TRUE
 * or FALSE, to the component named confirm_button.
 */
package com.zentetix.framework.components;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.zentetix.framework.R;
import com.zentetix.framework.components.models.MessageModel;
import com.zentetix.framework.core.MIATermsAndConditionsDialog;
import com.zentetix.framework.utils.StringUtils;

import org.json.JSONObject;

public class MIAAcceptRulesComponent extends MIABaseComponent{

	private Button loyaltyDisclaimerButton;
	private CheckBox accept_rule;
    private TextView rules_desc_lbl; 
    private String url = "";
	private View view;
	private MIATermsAndConditionsDialog termsDialog;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		view = inflater.inflate(R.layout.miadisclaimerview,container,false);
		rules_desc_lbl = (TextView) view.findViewById(R.id.rules_desc_lbl);
		// The url must be read before updateView, which hands it to the dialog.
		url = getActivity().getIntent().getExtras().getString("terms_url");
		updateView();
    	styleComponent(view);
		return view;
	}
	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		componentIsReady();
	}

	@Override
	public Object onMessageRecived(String componentId, String componentName, Object message) {
		// A message that is not a MessageModel falls back to an empty model.
		MessageModel request = new MessageModel();
		
		if(message instanceof MessageModel)
			request = ((MessageModel)message);
		
		if (request.getTrigger_event().equalsIgnoreCase("dataChanged")) {

			JSONObject jsonObject = (JSONObject)request.getMessage();
			Boolean.valueOf(request.getExtra_info().toString());
			// The message JSON and its bindings array go to MIADataProvider, which binds them into
			// this view at position 0.
			MIADataProvider miaDataProvider = new MIADataProvider(getActivity(), jsonObject, jsonObject.optJSONArray("bindings"), 
					getComponent(), null, null, null, false);
			miaDataProvider.bindViewHolder(view, 0);
			// After binding, the label's text is passed through StringUtils.localizeRaw and
			// written back.
			rules_desc_lbl.setText(StringUtils.localizeRaw(getContext(), rules_desc_lbl.getText().toString()));
			try {
				// runOnUiThread runs the task at once on the UI thread and posts it otherwise, so
				// the title can be set whichever thread delivered the message.
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Button button = (Button) view.findViewById(R.id.guide_line_bt);
						button.setText(getActivity().getString(R.string.loyalty_disclaimer_button_title));
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Finds the widgets again, builds a new terms dialog with the same url and replaces
			// every listener.
			updateView();
		}

		return null;
	}

	@Override
	public void onComponentsReady() {
		MessageModel dataRequested = new MessageModel(null, "FALSE", "dataRequested");
		// The target is android_target_uid, else target_uid, else an empty string.
		getDispatcher().dispatchMessageByComponentId(onTargetUidRequested(), dataRequested);
	}	
	
	private void updateView(){
        loyaltyDisclaimerButton = (Button)view.findViewById(R.id.guide_line_bt);
        accept_rule = (CheckBox)view.findViewById(R.id.accept_rule);
        rules_desc_lbl = (TextView) view.findViewById(R.id.rules_desc_lbl); 
        // A new dialog is built on each call. Its onAccept ticks the box, which fires the checked
        // listener only if the box was unticked.
        termsDialog = new MIATermsAndConditionsDialog(getContext());
        termsDialog.setUrl(url);
        termsDialog.setOnStateListener(new MIATermsAndConditionsDialog.OnStateListener() {
            @Override
            public void onClose() {
            }

            @Override
            public void onAccept() {
                accept_rule.setChecked(true);
            }
        });
        accept_rule.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                MessageModel onCheckboxSelected = new MessageModel();
                onCheckboxSelected.setTrigger_event("onCheckboxSelected");
                // The state is read from the checkbox itself and sent as the string TRUE or FALSE.
                onCheckboxSelected.setExtra_info(accept_rule.isChecked() ? "TRUE" : "FALSE");
                getDispatcher().dispatchMessageByComponentName("confirm_button", onCheckboxSelected);
            }
        });
        rules_desc_lbl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// Toggling the box from the label also sends the onCheckboxSelected message.
            	accept_rule.setChecked(!accept_rule.isChecked());
            }
        });
        loyaltyDisclaimerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                termsDialog.show();
            }
        });
	}

	@Override
	public boolean hasUI() {
		return true;
	}
	
}
