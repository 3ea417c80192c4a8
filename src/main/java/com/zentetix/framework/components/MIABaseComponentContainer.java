/*
 * Builds a screen as a Fragment from a JSON configuration, which must be set through
 * setConfiguration before the view is created. onCreateView has ComponentMapper walk the
 * configuration and sorts each described component by whether the component Factory knows its
 * name. It then lays out a vertical window of nav bar, sticky top bar, body and sticky bottom bar,
 * and fetchComponent turns each known description into a MIABaseComponent child fragment placed in
 * one of those areas. The components list built there is what the resume, pause and destroy
 * callbacks forward to. childOf links a child container to a parent, which then sends its current
 * data to the child once the child's components report ready.
 */
package com.zentetix.framework.components;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.zentetix.framework.MIABundle;
import com.zentetix.framework.components.listeners.ControllerListener;
import com.zentetix.framework.components.models.MessageModel;
import com.zentetix.framework.core.BitmapLoader;
import com.zentetix.framework.core.ComponentContainer;
import com.zentetix.framework.core.IPConstants;
import com.zentetix.framework.core.NavigationHelper;
import com.zentetix.framework.logger.Channel;
import com.zentetix.framework.logger.Logger;
import com.zentetix.framework.objectstore.ObjectStore;
import com.zentetix.framework.provider.Factory;
import com.zentetix.framework.provider.factories.Component;
import com.zentetix.framework.utils.ComponentUtils;
import com.zentetix.framework.utils.Utils;

