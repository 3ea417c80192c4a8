/*
 * Renders a confirm button that stays dimmed and locked until a checkbox message unlocks it. While
 * it is locked, a tap shows the accept_privacy dialog. Once it is unlocked, a tap runs the action
 * from args.action through MIAActionsManager. Each action response that has a class key is run in
 * turn as a further action with the same listener, so actions chain until a response lacks one.
 * Another component can replace the whole tap handling by sending an onClickInterfaceGiven message
 * with its own listener.
 */
package com.zentetix.framework.components;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zentetix.framework.R;
import com.zentetix.framework.components.actions.BaseAction;
import com.zentetix.framework.components.actions.MIAActionsManager;
import com.zentetix.framework.components.models.MessageModel;
import com.zentetix.framework.core.ColorParser;
import com.zentetix.framework.logger.Channel;
import com.zentetix.framework.logger.Logger;
import com.zentetix.framework.utils.Utils;

import org.json.JSONObject;

public class MIAConfirmButtonComponent extends MIABaseComponent {

    private View view;
    private LinearLayout confirmButton;
    private TextView buttonLabel;

    /**
     * Changed only by onCheckboxSelected messages and reset to false when the view is created.
     */
    private boolean canPerformAction = false;
    private JSONObject action;
    /**
     * Enabled and disabled opacities; the enabled value is taken from the inflated layout.
     */
    private float active_button_alpha;
    private float disable_button_alpha;

    @Override
    public boolean hasUI() {
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        view = inflater.inflate(R.layout.miaconfirmbuttoncomponenttmpl, container, false);

        // Each newly created view starts locked.
        canPerformAction = false;

        try{
            // A missing action key leaves action null without reaching the catch. A missing args
            // object throws instead, and action becomes an empty JSONObject.
            this.action = getComponent().optJSONObject("args").optJSONObject("action");
        }
        catch (Exception e){
            e.printStackTrace();
            this.action = new JSONObject();
        }

        try {

            String title_button = getComponent().optJSONObject("args").optString("title_button");
            confirmButton = (LinearLayout) view.findViewById(R.id.button);
            buttonLabel = (TextView) view.findViewById(R.id.buttonLabel);
            buttonLabel.setText(title_button);


            // A missing or non-numeric "localize" counts as 0, so title_button stays plain text.
            if(getComponent().optJSONObject("args").optDouble("localize", 0) == 1){
                // title_button is also tried as a string resource name in this package. For
                // example, "confirm" shows R.string.confirm if that exists; getIdentifier returns
                // 0 otherwise, and the raw text stays.
                int identifier = getResources().getIdentifier(title_button, "string", getContext().getPackageName());
                if(identifier != 0){
                    buttonLabel.setText(identifier);
                }else{
                    buttonLabel.setText(title_button);
                }
            }

            // The listener is set on the root view rather than on confirmButton, so a tap anywhere
            // in the view triggers it.
            view.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if(!canPerformAction){
                        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
                        dialog.setMessage(getActivity().getString(R.string.accept_privacy));
                        dialog.setPositiveButton(getActivity().getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        dialog.show();
                    }else if (MIAConfirmButtonComponent.this.action != null) {
                        if(canPerformAction) {
                            MIAActionsManager.executeAction(getActivity(), MIAConfirmButtonComponent.this.action, onActionListener, getDispatcher());
                        } else {
                            Logger.onChannel(Channel.DEBUG,"# CANNOT PERFORM ACTION");
                        }
                    }else{
                        Logger.onChannel(Channel.DEBUG,"# ACTION IS NULL");
                    }
                }
            });

            // The layout's own alpha is saved as the enabled value before the button is dimmed to
            // 0.5.
            active_button_alpha = confirmButton.getAlpha();
            disable_button_alpha = 0.5f;
            confirmButton.setAlpha(disable_button_alpha);


        }catch (Exception e){
            e.printStackTrace();
        }

        styleComponent(view);

        // Fills the view tagged confirmButton with the background-color from the confirmButton
        // rules; the same color is passed for both color arguments.
        String button_background_color_string = this.getRules().optJSONObject("confirmButton").optString("background-color");
        int button_background_color = ColorParser.parseColor(button_background_color_string);

        view.findViewWithTag("confirmButton").setBackgroundDrawable(
                Utils.getCustomDrawable(
                        getContext(),
                        button_background_color,
                        button_background_color,
                        0,
                        0f,
                        2f,
                        0f
                ));

        // Returns a blank View if view is null.
        return view == null ? new View(getActivity()) : view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        componentIsReady();
    }

    @Override
    public Object onMessageRecived(String componentId, String componentName, Object message) {
        MessageModel request = new MessageModel();
        if (message instanceof MessageModel) {
            request = (MessageModel) message;
        }

        String trigger_event = request.getTrigger_event();

        // Only a String extra changes the lock: "true" in any case unlocks, any other string
        // locks, and other types are ignored.
        if(trigger_event.equalsIgnoreCase("onCheckboxSelected")) {
            Object extraInfo = request.getExtra_info();
            if(extraInfo instanceof String) {
                canPerformAction = ((String) extraInfo).equalsIgnoreCase("TRUE");
                try {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The alpha change must run on the main thread, because the message
                            // may arrive on another thread.
                            confirmButton.setAlpha(canPerformAction ? active_button_alpha : disable_button_alpha);
                        }
                    });
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        }

        // A listener supplied this way replaces the default one, so neither the privacy dialog nor
        // the configured action runs afterwards.
        if(trigger_event.equalsIgnoreCase("onClickInterfaceGiven") && request.getExtra_info() instanceof View.OnClickListener)
            view.setOnClickListener((View.OnClickListener) request.getExtra_info());

        return null;
    }

    /**
     * A response that cannot be parsed leaves an empty object, so nothing further runs.
     */
    private BaseAction.OnActionListener onActionListener = new BaseAction.OnActionListener() {
        @Override
        public void onActionComplete(String action_string_response) {

            JSONObject response = new JSONObject();

            try{
                response = new JSONObject(action_string_response);
            }
            catch (Exception e){
                e.printStackTrace();
            }

            if(response.has("loyalty_center")){
                try{
                    Integer.parseInt(response.optJSONObject("loyalty_center").optString("points"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // A response that itself names a class is executed as the next action with this same
            // listener.
            if(response.has("class"))
                MIAActionsManager.executeAction(getActivity(), response, onActionListener, getDispatcher());
        }
    };

    @Override
    public void onComponentsReady() {

    }

}
