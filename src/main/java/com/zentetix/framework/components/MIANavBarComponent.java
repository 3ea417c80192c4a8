/*
 * Builds a navigation bar as a RelativeLayout holding, in order, a background image layer, a left
 * button, a right-aligned row of icon buttons, and a text title and/or logo image placed between
 * the two button areas. onCreateView reads the tint color from the "navbar" rules and the title,
 * title image and right buttons from the component's "args", then runs the build steps in a fixed
 * order: later steps read views and sizes made by earlier ones. Taps on right buttons are routed
 * by their tag to dispatcher messages, a share panel, or an object-store write. Once all
 * components are ready, a thin bottom separator is added unless "hide_shadow" is "1".
 */
package com.zentetix.framework.components;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zentetix.framework.R;
import com.zentetix.framework.components.models.MessageModel;
import com.zentetix.framework.core.BitmapLoader;
import com.zentetix.framework.core.ColorParser;
import com.zentetix.framework.core.CustomNavButton;
import com.zentetix.framework.core.FontManager;
import com.zentetix.framework.core.IPConstants;
import com.zentetix.framework.core.ImageManager;
import com.zentetix.framework.core.NavigationHelper;
import com.zentetix.framework.logger.Channel;
import com.zentetix.framework.logger.Logger;
import com.zentetix.framework.objectstore.ObjectStore;
import com.zentetix.framework.social.SharePanel;
import com.zentetix.framework.utils.JSONUtils;
import com.zentetix.framework.utils.Utils;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class MIANavBarComponent extends MIABaseComponent {

    /**
     * Views are kept as fields because later build steps read them: title layout rules use the ids
     * of leftButton and rightButtonsContainer, and right buttons copy leftButton's text size.
     */
    private RelativeLayout container;
    private CustomNavButton leftButton;
    private LinearLayout rightButtonsContainer;
    private TextView titleText;
    private ImageView titleImage;
    private ImageView backgroundImage;


    /**
     * Filled in onCreateView from the component's "args" object; arg_color comes from the
     * app_navbar_color setting instead.
     */
    private JSONArray arg_right_buttons;
    private String arg_title_image;
    private String arg_title_text;
    private int arg_color;

    private boolean leftButtonVisible;

    /**
     * Set from whether an ImageManager reports an image named app_std_navbar_image_bg.
     */
    private boolean haveBackgroundImage;
    private boolean hideShadow = false;
    /**
     * Bar height in pixels (56dp), set by buildContainer and read by buildImageTitle to size the
     * logo, so buildContainer must run first.
     */
    private int height;
    /**
     * Zero means "no tint" everywhere it is tested, so a tint that parses to 0 behaves the same as
     * having no tint at all.
     */
    private int tintColor;

    public enum NavbarActions {
        NONE,
        LEFT_BUTTON_ACTION_BACK,
        LEFT_BUTTON_ACTION_MENU
    }

    @Override
    public boolean hasUI() {
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container_group, Bundle savedInstanceState) {
        super.onCreateView(inflater, container_group, savedInstanceState);
        try {
            // A missing "navbar" rules object makes optJSONObject return null, and the resulting
            // exception is caught so the tint falls back to 0.
            if (getRules().optJSONObject("navbar").has("tint-color")) {
                String tintColorString = getRules().optJSONObject("navbar").optString("tint-color");
                Logger.onChannel(Channel.DEBUG, "# NAVBAR COLOR TINT : " + tintColorString);
                tintColor = ColorParser.parseColor(tintColorString);
            } else {
                tintColor = 0;
            }
        } catch (Exception ignored) {
            tintColor = 0;
        }

        // Created outside the try so that styleComponent and the return value still get a
        // container even if a build step throws.
        container = new RelativeLayout(getActivity());

        try {
            arg_color = ColorParser.parseColor(IPConstants.getKeySafely("app_navbar_color"));
            // optJSONArray returns null when "right_buttons" is absent; buildRightButtons treats
            // null like an empty array and adds a single placeholder button.
            arg_right_buttons = (getComponent().optJSONObject("args") != null) ? getComponent().optJSONObject("args").optJSONArray("right_buttons") : new JSONArray();
            // optString yields an empty string for a missing key, so a missing title_image or
            // title gives "", and the literal fallbacks are reached only through the outer null
            // check.
            arg_title_image = (getComponent().optJSONObject("args") != null) ? ((getComponent().optJSONObject("args").optString("title_image") != null) ? getComponent().optJSONObject("args").optString("title_image") : "title_image") : "";
            arg_title_text = (getComponent().optJSONObject("args") != null) ? ((getComponent().optJSONObject("args").optString("title") != null) ? getComponent().optJSONObject("args").optString("title") : "title") : "";
            // A title of zero or one character is replaced by the activity intent's "title" extra
            // when that extra exists.
            if (arg_title_text == null || arg_title_text.length() <= 1) {
                Object navTitleFromArgs = Utils.getBundleValue(getActivity().getIntent(), "title");
                if (navTitleFromArgs != null) {
                    arg_title_text = navTitleFromArgs.toString();
                }
            }
            leftButtonVisible = isLeftButtonVisible();
            haveBackgroundImage = new ImageManager(getActivity()).haveImage("app_std_navbar_image_bg");

            // Order matters: the container and its height come first, the background is added
            // first so it sits under later children, and the text and image titles need the left
            // button and right container ids.
            buildContainer(arg_color);
            buildBackgroundImage(arg_color);
            buildLeftButton(leftButtonVisible);
            buildRightButtons(arg_right_buttons);
            buildTextTitle(arg_title_text);
            buildImageTitle(arg_title_image);

        } catch (Exception e) {
            e.printStackTrace();
        }

        styleComponent(container);

        return container == null ? new View(getContext()) : container;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Tells the base component that this view is ready once Android has attached it.
        componentIsReady();
    }

    private void buildContainer(int arg_color) {
        container.setBackgroundColor(arg_color);
        final Resources r = getActivity().getResources();
        // Converts 56dp to pixels; for example, a density of 2.0 gives 112.
        height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 56, r.getDisplayMetrics());
        container.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
    }

    private void buildBackgroundImage(int arg_color) {
        backgroundImage = new ImageView(getActivity());
        backgroundImage.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        // This color is temporary: the background is set again to arg_color after the view is
        // added.
        int nav_color = ColorParser.parseColor("ffffff4d");
        backgroundImage.setBackgroundColor(nav_color);

        String key = null;
        try {
            // optString returns "" rather than null for a missing field, so the default key below
            // applies only when the lookup throws, such as when there is no "navbar" object.
            key = getRules().optJSONObject("navbar").optString("background-image");
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (key == null) {
            key = "app_std_navbar_image_bg";
        }

        // The rule value is used as a settings key whose value names the image; with no image the
        // layer is hidden with GONE, leaving only the container's color.
        Drawable drawable = BitmapLoader.getImage(IPConstants.getKeySafely(key), getActivity());
        if (drawable != null) {
            backgroundImage.setImageDrawable(drawable);
            backgroundImage.setScaleType(ImageView.ScaleType.FIT_XY);
        } else {
            backgroundImage.setVisibility(View.GONE);
        }
        // Added first so it draws beneath the buttons and titles, which RelativeLayout draws in
        // the order they were added.
        container.addView(backgroundImage);
        backgroundImage.setBackgroundColor(arg_color);

    }

    /**
     * Returns false only when the activity is not a child container and tab-bar navigation is
     * active; every other branch, and the default, gives true.
     */
    private boolean isLeftButtonVisible() {
        boolean visible = true;
        boolean isChild = false;
        try {
            isChild = NavigationHelper.isChildContainer(getActivity());
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (isChild) {
            visible = true;
        } else if (NavigationHelper.isTabBarNavigation()) {
            visible = false;
        } else if (NavigationHelper.isTileBoardNavigation()) {
            visible = true;
        } else if (NavigationHelper.isDashBoardNavigation()) {
            visible = true;
        } else if (NavigationHelper.isMenuNavigation()) {
            visible = true;
        }
        return visible;
    }

    private void buildLeftButton(boolean leftButtonVisible) {
        leftButton = new CustomNavButton(getActivity());
        final Resources r = getResources();
        // Left button is 48dp wide and 56dp tall with 6dp padding on each side; buildRightButtons
        // uses the same sizes.
        final int button_size_width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, r.getDisplayMetrics());
        final int button_size_height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 56, r.getDisplayMetrics());
        final int margins = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, r.getDisplayMetrics());

        RelativeLayout.LayoutParams left_params = new RelativeLayout.LayoutParams(button_size_width, button_size_height);
        left_params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        left_params.addRule(RelativeLayout.CENTER_VERTICAL);
        leftButton.setBackgroundColor(Color.TRANSPARENT);
        leftButton.setLayoutParams(left_params);
        leftButton.setPadding(margins, margins, margins, margins);
        // A generated id lets the title views position themselves RIGHT_OF this button.
        leftButton.setId(Utils.generateViewId());
        leftButton.setGravity(Gravity.CENTER);
        leftButton.setTag(leftButton.getId());
        // Icon color comes from app settings, and a non-zero tint set further down overrides it.
        leftButton.setTextColor(ColorParser.parseColor(IPConstants.getKeySafely("app_navbar_icons_color")));
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks are forwarded to the container's onLeftClick, which decides what the left
                // button does.
                getMiaBaseComponentContainer().onLeftClick();
            }
        });

        // INVISIBLE rather than GONE keeps the 48dp slot in the layout, so the title does not
        // shift left when the button is hidden.
        leftButton.setVisibility(leftButtonVisible ? View.VISIBLE : View.INVISIBLE);
        if (leftButtonVisible) {
            leftButton.setIcon(NavigationHelper.getLeftIcon(getActivity()));
        }

        if (tintColor != 0) {
            leftButton.setTextColor(tintColor);
        }

        container.addView(leftButton);
    }

    private void buildRightButtons(JSONArray right_buttons) {
        RelativeLayout.LayoutParams rightButtonsContainerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        rightButtonsContainerParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        rightButtonsContainer = new LinearLayout(getActivity());
        rightButtonsContainer.setLayoutParams(rightButtonsContainerParams);
        // A fixed resource id lets the title views be placed LEFT_OF this container.
        rightButtonsContainer.setId(R.id.mia_navbar);
        rightButtonsContainer.setOrientation(LinearLayout.HORIZONTAL);
        rightButtonsContainer.setGravity(Gravity.CENTER_VERTICAL);
        // Keeps at least a 48dp slot on the right even when every button inside is hidden.
        rightButtonsContainer.setMinimumWidth((int) (48 * getResources().getDisplayMetrics().density));
        rightButtonsContainer.bringToFront();

        final Resources r = getResources();
        final int button_size_width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, r.getDisplayMetrics());
        final int button_size_height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 56, r.getDisplayMetrics());
        final int margins = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, r.getDisplayMetrics());

        // One params object is shared by all right buttons, so each one gets the same 48dp by 56dp
        // size.
        LinearLayout.LayoutParams right_params = new LinearLayout.LayoutParams(button_size_width, button_size_height);

        if (right_buttons != null && right_buttons.length() > 0) {
            for (int i = 0; i < right_buttons.length(); i++) {
                JSONObject right_button = right_buttons.optJSONObject(i);
                final String buttonId = right_button.optString("id");

                // Entries with id cart_nav_button are skipped entirely and never added.
                if (buttonId.equalsIgnoreCase("cart_nav_button")) {
                    continue;
                }

                String icon = right_button.optString("icon");
                String style_name = right_button.optString("style_name");
                right_button.optString("segue_route");
                String iconFont = "webFont.ttf";

                // The button's style is found by its style_name in the "styles" array of the
                // component args; a null result means no style rules are applied.
                JSONObject button_style = JSONUtils.getStyleByName(getComponent().optJSONObject("args").optJSONArray("styles"), style_name);
                CustomNavButton button = new CustomNavButton(getActivity());
                button.setBackgroundColor(Color.TRANSPARENT);

                // Ids step by 11 starting at 13, giving 13, 24, 35 for the first three buttons.
                button.setId(13 + (i * 11));
                button.setPadding(margins, margins, margins, margins);
                button.setGravity(Gravity.CENTER);
                // The tag holds the button's configured id string, which the click listener
                // compares against.
                button.setTag(buttonId);

                if (button_style != null) {
                    JSONArray button_items = button_style.optJSONArray("items");
                    JSONObject button_rule = new JSONObject();
                    // button_rule persists across items, so an item without a "#" rule keeps the
                    // previous one and the last "#" rule found is the one bound below; a "#" rule
                    // that is not an object becomes null and stops the color check.
                    for (int j = 0; j < button_items.length(); j++) {
                        JSONObject rules = button_items.optJSONObject(j).optJSONObject("rules");
                        if (rules.has("#")) {
                            button_rule = rules.optJSONObject("#");
                        }

                        if (button_rule != null && button_rule.has("color")) {
                            int color = ColorParser.parseColor(button_rule.optString("color"));

                            // if color value is 0, hiding the items.
                            // This can be use as a item visibility.
                            if (color == 0) {
                                button.setVisibility(View.GONE);
                            }
                        }
                    }

                    // Applies the chosen rule's styling to the button; when no item had a "#"
                    // rule, an empty object is passed.
                    MIAStyler.bindStyle(getActivity(), button, button_rule);
                }

                button.setLayoutParams(right_params);


                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {


                        // Tags show_map, region_update, activity_button, category_filter and
                        // flip_map_button each start their own action, matched without regard to
                        // case; any other tag makes the tap do nothing.
                        if (v.getTag() instanceof String && v.getTag().toString().equalsIgnoreCase("show_map")) {
                            MessageModel messageModel = new MessageModel();
                            messageModel.setTrigger_event("dispatch_segue");
                            getDispatcher().dispatchMessageByComponentId("map_segue", messageModel);
                        } else if (v.getTag() instanceof String && v.getTag().toString().equalsIgnoreCase("region_update")) {
                            MessageModel messageModel = new MessageModel();
                            messageModel.setTrigger_event("updateRegion");
                            // The same updateRegion message goes to both the map_view and
                            // mia.split_view components by name.
                            getDispatcher().dispatchMessageByComponentName("map_view", messageModel);
                            getDispatcher().dispatchMessageByComponentName("mia.split_view", messageModel);
                        } else if (v.getTag() instanceof String && v.getTag().toString().equalsIgnoreCase("activity_button")) {
                            // Sharing needs the intent's "url" extra; without it the tap does
                            // nothing.
                            if (Utils.hasBundleValue(getActivity().getIntent(), "url")) {
                                HashMap<String, Object> contents = new HashMap<String, Object>();
                                contents.put("Url", Utils.getBundleValue(getActivity().getIntent(), "url").toString());
                                contents.put("sectionId", "components");
                                contents.put("contentId", "activity_button");

                                // Kept in a field so the opened panel stays referenced by this
                                // component.
                                sharePanel = new SharePanel(getActivity());
                                sharePanel.updateContents(contents);
                                sharePanel.open();
                            }
                        } else if (v.getTag() instanceof String && v.getTag().toString().equalsIgnoreCase("category_filter")) {
                            MessageModel dispatchSegue = new MessageModel(null, null, "dispatch_segue");
                            getDispatcher().dispatchMessageByComponentId("cat_filter_segue", dispatchSegue);
                        } else if (v.getTag() instanceof String && v.getTag().toString().equalsIgnoreCase("flip_map_button")) {

                            MessageModel messageModel = new MessageModel();
                            messageModel.setTrigger_event("dataSourceDataRequested");
                            // Asks the list_view component for its data and expects a JSONObject
                            // back; its "ds_data" array is stored before the flip_map_segue is
                            // dispatched, so the store is written first.
                            JSONObject dsData = (JSONObject) getDispatcher().dispatchMessageByComponentName("list_view", messageModel);

                            ObjectStore objectStore = new ObjectStore(getContext());
                            objectStore.store("ds_data", JSONUtils.JSONArrayToArrayList(dsData.optJSONArray("ds_data")));

                            MessageModel dispatchSegue = new MessageModel(null, null, "dispatch_segue");
                            getDispatcher().dispatchMessageByComponentId("flip_map_segue", dispatchSegue);
                        }
                    }
                });

                // Tint is applied only to unstyled buttons, so a style's own color is never
                // overridden by it.
                if (button_style == null && tintColor != 0) {
                    button.setTextColor(tintColor);
                }
                // The icon name is shown as text in the webFont.ttf icon font; the name "share" is
                // replaced by a single glyph character from that font.
                button.setTypeface(FontManager.getInstance(getContext()).getFont(iconFont));
                button.setText(icon);
                if (icon.equalsIgnoreCase("share")) {
                    button.setText(Html.fromHtml("\uf1e0"));
                }
                // Copies the left button's pixel text size and converts it to sp; for example,
                // 42px with a scaledDensity of 2.0 gives 21sp. This needs buildLeftButton to have
                // run.
                float px = leftButton.getTextSize();
                float sp = px / getActivity().getResources().getDisplayMetrics().scaledDensity;
                button.setTextSize(sp);
                rightButtonsContainer.addView(button);
            }
        } else {
            // The placeholder fills the same 48dp slot as the left button and draws its icon in
            // transparent color, so both sides keep equal width.
            CustomNavButton button = new CustomNavButton(getActivity());
            button.setId(46);
            button.setLayoutParams(right_params);
            button.setPadding(margins, margins, margins, margins);
            button.setGravity(Gravity.CENTER);
            button.setTag(button.getId());
            button.setIcon(NavigationHelper.getLeftIcon(getActivity()));
            button.setTextColor(Color.TRANSPARENT);
            rightButtonsContainer.addView(button);
        }
        container.addView(rightButtonsContainer);
    }

    /**
     * Resolves the title through MIASquid and then Android string resources, and adds a centered
     * TextView only when the result is non-empty.
     */
    private void buildTextTitle(String arg_title_text) {
        if (arg_title_text != null) {
            RelativeLayout.LayoutParams title_params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            // Constrains the title between the left button and the right buttons container, using
            // the ids set in the earlier build steps.
            title_params.addRule(RelativeLayout.RIGHT_OF, leftButton.getId());
            title_params.addRule(RelativeLayout.LEFT_OF, rightButtonsContainer.getId());
            title_params.addRule(RelativeLayout.CENTER_VERTICAL);

            if (arg_title_text != null && arg_title_text.length() > 0) {
                try {
                    // When MIASquid.isSquid accepts the text, MIASquid.get is tried first, and
                    // MIASquid.getContext is used only when get returns null, an empty string or
                    // the same text.
                    if (MIASquid.isSquid(arg_title_text)) {
                        String title_squid = MIASquid.get(getContext(), arg_title_text);

                        if (title_squid == null || (title_squid.length() == 0) || (title_squid.equalsIgnoreCase(arg_title_text))) {
                            title_squid = MIASquid.getContext(getActivity(), arg_title_text);

                            if (title_squid != null && title_squid.length() > 0 && !title_squid.equalsIgnoreCase(arg_title_text)) {
                                arg_title_text = title_squid;
                            }
                        } else {
                            arg_title_text = title_squid;
                        }
                    }

                    // The resulting text is then treated as a string resource name; getIdentifier
                    // returns 0 when none exists, getString(0) throws, and the exception is
                    // ignored so the text stays unchanged.
                    int localized_string_id = 0;

                    if (arg_title_text != null && arg_title_text.length() > 0) {
                        localized_string_id = getResources().getIdentifier(arg_title_text, "string", getActivity().getPackageName());
                    }

                    String localized_title = null;

                    try {
                        localized_title = getString(localized_string_id);
                    } catch (Exception ignored) {

                    }

                    if (localized_title != null && localized_title.length() > 0) {
                        arg_title_text = localized_title;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    arg_title_text = null;
                }

                // Runs the MIASquid check once more on the resolved text, and replaces it with
                // getContext's result when get returns the same text.
                if (MIASquid.isSquid(arg_title_text)) {
                    String title_squid = MIASquid.get(getContext(), arg_title_text);
                    if (arg_title_text == null || (arg_title_text.length() == 0) || (title_squid.equalsIgnoreCase(arg_title_text))) {
                        arg_title_text = MIASquid.getContext(getActivity(), arg_title_text);
                    }
                }
            } else {
                arg_title_text = null;
            }

            // titleText stays null when there is no title, and buildImageTitle checks for that
            // before touching it.
            if (arg_title_text != null && arg_title_text.length() > 0) {
                titleText = new TextView(getActivity());
                titleText.setLayoutParams(title_params);
                titleText.setText(arg_title_text);

                try {
                    // Font family and size come from the "navbar" rules; a missing or invalid
                    // value only logs and keeps the default.
                    titleText.setTypeface(FontManager.getInstance(getContext()).getFont(getRules().optJSONObject("navbar").optString("font-family")));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    // The size is parsed as a float and then truncated, so "17.5" becomes 17sp.
                    titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, (int) Float.parseFloat(getRules().optJSONObject("navbar").optString("font-size")));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                titleText.setGravity(Gravity.CENTER);

                if (tintColor != 0) {
                    titleText.setTextColor(tintColor);
                }

                container.addView(titleText);

            }
        }
    }

    private void buildImageTitle(String arg_title_image) {
        boolean uses_logo = true;
        // A logo is used only when the app_navbar_uses_logo setting exists and is not "NO",
        // ignoring case.
        if (!IPConstants.app_settings.containsKey("app_navbar_uses_logo")) {
            uses_logo = false;
        } else {
            String setting = IPConstants.getKeySafely("app_navbar_uses_logo");
            if (setting.equalsIgnoreCase("NO")) {
                uses_logo = false;
            }
        }
        if (uses_logo) {
            try {
                titleImage = new ImageView(getActivity());
                // Tries the image named by the title_image setting, then its _hdpi and _ldpi
                // variants, and keeps the first bitmap found.
                Bitmap bm = BitmapLoader.getImageBitmap(IPConstants.getKeySafely(arg_title_image), getActivity());

                if (bm == null) {
                    bm = BitmapLoader.getImageBitmap(IPConstants.getKeySafely(arg_title_image + "_hdpi"), getActivity());
                }
                if (bm == null) {
                    bm = BitmapLoader.getImageBitmap(IPConstants.getKeySafely(arg_title_image + "_ldpi"), getActivity());
                }
                if (bm != null) {
                    titleImage.setImageBitmap(bm);
                    float padding = 4 * getResources().getDisplayMetrics().density;
                    float maxh = height - padding - padding;
                    float minh = (((float) height) / 2.0f) - padding;
                    // r is the bitmap width divided by its height. The logo height runs from maxh
                    // when r is 1 or less down to minh when r is 3 or more, moving linearly in
                    // between. For example, with height 112 and density 2.0, padding is 8, maxh is
                    // 96 and minh is 48. An r of 2 gives the factor 0.5, so h = 48 + 48 * 0.5 = 72
                    // and w = 2 * 72 = 144.
                    float r = (float) bm.getWidth() / bm.getHeight();
                    float w, h;

                    if (r <= 1.0f) {
                        h = maxh;
                    } else if (r >= 3.0f) {
                        h = minh;
                    } else {
                        float f = 1 - 0.5f * (r - 1);
                        // Snaps factors within 0.005 of either end; for example r = 2.995 gives f
                        // = 0.0025, which becomes 0, so h is exactly minh.
                        if (f <= 0.005f) {
                            f = 0f;
                        }
                        if (f >= 0.995f) {
                            f = 1f;
                        }
                        h = minh + ((maxh - minh) * f);
                    }
                    w = r * h;

                    RelativeLayout.LayoutParams title_params = new RelativeLayout.LayoutParams((int) w, (int) h);
                    title_params.addRule(RelativeLayout.RIGHT_OF, leftButton.getId());
                    title_params.addRule(RelativeLayout.LEFT_OF, rightButtonsContainer.getId());
                    // CENTER_IN_PARENT centers the logo in the bar, while the RIGHT_OF and LEFT_OF
                    // rules keep it between the two button areas.
                    title_params.addRule(RelativeLayout.CENTER_IN_PARENT);
                    titleImage.setLayoutParams(title_params);
                    titleImage.setVisibility(View.VISIBLE);
                    // When a logo loads it replaces the text title, which is set to GONE.
                    if (titleText != null) {
                        titleText.setVisibility(View.GONE);
                    }
                } else {
                    // Without a bitmap the logo view is hidden and the text title, if any, stays
                    // visible.
                    titleImage.setVisibility(View.GONE);
                    if (titleText != null) {
                        titleText.setVisibility(View.VISIBLE);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                titleImage.setVisibility(View.GONE);
                if (titleText != null) {
                    titleText.setVisibility(View.VISIBLE);
                }
            }

            // The image view is added whenever logos are enabled, even when it is hidden.
            container.addView(titleImage);
        }
    }

    @Override
    public Object onMessageRecived(String senderId, String senderName, Object data) {

        MessageModel message = new MessageModel();
        if (data instanceof MessageModel) {
            message = (MessageModel) data;
        }

        if (message.getTrigger_event().compareToIgnoreCase("navBarExists") == 0) {
            return true;
        }
        return null;
    }

    @Override
    public void onComponentsReady() {
        // This local reads "hide_shadow" from the args; only the string "1" hides the separator.
        boolean hideShadow = false;
        if (getComponent().has("args")) {
            if (getComponent().optJSONObject("args").has("hide_shadow")) {
                String shadow = getComponent().optJSONObject("args").optString("hide_shadow");
                hideShadow = shadow != null && shadow.equalsIgnoreCase("1");
            }
        }

        if (!hideShadow) {
            final View bottomSeparator = new View(getContext());
            // The separator is one dp tall, cast to whole pixels, so a density of 2.0 gives 2px;
            // it is pinned to the bottom of the bar.
            final RelativeLayout.LayoutParams bottomSeparatorParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) getContext().getResources().getDisplayMetrics().density);
            bottomSeparatorParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            // ARGB black at alpha 0x33, about 20% opacity.
            bottomSeparator.setBackgroundColor(0x33000000);
            container.addView(bottomSeparator, bottomSeparatorParams);
        }
    }

    private SharePanel sharePanel;
}
