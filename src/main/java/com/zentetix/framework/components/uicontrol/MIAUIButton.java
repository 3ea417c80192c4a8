/*
 * Builds a button view from a component's JSON and styles it from rules. getView creates, only
 * once, an outer vertical LinearLayout. It holds a RelativeLayout with a background image, a
 * centered title label and a right-hand icon label, and its clicks are wired to uiActions.
 * styleView must run after getView, since it uses those widgets; it applies the background image,
 * gravity, button background and label styles for each rule key. onMessageRecived dims or restores
 * the button from checkbox messages, posting the alpha change to the main thread, and can replace
 * the click listener.
 */
package com.zentetix.framework.components.uicontrol;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zentetix.framework.components.MIABaseComponent;
import com.zentetix.framework.components.MIADispatcher;
import com.zentetix.framework.components.MIAStyler;
import com.zentetix.framework.components.models.MessageModel;
import com.zentetix.framework.core.BitmapLoader;
import com.zentetix.framework.core.ColorParser;
import com.zentetix.framework.core.FontManager;
import com.zentetix.framework.core.IPConstants;
import com.zentetix.framework.utils.StringUtils;
import com.zentetix.framework.utils.Utils;

import java.util.Iterator;

import org.json.JSONObject;

public class MIAUIButton extends UIControl {
    /**
     * The container for the widgets that are displayed.
     */
    private RelativeLayout container;
    /**
     * Outer layout returned by getView. It carries the button background and the alpha that shows
     * the button as enabled or dimmed.
     */
    private LinearLayout inner;

    private TextView label;
    private TextView icon;
    private ImageView image;

    /**
     * Set from onCheckboxSelected messages; here it only chooses which alpha is applied.
     */
    private boolean canPerfomAction = false;

    /**
     * Alpha used when enabled, read from inner on each getView call.
     */
    private float active_button_alpha;
    /**
     * Alpha used when dimmed, fixed at 0.5 in getView.
     */
    private float disable_button_alpha;

    /**
     * Specific UIControl Constructor
     *
     * @param context
     * @param component
     * @param uiActions
     * @param ui_view_identifier
     * @param ui_view_name
     * @param ui_view_properties
     * @param miaDispatcher
     */
    public MIAUIButton(Context context, JSONObject component, UIActions uiActions, String ui_view_identifier, String ui_view_name, JSONObject ui_view_properties, MIADispatcher miaDispatcher) {
        super(context, component, uiActions, ui_view_identifier, ui_view_name, ui_view_properties, miaDispatcher);
    }

    @Override
    public View getView() {
        // Views are built only once, and later calls return the same inner layout.
        if (inner == null) {
            inner = new LinearLayout(context);
            inner.setOrientation(LinearLayout.VERTICAL);
            inner.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        if (container == null) {
            container = new RelativeLayout(context);
            container.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            container.setGravity(Gravity.CENTER_VERTICAL);
            // Clicks go to uiActions when it is set. An onClickInterfaceGiven message can replace
            // this listener.
            container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (uiActions != null) {
                        uiActions.uiOnClicked(v);
                    }
                }
            });
            label = new TextView(context);

            RelativeLayout.LayoutParams labelParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            labelParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            label.setLayoutParams(labelParams);
            label.setGravity(Gravity.CENTER);
            label.setMaxLines(1);

            icon = new TextView(context);

            RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            iconParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            iconParams.addRule(RelativeLayout.CENTER_VERTICAL);
            // 16dp in pixels: density 2.625 gives 42px.
            iconParams.rightMargin = (int) (context.getResources().getDisplayMetrics().density * 16);
            // The left margin matches the right one: 16dp converted by the same density.
            iconParams.leftMargin = (int) (context.getResources().getDisplayMetrics().density * 16);