import java.util.ArrayList;
import java.util.Iterator;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MIABaseComponentContainer extends Fragment implements ControllerListener {

    /**
     * Vertical list for ordinary components inside wrapperContainer; its weight sum is the total
     * of the component weights gathered in weightSum.
     */
    private LinearLayout linearContainer;
    private ScrollView scrollingContainer;
    /**
     * FrameLayout body that holds linearContainer at index 0 and pager frames at index 1; it sits
     * directly in the window or inside scrollingContainer, depending on fixed_content.
     */
    private FrameLayout wrapperContainer;
    /**
     * Root view returned by onCreateView; its children are added in the order nav bar, sticky top,
     * body, sticky bottom, which fixes their top-to-bottom order on screen.
     */
    private LinearLayout windowContainer;
    private LinearLayout navBarContainer;
    private LinearLayout stickedTopContainer;
    private LinearLayout stickedBottomContainer;
    /**
     * Every component that fetchComponent created successfully, in creation order; it is rebuilt
     * on each onCreateView and read by the lifecycle callbacks.
     */
    private ArrayList<MIABaseComponent> components;
    private JSONObject configuration;
    private String instance_id = "";
    private MIADispatcher dispatcher;
    private MIABaseComponentContainer parentBaseComponentContainer;
    /**
     * Running total of the component weights from ComponentUtils, applied to linearContainer only
     * when positive.
     */
    private float weightSum;
    /**
     * 1 makes the body a weight-1 frame that fills the height left over; any other value wraps the
     * body in a ScrollView.
     */
    private int fixed_content;
    /**
     * Host activity when it implements ComponentContainer; it serves as the Context for every view
     * built here and receives updateUI and left-button calls.
     */
    private ComponentContainer componentContainer;

    /**
     * Starts at -1 and is only stored and returned by this class.
     */
    private int indexForPager = -1;

    /**
     * Filled by the mapper callback in onCreateView; here they are only logged.
     */
    private ArrayList<ComponentSingleton> componentsNotFound;
    private ArrayList<ComponentSingleton> componentsFound;

    /**
     * Gives the fragment an empty argument bundle and a dispatcher bound to itself; the caller
     * still has to set the configuration before the view is created.
     */
    public static MIABaseComponentContainer newInstance() {
        Bundle args = new Bundle();
        MIABaseComponentContainer fragment = new MIABaseComponentContainer();
        fragment.setArguments(args);
        fragment.setDispatcher(new MIADispatcher(fragment));
        return fragment;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // All views below use componentContainer as their Context, so the host activity is
        // expected to implement ComponentContainer.
        if (getActivity() instanceof ComponentContainer) {
            componentContainer = (ComponentContainer) getActivity();
        }

        try {
            // The value is parsed as a float and truncated: "1.0" gives 1 (fixed body), while
            // "0.5" or "2.7" give 0 or 2 (scrolling body). A missing layout_params object, or an
            // empty or non-numeric value, throws, and the catch then picks 1.
            fixed_content = (int) Float.parseFloat(configuration.optJSONObject("layout_params").optString("fixed_content"));

        } catch (Exception e) {
            e.printStackTrace();
            fixed_content = 1;
        }

        // Find components in layout hierarchy
        componentsNotFound = new ArrayList<>();
        componentsFound = new ArrayList<>();
        // The mapper reports each described component with its depth and uid. A component counts
        // as found only when the factory returns a class for its name; a null class and any
        // exception both lead to the not-found list.
        ComponentMapper.getInstance().mapComponentWrapper(configuration, new ComponentMapper.MapperCallbacks() {
            @Override
            public void onComponentFound(final JSONObject component, final int depth, final String uid) {
                try {
                    if (Factory.of(Component.class).getComponentClass(component.optString("name")) != null) {
                        componentsFound.add(new ComponentSingleton(component, depth, uid));

                    } else {
                        // Throwing here sends an unknown name down the same catch path as a
                        // factory failure.
                        throw new Exception();
                    }

                } catch (Exception e) {
                    componentsNotFound.add(new ComponentSingleton(component, depth, uid));
                }
            }
        });

        // Debug logging of the mapped and unmapped components
        Logger.onChannel(Channel.DEBUG, "# COMPONENTS NOT MAPPED OR NOT PRESENT IN FRAMEWORK:");
        for (ComponentSingleton componentNotFound : componentsNotFound) {
            Logger.onChannel(Channel.DEBUG, "\t# " + componentNotFound.toString());
        }

        Logger.onChannel(Channel.DEBUG, "# COMPONENTS MAPPED AND PRESENT IN FRAMEWORK:");
        for (ComponentSingleton componentFound : componentsFound) {
            Logger.onChannel(Channel.DEBUG, "\t# " + componentFound.toString());
        }

        // If we have a list_view component, then fixed content must always be 1
        for (ComponentSingleton componentFound : componentsFound) {
            if (componentFound.getComponent().optString("name").equalsIgnoreCase("list_view")) {
                fixed_content = 1;
            }
        }

        // Search view ui control should lead the container
        putComponentOnTop(componentsFound, "mia.uicontrol", "mia.ui.search_view");

        // NAVBAR styler always should be on the top!!
        putComponentOnTop(componentsFound, "std_navbar_styler", null);

        // After the two moves above, a std_navbar_styler sits at index 0 and a matching search
        // view control follows it, so fetchComponent creates them first.
        components = new ArrayList<>();
        windowContainer = new LinearLayout(componentContainer);
        windowContainer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        windowContainer.setOrientation(LinearLayout.VERTICAL);
        // Without a configuration the window stays empty, and getParamsForThisFragment leaves its
        // parameters as set above.
        if (configuration == null) {
            windowContainer.setLayoutParams(getParamsForThisFragment(windowContainer));
            return windowContainer;

        } else {
            // Navigation Bar container when we need to add other components to navigation bar
            navBarContainer = new LinearLayout(componentContainer);
            LinearLayout.LayoutParams navBarContainerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            navBarContainer.setLayoutParams(navBarContainerParams);
            navBarContainer.setOrientation(LinearLayout.VERTICAL);
            windowContainer.addView(navBarContainer);

            // Sticked top container
            stickedTopContainer = new LinearLayout(componentContainer);
            LinearLayout.LayoutParams stickedTopContainerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            stickedTopContainer.setLayoutParams(stickedTopContainerParams);
            stickedTopContainer.setOrientation(LinearLayout.VERTICAL);
            windowContainer.addView(stickedTopContainer);

            // Height 0 with weight 1 gives the body all the height the nav and sticky bars leave
            // free; the ScrollView branch takes that same space and puts the wrapper inside it.
            if (fixed_content == 1) {
                wrapperContainer = new FrameLayout(componentContainer);
                LinearLayout.LayoutParams wrapperParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        0);
                wrapperParams.weight = 1;
                wrapperContainer.setLayoutParams(wrapperParams);
                windowContainer.addView(wrapperContainer);
            } else {
                scrollingContainer = new ScrollView(componentContainer);
                LinearLayout.LayoutParams scrollingParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        0);
                scrollingParams.weight = 1;
                scrollingContainer.setLayoutParams(scrollingParams);
                windowContainer.addView(scrollingContainer);
                // Wrapper container inside the scroll view, holding the normal components
                wrapperContainer = new FrameLayout(componentContainer);
                FrameLayout.LayoutParams wrapperParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT);
                wrapperContainer.setLayoutParams(wrapperParams);
                scrollingContainer.addView(wrapperContainer);
            }

            // Stick bottom container
            stickedBottomContainer = new LinearLayout(componentContainer);
            LinearLayout.LayoutParams stickedBottomContainerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            stickedBottomContainer.setLayoutParams(stickedBottomContainerParams);
            stickedBottomContainer.setOrientation(LinearLayout.VERTICAL);
            windowContainer.addView(stickedBottomContainer);

            // Components linear container
            linearContainer = new LinearLayout(componentContainer);
            // FrameLayout parameters are used because the parent is the FrameLayout wrapper.
            linearContainer.setLayoutParams(new FrameLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT));
            linearContainer.setOrientation(LinearLayout.VERTICAL);
            wrapperContainer.addView(linearContainer);

            weightSum = 0;
            // Fetch all components hierarchy specified
            for (ComponentSingleton componentFound : componentsFound) {
                // A container with a parent skips the navbar styler, so only top-level containers
                // create it.
                if (componentFound.getComponent().optString("name").equalsIgnoreCase("std_navbar_styler") && parentBaseComponentContainer != null) {
                    continue;
                }
                fetchComponent(componentFound);
            }

            // When no component supplies a weight, the layout keeps its default weight sum instead
            // of being set to 0.
            if (weightSum > 0) {
                linearContainer.setWeightSum(weightSum);
            }
            Logger.onChannel(Channel.DEBUG, "# ComponentUtils: weightSum is : " + weightSum);

            // Container Style bindings
            if (configuration.has("styles")) {
                // Only the first style named containerStyle is read (see the break below). Each of
                // its items with id "container" has its "#" rule bound to wrapperContainer, first
                // through MIAStyler and then through an optional background image.
                for (int i = 0; i < configuration.optJSONArray("styles").length(); i++) {
                    JSONObject style = configuration.optJSONArray("styles").optJSONObject(i);
                    String name = style.optString("name");

                    if (name.equalsIgnoreCase("containerStyle")) {

                        for (int j = 0; j < style.optJSONArray("items").length(); j++) {

                            JSONObject item = style.optJSONArray("items").optJSONObject(j);
                            String id = item.optString("id");
                            JSONObject rules = item.optJSONObject("rules");

                            if (id.equalsIgnoreCase("container")) {
                                try {
                                    Iterator<String> iterator = rules.keys();
                                    while (iterator.hasNext()) {
                                        String key = iterator.next();
                                        JSONObject rule = rules.optJSONObject(key);
                                        if (key != null) {
                                            if (key.compareToIgnoreCase("#") == 0) {
                                                MIAStyler.bindStyle(componentContainer, wrapperContainer, rule);
                                                try {
                                                    // An image that fails to load or resolve is logged
                                                    // and skipped, and the remaining rule keys are still
                                                    // read.
                                                    String bgImage = IPConstants.getKeySafely(rule.optString("background-image"));

                                                    Drawable bgDrawable = BitmapLoader.getImage(bgImage, componentContainer);
                                                    if (bgDrawable != null)
                                                        wrapperContainer.setBackgroundDrawable(bgDrawable);
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        break;
                    }
                }
            }

            // Margins and match_parent sizes from layout_params are written onto the window's
            // existing LinearLayout parameters.
            windowContainer.setLayoutParams(getParamsForThisFragment(windowContainer));
            return windowContainer;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Components are resumed before the host refreshes its UI.
        for (MIABaseComponent component : components) {
            component.onResume();
        }

        componentContainer.updateUI();

        ObjectStore objectStore = new ObjectStore(getContext());
        // Data left under dismissSegueData is handled once: two named components get a
        // container.on_resume message, the stored JSON's "set" array goes to mia.mux as setValue,
        // and the key is then removed.
        if (objectStore.contains("dismissSegueData")) {

            try {
                MessageModel containerOnResume = new MessageModel(null, null, "container.on_resume");
                // Both dispatches share one try block, so an exception in the first skips the
                // second.
                dispatcher.dispatchMessageByComponentName("mia.category_filter_adapter", containerOnResume);
                dispatcher.dispatchMessageByComponentName("mia.demux", containerOnResume);
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                JSONObject dataMap = new JSONObject(objectStore.get("dismissSegueData", String.class));

                if (dataMap != null) {
                    if (dataMap.has("set") && dataMap.opt("set") != null) {
                        JSONArray set = dataMap.optJSONArray("set");
                        MessageModel setValue = new MessageModel(set, null, "setValue");
                        dispatcher.dispatchMessageByComponentName("mia.mux", setValue);
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            // The removal runs after both try blocks, so the stored data is dropped even when
            // parsing it failed.
            objectStore.remove("dismissSegueData");
        }
        ((MIABundle) (getActivity().getApplication())).getInterstitialManager().pop();

    }

    @Override
    public void onPause() {
        super.onPause();
        for (final MIABaseComponent component : components) {
            component.onPause();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Components with a UI get onDestroyView; the others get onDestroy.
        for (final MIABaseComponent component : components) {
            if (component.hasUI()) {
                component.onDestroyView();
            } else {
                component.onDestroy();
            }
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hiding or showing this fragment also has the host refresh its UI.
        componentContainer.updateUI();
    }

    @Override
    public void onComponentsReady() {
        Logger.onChannel(Channel.DEBUG, "# components of controller " + getInstance_id() + " are all ready.");
        // Only a child container reports upward; the parent then pushes its data to this container
        // through onChildComponentsReady.
        if (isChildController())
            parentBaseComponentContainer.onChildComponentsReady(this);
    }

    // Called when a child controller's components are ready: forwards this controller's data to the child
    @Override
    public void onChildComponentsReady(MIABaseComponentContainer miaBaseComponentContainer) {

        Logger.onChannel(Channel.DEBUG, "# components of child controller " + miaBaseComponentContainer.getInstance_id() + " are all ready.");

        // Ask controller events for the current data
        MessageModel dataRequested = new MessageModel();
        dataRequested.setTrigger_event("dataRequested");
        dataRequested.setExtra_info("FALSE");
        // The parent asks its own mia.container_events component for the current data, with
        // "FALSE" as extra info. A JSONObject reply is broadcast to every component of the child
        // as dataChanged, with its "next" flag (false when absent) as extra info. A null reply or
        // any other type sends nothing.
        Object reply = getDispatcher().dispatchMessageByComponentName("mia.container_events", dataRequested);

        if (reply != null && reply instanceof JSONObject) {
            JSONObject dataModel = (JSONObject) reply;

            MessageModel dataChanged = new MessageModel();
            dataChanged.setTrigger_event("dataChanged");
            dataChanged.setMessage(dataModel);
            dataChanged.setExtra_info(dataModel.optBoolean("next"));
            miaBaseComponentContainer.getDispatcher().dispatchMessageToAll(dataChanged);
        }
    }

    @Override
    public boolean isChildController() {
        return parentBaseComponentContainer != null;
    }


    /**
     * Expects the container views from onCreateView to exist, because it adds the new component's
     * frame to one of them. It finds the component's style rules by uid, adds its weight, creates
     * and wires the component, places its frame and commits it as a child fragment.
     */
    private void fetchComponent(ComponentSingleton componentSingleton) {
        JSONObject rules = new JSONObject();
        // Get the rules specified for this component
        try {
            JSONArray styles = configuration.optJSONArray("styles");

            // If several style items share this uid, the last one wins. With no match, or with no
            // styles (the exception path), the rules stay empty.
            for (int i = 0; i < styles.length(); i++) {
                JSONArray items = styles.optJSONObject(i).optJSONArray("items");

                for (int j = 0; j < items.length(); j++) {
                    if (items.optJSONObject(j).optString("id").equalsIgnoreCase(componentSingleton.getUid())) {
                        rules = items.optJSONObject(j).optJSONObject("rules");
                    }
                }
            }
        } catch (Exception e) {
            rules = new JSONObject();
        }

        // Get layout params info for this component
        LinearLayout.LayoutParams params = ComponentUtils.getLayoutParamsByJSONObject(getContext(), componentSingleton.getComponent());
        // The weight is counted before the component is created, so it stays in the sum even if
        // creation below fails.
        weightSum += ComponentUtils.getLayoutParamsWeight(getContext(), componentSingleton.getComponent());
        try {
            // Writes the mapper's uid into the component's JSON, which is where the tag and view
            // id below are read from.
            componentSingleton.getComponent().put("uid", componentSingleton.getUid());
        } catch (JSONException je) {
            je.printStackTrace();
        }
        try {
            // A form component makes the host resizable when the keyboard opens.
            if (componentSingleton.getComponent().optString("name").equalsIgnoreCase("form_component") && getActivity() instanceof ComponentContainer) {
                ((ComponentContainer)getActivity()).setResizeableOnKeyboardEnter(true);
            }
            // From here on, any exception (including a null component from the factory) ends in
            // the catch at the bottom, and the component is not added to components.
            final MIABaseComponent baseComponent = Factory.of(Component.class).getComponent(componentSingleton.getComponent().optString("name"));

            baseComponent.setContext(getContext());
            baseComponent.setComponent(componentSingleton.getComponent());
            baseComponent.setRules(rules);
            baseComponent.setDispatcher(dispatcher);
            baseComponent.setMiaBaseComponentContainer(this);
            baseComponent.makeObservable();

            String uid = componentSingleton.getComponent().optString("uid");

            if (baseComponent.hasUI()) {
                // The uid-derived id identifies the container view that the fragment transaction
                // targets. An id another frame already took (uids "1.2" and "12", or several that
                // fall back to 10) is replaced by a generated one, so each frame keeps its own.
                int viewId = getUidIntegerForm(uid);
                if (windowContainer.findViewById(viewId) != null) viewId = Utils.generateViewId();

                LinearLayout layoutContainer = new LinearLayout(componentContainer);
                layoutContainer.setId(viewId);

                // UI controls are centered both in their frame and within the parent layout.
                if (baseComponent instanceof MIAUIControlComponent) {
                    params.gravity = Gravity.CENTER;
                    layoutContainer.setGravity(Gravity.CENTER);
                }
                layoutContainer.setLayoutParams(params);

                // Placement precedence: banner_sticks "top" or "bottom" in args wins, then nav bar
                // components, then the two search view controls, then no-data, pager and indicator
                // frames in the wrapper; everything else goes into the linear list.
                if (componentSingleton.getComponent().has("args") && componentSingleton.getComponent().optJSONObject("args").has("banner_sticks") && componentSingleton.getComponent().optJSONObject("args").optString("banner_sticks").equalsIgnoreCase("top")) {
                    stickedTopContainer.addView(layoutContainer);
                } else if (componentSingleton.getComponent().has("args") && componentSingleton.getComponent().optJSONObject("args").has("banner_sticks") && componentSingleton.getComponent().optJSONObject("args").optString("banner_sticks").equalsIgnoreCase("bottom")) {
                    stickedBottomContainer.addView(layoutContainer);
                } else if (baseComponent instanceof MIANavBarComponent) {
                    navBarContainer.addView(layoutContainer);
                } else if (baseComponent instanceof MIAUIControlComponent) {
                    // A UI control needs an args object here; without one the exception ends
                    // fetchComponent for that component.
                    if (baseComponent.getComponent().optJSONObject("args").optString("ui_view_identifier").equalsIgnoreCase("mia.ui.search_view")) {
                        navBarContainer.addView(layoutContainer);
                    } else if (baseComponent.getComponent().optJSONObject("args").optString("ui_view_identifier").equalsIgnoreCase("mia.ui.search_view_tmpl1")) {
                        navBarContainer.addView(layoutContainer);
                    } else {
                        linearContainer.addView(layoutContainer);
                    }
                } else if (baseComponent instanceof MIANoDataViewComponent || baseComponent instanceof MIAPagerComponent || baseComponent instanceof MIAPagerIndicatorComponent) {
                    // These frames are full width and as tall as their content. The indicator is
                    // pushed down by 56 dp, for example 112 px at a density of 2.0.
                    RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    // -1 appends the frame after the existing wrapper children.
                    int wrapperIndex = -1;

                    if (baseComponent instanceof MIAPagerComponent) {
                        // The wrapper is a FrameLayout, which has no RelativeLayout rule to place
                        // the pager below mia_pager_indicator: the pager's frame goes next to the
                        // linear container, drawn and touched under the indicator, and the pager
                        // pads its pages down past the indicator.
                        wrapperIndex = 1;
                    } else if (baseComponent instanceof MIAPagerIndicatorComponent) {
                        relativeParams.topMargin = (int) (56 * getResources().getDisplayMetrics().density);
                    }

                    layoutContainer.setLayoutParams(relativeParams);
                    wrapperContainer.addView(layoutContainer, wrapperIndex);
                } else {
                    linearContainer.addView(layoutContainer);
                }

                // The component fragment replaces whatever is in its container, found by the
                // frame's id set above, and is tagged with the uid.
                getChildFragmentManager().beginTransaction().replace(layoutContainer.getId(), baseComponent, uid).commit();

            } else {
                // A fragment without a UI gets no frame. Any earlier fragment with the same uid
                // tag is removed in its own transaction before the new one is added under that
                // tag.
                MIABaseComponent baseComponentFragment = (MIABaseComponent) getChildFragmentManager().findFragmentByTag(uid);
                if (baseComponentFragment != null) {
                    getChildFragmentManager().beginTransaction().remove(baseComponentFragment).commit();
                }
                getChildFragmentManager().beginTransaction().add(baseComponent, uid).commit();
            }

            // Only components that got this far take part in the lifecycle callbacks.
            components.add(baseComponent);

        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    public JSONObject getConfiguration() {
        return configuration;
    }

    public void setConfiguration(JSONObject configuration) {
        this.configuration = configuration;
    }

    public String getInstance_id() {
        return instance_id;
    }

    public void setInstance_id(final String instance_id) {
        this.instance_id = instance_id;
    }

    public MIADispatcher getDispatcher() {
        return dispatcher;
    }

    public void setDispatcher(final MIADispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

    /**
     * Makes this container a child: isChildController becomes true, the navbar styler is skipped
     * and readiness is reported to the parent.
     */
    public void childOf(MIABaseComponentContainer parentBaseComponentContainer) {
        this.parentBaseComponentContainer = parentBaseComponentContainer;
    }

    public MIABaseComponentContainer getParent() {
        return parentBaseComponentContainer;
    }

    public void setIndexForPager(final int indexForPager) {
        this.indexForPager = indexForPager;
    }

    public int getIndexForPager() {
        return indexForPager;
    }

    /**
     * Removes every dot and, for an all-digit result, multiplies it by 10: "1.2" gives "12" and
     * then 120, and "3" gives 30. A non-numeric uid uses Utils.getCharsSum, and a digit string too
     * long for an int keeps 10.
     */
    private int getUidIntegerForm(final String uidStringForm) {
        int componentId = 10;
        StringBuffer buffer = new StringBuffer(uidStringForm);

        for(int c = buffer.length() - 1; c >= 0; c--) {
            char inChar = buffer.charAt(c);
            if (inChar == '.') {
                buffer.deleteCharAt(c);
            }
        }

        String uid = buffer.toString();

        if (StringUtils.isNumeric(uid)) {
            try {
                componentId = Integer.parseInt(uid) * 10;
            } catch (NumberFormatException nfe) {
            }
        } else {
            componentId = Utils.getCharsSum(uid);
        }

        return componentId;
    }

    /**
     * When an identifier is given and the first component with that name has another
     * ui_view_identifier, nothing moves, even if a later component with that name matches.
     */
    private void putComponentOnTop(final ArrayList<ComponentSingleton> components, final String componentName, final String uiViewIdentifierForUiControlComponent) {

        int indexOfComponent = -1;
        boolean jump;

        if (components == null || componentName == null) return;

        // Only the first component with the given name is considered
        for (int i = 0; i < components.size(); i++) {

            if (components.get(i).getComponent().optString("name").equalsIgnoreCase(componentName)) {
                jump = false;

                // With an identifier given, the first matching component must have an args object.
                if (uiViewIdentifierForUiControlComponent != null && !components.get(i).getComponent().optJSONObject("args").optString("ui_view_identifier").equalsIgnoreCase(uiViewIdentifierForUiControlComponent)) {
                    jump = true;
                }

                if (!jump) {
                    indexOfComponent = i;
                }
                break;
            }
        }

        if (indexOfComponent != -1) {
            // Removing and reinserting at 0 keeps all other components in their relative order.
            ComponentSingleton componentFound = components.remove(indexOfComponent);
            components.add(0, componentFound);
        }

    }

    /**
     * Margins are copied from layout_params as plain ints in pixels. Width and height change only
     * for "match_parent"; any other value leaves them as set before.
     */
    private LinearLayout.LayoutParams getParamsForThisFragment(View view) {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();

        if (configuration != null) {
            if (configuration.has("layout_params")) {
                if (configuration.optJSONObject("layout_params").has("margin_left")) {
                    params.leftMargin = configuration.optJSONObject("layout_params").optInt("margin_left");
                }

                if (configuration.optJSONObject("layout_params").has("margin_top")) {
                    params.topMargin = configuration.optJSONObject("layout_params").optInt("margin_top");
                }

                if (configuration.optJSONObject("layout_params").has("margin_right")) {
                    params.rightMargin = configuration.optJSONObject("layout_params").optInt("margin_right");
                }

                if (configuration.optJSONObject("layout_params").has("margin_bottom")) {
                    params.bottomMargin = configuration.optJSONObject("layout_params").optInt("margin_bottom");
                }

                if (configuration.optJSONObject("layout_params").has("width")) {
                    if (configuration.optJSONObject("layout_params").optString("width").equalsIgnoreCase("match_parent")) {
                        params.width = LinearLayout.LayoutParams.MATCH_PARENT;
                    }
                }

                if (configuration.optJSONObject("layout_params").has("height")) {
                    if (configuration.optJSONObject("layout_params").optString("height").equalsIgnoreCase("match_parent")) {
                        params.height = LinearLayout.LayoutParams.MATCH_PARENT;
                    }
                }
            }
        }

        return params;
    }

    /**
     * Reads the left-button action for the activity through NavigationHelper and passes it to the
     * host; this needs componentContainer, which onCreateView sets.
     */
    public void onLeftClick() {

        MIANavBarComponent.NavbarActions action = NavigationHelper.getLeftAction(getActivity());
        componentContainer.onLeftButtonClickListener(action);

    }

    /**
     * Holds one mapped component description with the depth and uid the mapper reported for it.
     */
    class ComponentSingleton {
        private JSONObject component;
        private int depth;
        private String uid;

        public ComponentSingleton(final JSONObject component, final int depth, final String uid) {
            this.component = component;
            this.depth = depth;
            this.uid = uid;
        }

        public JSONObject getComponent() { return component; }
        public int getDepth() { return depth; }
        public String getUid() { return uid; }

        @Override
        public String toString() {
            // The target uid comes from target_uid, or from android_target_uid when target_uid is
            // absent.
            return "Name:    " + getComponent().optString("name") + "    Depth:" + getDepth() + "    uId:" + getUid() + "    targetUid:" + ((getComponent().has("target_uid")) ? getComponent().optString("target_uid") : getComponent().optString("android_target_uid"));
        }

    }

}
