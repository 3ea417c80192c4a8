/*
 * Date field that shows the chosen date as text and lets the user pick another through a dialog.
 * getView finds the label and value views in the base view, builds the dialog with its time picker
 * hidden and fills the value with the current moment. It must run before styleView,
 * checkFieldValidity, onValueRequested or clearField, because they all use the views it stores.
 * The value is read only from the displayed text, which is parsed back with the display pattern
 * and rewritten as yyyy-MM-dd.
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
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

import org.json.JSONObject;

public class FormDate extends FormField {

    private TextView label;
    private TextView value;
    /**
     * Millis of the moment last written to the value text.
     */
    private long time;
    private DateFormat dateFormat;
    private Calendar calendar;
    private AlertDialog alertDialog;
    /**
     * A fixed yyyy-MM-dd pattern with Locale.US, so the returned value follows neither the device
     * locale nor the display pattern.
     */
    private DateFormat valueRetrievementFormat;

    private DatePicker datePicker;
    private TimePicker timePicker;
    private View dialogView;

    public FormDate(MIAFormComponent miaFormComponent, Context context, ViewGroup container, JSONObject field, boolean allows_responder_chain, boolean hidden) {
        super(miaFormComponent, context, container, field, allows_responder_chain, hidden);
    }

    @Override
    public View getView() {
        label = (TextView) super.getView().findViewById(R.id.label1);
        value = (TextView) super.getView().findViewById(R.id.value1);
        // The display pattern comes from formatter_options.format (yyyy-MM-dd without
        // formatter_options) and uses the device default locale.
        dateFormat = new SimpleDateFormat(field.optJSONObject("formatter_options") != null ? field.optJSONObject("formatter_options").optString("format") : "yyyy-MM-dd");
        valueRetrievementFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

        dialogView = LayoutInflater.from(context).inflate(R.layout.formdatetimedialog, null);
        dialogView.findViewById(R.id.time_picker).setVisibility(View.GONE);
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
                // The time picker is hidden but still holds an hour and minute, which go into the
                // calendar along with the picked date; a display pattern with no time fields drops
                // them again.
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

        // The click listeners above read alertDialog only when they are tapped, so creating it
        // after them still leaves it set before any click.
        alertDialog = new AlertDialog.Builder(context).create();
        alertDialog.setView(dialogView);

        time = System.currentTimeMillis();
        String formatted = dateFormat.format(time);
        value.setText(formatted);

        return super.getView();
    }

    public void styleView() {
        super.styleView();
        value.setTextColor(Color.rgb(0x34, 0x98, 0xDB));
    }

    @Override
    public boolean checkFieldValidity() {
        String ret = null;
        try {
            // Valid only when the shown text parses with the display pattern; a parse failure
            // leaves ret null, so the method returns false.
            ret = valueRetrievementFormat.format(dateFormat.parse(value.getText().toString()));
        } catch (ParseException e) {
            //ignore
        }
        return ret != null && ret.length() > 0;
    }

    @Override
    public String onValueRequested() {
        String ret = null;
        try {
            // With display pattern dd/MM/yyyy, text shown as day/month/year comes back as
            // year-month-day, and text that does not parse gives null.
            ret = valueRetrievementFormat.format(dateFormat.parse(value.getText().toString()));
        } catch (ParseException e) {
            //ignore
        }
        return ret;
    }

    @Override
    public void clearField() {
        // Clearing resets the field to the current moment instead of leaving it blank, so the
        // field stays valid after a clear.
        time = System.currentTimeMillis();
        String formatted = dateFormat.format(time);
        value.setText(formatted);
    }
}
