/*
 * Shows a QR code together with its text value and a loyalty status label. onCreateView reads
 * vcode, uniqueid and status from the activity's intent extras. Once all components are ready, it
 * asks its target component for data. A "dataChanged" message is merged with the intent extras and
 * bound to the view through MIADataProvider. After that, the code image and labels are drawn on
 * the UI thread.
 */
package com.zentetix.framework.components;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.WriterException;
import com.zentetix.framework.R;
import com.zentetix.framework.components.models.MessageModel;
import com.zentetix.framework.core.QRCodeEncoder;
import com.zentetix.framework.utils.Utils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class MIACodeComponent extends MIABaseComponent {

    private View view;
    private String vcode;
    private String uniqueid = "";
    /**
     * Loyalty status code; it stays 0 when the extra is missing or of an unhandled type.
     */
    private int status = 0;

    @Override
    public boolean hasUI() {
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        view = inflater.inflate(R.layout.miaimagecodeview, container, false);
        vcode = getActivity().getIntent().getExtras().getString("vcode");
        uniqueid = getActivity().getIntent().getExtras().getString("uniqueid");

        // status may arrive as Double, Float or String, and each is truncated toward zero by
        // intValue, so 3.9 or "3.9" gives 3. Any other type, Integer included, leaves status at 0.
        Object statusExtra = getActivity().getIntent().getExtras().get("status");
        if(statusExtra instanceof Double){ status = ((Double) statusExtra).intValue(); }
        if(statusExtra instanceof Float){ status = ((Float) statusExtra).intValue(); }
        if(statusExtra instanceof String){ Double doubleVal = Double.parseDouble((String)statusExtra);   status = doubleVal.intValue(); }

        styleComponent(view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Readiness is signalled only after the view exists.
        componentIsReady();
    }

    @Override
    public Object onMessageRecived(String componentId, String componentName, Object message) {
        MessageModel request = new MessageModel();
        if (message instanceof MessageModel) {
            request = (MessageModel) message;
        }

        String trigger_event = request.getTrigger_event();

        if(trigger_event.equalsIgnoreCase("dataChanged")) {

            JSONObject dataModel = (JSONObject) request.getMessage();

            Boolean.valueOf(request.getExtra_info().toString());

            try {
                @SuppressWarnings("unchecked")
                HashMap<String, Object> data = Utils.getBundleValues(getActivity().getIntent());
                // Values from the first record of data overwrite intent extras with the same key,
                // and the merged map then replaces that record at index 0.
                JSONObject entries = dataModel.optJSONArray("data").optJSONObject(0);
                Iterator<String> keys = entries.keys();
                while (keys.hasNext()){
                    String key = keys.next();
                    Object value = entries.opt(key);
                    data.put(key,value);
                }

                JSONObject mergedRecord = new JSONObject();
                for (Map.Entry<String, Object> entry : data.entrySet()) {
                    mergedRecord.put(entry.getKey(),entry.getValue());
                }
                dataModel.optJSONArray("data").put(0, mergedRecord);
            }catch (Exception e){
                e.printStackTrace();
            }

            // Binds the merged record at position 0 into the inflated view.
            MIADataProvider miaDataProvider = new MIADataProvider(getActivity(), dataModel, dataModel.optJSONArray("bindings"), getComponent(), null, null, null, false);
            miaDataProvider.bindViewHolder(view, 0);

            try {
                // Android views may only be changed on the main thread, so all label and image
                // updates run through runOnUiThread.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        ImageView code = (ImageView) view.findViewById(R.id.code);
                        TextView code_text = (TextView) view.findViewById(R.id.code_value_lbl);
                        TextView status = (TextView) view.findViewById(R.id.status_key_lbl);

                        code_text.setText(uniqueid);
                        // The local TextView named status hides the int field, so the field is
                        // reached through MIACodeComponent.this.
                        status.setText(Utils.getLoyaltyLabelByStatus(getContext(), MIACodeComponent.this.status));

                        Bitmap vcodeBitmap = null;
                        try {
                            // On WriterException the bitmap stays null, and setImageBitmap(null)
                            // leaves the image empty.
                            vcodeBitmap = QRCodeEncoder.encodeVCodeAsBitmap(vcode, 360);

                        } catch (WriterException e) {
                            e.printStackTrace();
                        }
                        code.setImageBitmap(vcodeBitmap);
                    }
                });
            }catch (Exception e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    @Override
    public void onComponentsReady() {
        //REQUEST DATA FROM CONTEXT COMPONENT
        MessageModel dataRequested = new MessageModel(null, "FALSE","dataRequested");
        // Asks the target component for data once all components are ready; the message carries
        // "FALSE" as its extra info.
        getDispatcher().dispatchMessageByComponentId(onTargetUidRequested(), dataRequested);
    }
}
