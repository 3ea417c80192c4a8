/*
 * Time field that shows a chosen time as text and lets the user pick another through a dialog
 * whose date picker is hidden. getView finds the label and value views, wires the dialog's cancel
 * and accept buttons and fills the value with the current time. The other methods use the views it
 * stores, so it must run first. Unlike FormDate, the value returned is the displayed text itself,
 * with no reformatting.
 */
package com.zentetix.framework.components.form.fields;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.zentetix.framework.R;
import com.zentetix.framework.components.MIAFormComponent;
import com.zentetix.framework.utils.StringUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

import org.json.JSONObject;

public class FormTime extends FormField {

    private TextView label;
    private TextView value;
    private long time;
    private DateFormat dateFormat;
    private Calendar calendar;
    private AlertDialog alertDialog;

    private DatePicker datePicker;
    private TimePicker timePicker;
    private View dialogView;

    public FormTime(MIAFormComponent miaFormComponent, Context context, ViewGroup container, JSONObject field, boolean allows_responder_chain, boolean hidden) {
        super(miaFormComponent, context, container, field, allows_responder_chain, hidden);
    }

    @Override
    public View getView() {
        label = (TextView) super.getView().findViewById(R.id.label1);
        value = (TextView) super.getView().findViewById(R.id.value1);
        // The display pattern comes from formatter_options.format, or else HH:mm in 24-hour form,
        // so a quarter past two in the afternoon shows as 14:15.
        dateFormat = new SimpleDateFormat(field.optJSONObject("formatter_options") != null ? field.optJSONObject("formatter_options").optString("format") : "HH:mm");

        dialogView = LayoutInflater.from(context).inflate(R.layout.formdatetimedialog, null);
        dialogView.findViewById(R.id.date_picker).setVisibility(View.GONE);
        datePicker = (DatePicker) dialogView.findViewById(R.id.date_picker);
        timePicker = (TimePicker) dialogView.findViewById(R.id.time_picker);

        dialogView.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });
        dialogView.findViewById(R.id.accept).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The hidden date picker still holds a date, which is combined with the picked
                // hour and minute; the HH:mm pattern shows only the time part.
                calendar = new GregorianCalendar(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(), timePicker.getCurrentHour(), timePicker.getCurrentMinute());
                time = calendar.getTimeInMillis();
                String formatted = dateFormat.format(time);
                value.setText(formatted);
                alertDialog.dismiss();
            }
        });

        if (field.has("placeholder") && field.optString("placeholder").length() > 0) {
            label.setHint(StringUtils.localize(context, field.optString("placeholder")));
        }

        if (field.has("label") && field.optString("label").length() > 0) {
            label.setText(StringUtils.localize(context, field.optString("label")));
        }

        value.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                alertDialog.show();
            }
        });

        // The listeners read alertDialog only when they are tapped, which happens after this line
        // has run, so creating it last still leaves it set before any tap.
        alertDialog = new AlertDialog.Builder(context).create();
        alertDialog.setView(dialogView);

        time = System.currentTimeMillis();
        String formatted = dateFormat.format(time);
        value.setText(formatted);

        return super.getView();
    }

    public void styleView() {
        super.styleView();
        // Only the value text is coloured, and the label keeps the base style.
        value.setTextColor(Color.rgb(0x34, 0x98, 0xDB));
    }

    @Override
    public boolean checkFieldValidity() {
        // This only checks that the text is non-empty and does not parse it; the current time set
        // during build keeps it non-empty.
        return value.getText().toString().length() > 0;
    }

    @Override
    public String onValueRequested() {
        // Returned in the display pattern exactly as shown, for example 14:15 with the default
        // pattern.
        return value.getText().toString();
    }

    @Override
    public void clearField() {
        // Clearing resets the field to the current time rather than leaving it blank.
        time = System.currentTimeMillis();
        String formatted = dateFormat.format(time);
        value.setText(formatted);
    }
}