            icon.setLayoutParams(iconParams);
            icon.setGravity(Gravity.CENTER);
            icon.setMaxLines(1);
            icon.setTypeface(FontManager.getInstance(context).getFont("webFont.ttf"));
            icon.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);

            image = new ImageView(context);

            final RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            imageParams.addRule(RelativeLayout.CENTER_IN_PARENT);


            image.setLayoutParams(imageParams);
            // By default the image fills the container, and FIT_XY stretches it without keeping
            // the aspect ratio. styleView may change this by gravity.
            image.setScaleType(ImageView.ScaleType.FIT_XY);


            try {
                // The title is read from args.ui_view_properties.title and localized. If the args
                // or ui_view_properties object is missing, optJSONObject returns null and the call
                // throws. The exception is only logged, and the label stays empty.
                label.setText(StringUtils.localizeRaw(context, component.optJSONObject("args").optJSONObject("ui_view_properties").optString("title")));
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                // The icon gets the same title string, not localized, with the same failure
                // handling.
                icon.setText(component.optJSONObject("args").optJSONObject("ui_view_properties").optString("title"));
            } catch (Exception e) {
                e.printStackTrace();
            }

            // RelativeLayout draws later children on top, so the image is put first, under the label
            // and icon.
            container.addView(label);
            container.addView(icon);
            // Index 0 inserts the image before the label and icon even though it is added last.
            container.addView(image, 0);

            inner.addView(container);
        }

        // Alpha is read from inner and reapplied on every call, so active_button_alpha is whatever
        // inner's alpha is at that moment. A new layout starts at 1.
        active_button_alpha = inner.getAlpha();
        disable_button_alpha = 0.5f;

        inner.setAlpha(active_button_alpha);

        return inner;
    }

    @Override
    public void styleView(MIABaseComponent miaBaseComponent) {
        // Each key of the component's rules is visited, and several branches can fire for one
        // rule.
        final Iterator<String> keys = miaBaseComponent.getRules().keys();
        // The icon stays hidden unless some rule key is iconLabel.
        icon.setVisibility(View.GONE);

        while (keys.hasNext()) {
            final String key = keys.next();

            final JSONObject rule = miaBaseComponent.getRules().optJSONObject(key);

            // A background-image in any rule replaces the image drawable, so the rule visited last
            // wins.
            if (rule.has("background-image")) {
                setBackgroundImageFromStyle(rule.optString("background-image") != null ? rule.optString("background-image") : "");
            }

            // Gravity resizes the image, and is then also bound to the image through MIAStyler as
            // a one-entry style.
            if (rule.has("gravity")) {
                resizeBackgroundImageFromStyle(rule.optString("gravity"));
                JSONObject imageStyles = new JSONObject();
                try {
                    imageStyles.put("gravity",rule.optString("gravity"));
                }catch(Exception e){
                    e.printStackTrace();
                }
                MIAStyler.bindStyle(context, image, imageStyles);
            }

            // The "#" key, matched case-insensitively, styles the button itself: first its
            // background, then a subset of properties copied to the label. Properties absent from
            // the rule are not copied.
            if (key.equalsIgnoreCase("#")) {
                setButtonBackgroundFromStyle(rule);

                final JSONObject labelStyles = new JSONObject();

                try {
                    if (rule.has("font-family")) labelStyles.put("font-family", rule.optString("font-family"));
                    if (rule.has("font-size")) labelStyles.put("font-size", rule.optString("font-size"));
                    if (rule.has("color")) labelStyles.put("color", rule.optString("color"));
                    if (rule.has("padding-left")) labelStyles.put("padding-left", rule.optString("padding-left"));
                    if (rule.has("padding-right")) labelStyles.put("padding-right", rule.optString("padding-right"));
                    if (rule.has("padding-top")) labelStyles.put("padding-top", rule.optString("padding-top"));
                    if (rule.has("padding-bottom")) labelStyles.put("padding-bottom", rule.optString("padding-bottom"));
                    if (rule.has("content-horizontal-align")) labelStyles.put("content-horizontal-align", rule.optString("content-horizontal-align"));
                    if (rule.has("content-vertical-align")) labelStyles.put("content-vertical-align", rule.optString("content-vertical-align"));
                } catch (final Exception e) {
                    e.printStackTrace();
                }

                MIAStyler.bindStyle(context, label, labelStyles);
            } else if (key.equalsIgnoreCase("iconLabel")) {
                icon.setVisibility(View.VISIBLE);

                MIAStyler.bindStyle(context, icon, rule);
            }
        }
    }

    @Override
    public Object onMessageRecived(String sender_component_id, String sender_component_name, Object recived_message) {
        // A message that is not a MessageModel is replaced by an empty MessageModel before its
        // trigger event is read.
        MessageModel request = new MessageModel();

        if (recived_message instanceof MessageModel) {
            request = (MessageModel) recived_message;
        }
        final String trigger_event = request.getTrigger_event();

        if (trigger_event.equalsIgnoreCase("onCheckboxSelected")) {
            Object message_obj = request.getExtra_info();
            if (message_obj instanceof String) {
                // Only the string TRUE, in any case, enables the button; any other string dims it.
                canPerfomAction = ((String) message_obj).equalsIgnoreCase("TRUE");
                try {
                    // Posting to the main looper keeps the alpha change on the UI thread, whatever
                    // thread delivered the message. The flag is read when the runnable runs.
                    Handler handler = new Handler(Looper.getMainLooper()); // UI Thread
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            inner.setAlpha(canPerfomAction ? active_button_alpha : disable_button_alpha);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        if (trigger_event.equalsIgnoreCase("onClickInterfaceGiven")) {
            if (request.getExtra_info() instanceof View.OnClickListener) {
                // A View.OnClickListener in the extra info replaces the container's listener, so
                // clicks no longer reach uiActions.
                container.setOnClickListener((View.OnClickListener) request.getExtra_info());
            }
        }
        // Both triggers are handled for their side effects only, and the reply is always null.
        return null;
    }

    @Override
    public void onResume() {
        // Empty
    }

    @Override
    public void onPause() {
        // Empty
    }

    /**
     * Left or right gravity makes the image a 48dp square with 4dp margins on every side, aligned
     * to that side and vertically centered, and fitted inside. Any other value fills the
     * container, stretched. With density 3.0 the square is 144px with 12px margins.
     */
    private void resizeBackgroundImageFromStyle(final String gravity) {

        if (gravity.equalsIgnoreCase("right")) {
            final RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams((int) (48 * context.getResources().getDisplayMetrics().density),
                    (int) (48 * context.getResources().getDisplayMetrics().density));
            imageParams.topMargin = (int) (4 * context.getResources().getDisplayMetrics().density);
            imageParams.bottomMargin = (int) (4 * context.getResources().getDisplayMetrics().density);
            imageParams.leftMargin = (int) (4 * context.getResources().getDisplayMetrics().density);
            imageParams.rightMargin = (int) (4 * context.getResources().getDisplayMetrics().density);
            imageParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            imageParams.addRule(RelativeLayout.CENTER_VERTICAL);

            image.setLayoutParams(imageParams);
            image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        } else if (gravity.equalsIgnoreCase("left")) {
            final RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams((int) (48 * context.getResources().getDisplayMetrics().density),
                    (int) (48 * context.getResources().getDisplayMetrics().density));
            imageParams.topMargin = (int) (4 * context.getResources().getDisplayMetrics().density);
            imageParams.bottomMargin = (int) (4 * context.getResources().getDisplayMetrics().density);
            imageParams.leftMargin = (int) (4 * context.getResources().getDisplayMetrics().density);
            imageParams.rightMargin = (int) (4 * context.getResources().getDisplayMetrics().density);
            imageParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            imageParams.addRule(RelativeLayout.CENTER_VERTICAL);

            image.setLayoutParams(imageParams);
            image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        } else {
            RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            imageParams.addRule(RelativeLayout.CENTER_IN_PARENT);

            image.setLayoutParams(imageParams);
            image.setScaleType(ImageView.ScaleType.FIT_XY);
        }
    }

    /**
     * The style value is passed through IPConstants.getKeySafely, and the result goes to
     * BitmapLoader.getImage. Whatever drawable comes back is set on the image.
     */
    private void setBackgroundImageFromStyle(final String value) {
        final Drawable imageDrawable = BitmapLoader.getImage(IPConstants.getKeySafely(value), context);

        image.setImageDrawable(imageDrawable);
    }

    /**
     * Builds the button background from the "#" rule. Each property missing from the rule stays 0,
     * and color 0 is fully transparent.
     */
    private void setButtonBackgroundFromStyle(JSONObject rules) {
        try {
            int background_color = 0;
            int border_color = 0;
            float border_width = 0.0f;
            float border_radius = 0.0f;

            if (rules.has("background-color")) {
                background_color = ColorParser.parseColor(rules.optString("background-color"));
            }

            if (rules.has("border-color")) {
                border_color = ColorParser.parseColor(rules.optString("border-color"));
            }

            if (rules.has("border-width")) {
                // Float.parseFloat accepts only a plain number. A value such as "2px" throws, and
                // the catch then skips the whole background, including any colors already parsed.
                border_width = Float.parseFloat(rules.optString("border-width"));

            }

            if (rules.has("border-radius")) {
                border_radius = Float.parseFloat(rules.optString("border-radius"));
            }

            final Drawable innerDrawable = Utils.getCustomDrawable(context, background_color, background_color, border_color,
                    border_width, border_radius, 0, 0, 0, 0);

            // The background goes on inner, the same layout whose alpha is dimmed, not on the
            // clickable container.
            inner.setBackgroundDrawable(innerDrawable);

        } catch (final Exception e) {
            e.printStackTrace();
        }
    }
}
