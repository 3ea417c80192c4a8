package com.zentetix.framework.components;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zentetix.framework.components.models.MessageModel;
import com.zentetix.framework.core.NavigationFactory;
import com.zentetix.framework.utils.ConfigurationUtils;
import com.zentetix.framework.utils.Utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * controller_pager_component: shows the controllers of args.controllers ([{"instance_id": ...,
 * "title": ...}]) page by page, each a child MIABaseComponentContainer that knows its page index.
 * The segmented_pager_navigator shows the titles and picks pages ("getPageTitles",
 * "setCurrentPage"); the pager tells it the page shown ("pageSelected"). A page's list reports
 * "pageLoaded" with its index once its data came; the pager then keeps index + 1 pages built on
 * each side of the shown one, so the next page loads and loaded pages are not rebuilt.
 */
public class MIAPagerComponent extends MIABaseComponent {

    private ViewPager viewPager;
    private JSONArray controllers = new JSONArray();

    @Override
    public boolean hasUI() {
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        if (getComponent().optJSONObject("args") != null && getComponent().optJSONObject("args").optJSONArray("controllers") != null) {
            controllers = getComponent().optJSONObject("args").optJSONArray("controllers");
        }

        viewPager = new ViewPager(getContext());
        viewPager.setId(Utils.generateViewId());
        viewPager.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // A page's components talk on the page's own dispatcher, so the pager joins it as soon as
        // the page has registered them and before any of them is ready.
        getChildFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentViewCreated(FragmentManager fm, Fragment f, View v, Bundle savedInstanceState) {
                if (f instanceof MIABaseComponentContainer) {
                    MIADispatcher pageDispatcher = ((MIABaseComponentContainer) f).getDispatcher();
                    pageDispatcher.registerComponent(getComponent().optString("uid"), getComponent().optString("name"), onTargetUidRequested(), MIAPagerComponent.this);
                    pageDispatcher.onComponentReady(getComponent().optString("uid"));
                }
            }
        }, false);

        viewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                String instance_id = controllers.optJSONObject(position).optString("instance_id");
                Intent intent = NavigationFactory.getInstance().getIntentByInstance(getContext(), instance_id);

                MIABaseComponentContainer page = MIABaseComponentContainer.newInstance();
                page.childOf(getMiaBaseComponentContainer());
                page.setConfiguration(intent == null ? null : ConfigurationUtils.getConfiguration(intent, getContext()));
                page.setInstance_id(instance_id);
                page.setIndexForPager(position);
                return page;
            }

            @Override
            public int getCount() {
                return controllers.length();
            }
        });

        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                getDispatcher().dispatchMessageByComponentName("segmented_pager_navigator", new MessageModel(null, position, "pageSelected"));
            }
        });

        styleComponent(viewPager);

        return viewPager;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        componentIsReady();
    }

    @Override
    public void onComponentsReady() {
        // The indicator lies over the top of the wrapper, 56dp down and 56dp high, so the pages
        // start below it.
        Object indicatorExists = getDispatcher().dispatchMessageByComponentName("segmented_pager_navigator", new MessageModel(null, null, "pagerIndicatorExists"));
        int top = Boolean.TRUE.equals(indicatorExists) ? (int) (2 * 56 * getContext().getResources().getDisplayMetrics().density) : 0;
        viewPager.setPadding(viewPager.getPaddingLeft(), top, viewPager.getPaddingRight(), viewPager.getPaddingBottom());
    }

    @Override
    public Object onMessageRecived(String componentId, String componentName, Object message) {
        MessageModel request = new MessageModel();
        if (message instanceof MessageModel) {
            request = (MessageModel) message;
        }
        String trigger_event = request.getTrigger_event();

        if ("getPageTitles".equalsIgnoreCase(trigger_event)) {
            ArrayList<String> titles = new ArrayList<String>();
            for (int i = 0; i < controllers.length(); i++) {
                JSONObject controller = controllers.optJSONObject(i);
                titles.add(controller.optString("title", controller.optString("instance_id")));
            }
            return titles;
        } else if ("setCurrentPage".equalsIgnoreCase(trigger_event) && request.getExtra_info() instanceof Integer) {
            viewPager.setCurrentItem((Integer) request.getExtra_info());
        } else if ("pageLoaded".equalsIgnoreCase(trigger_event) && request.getExtra_info() instanceof Integer) {
            final int index = (Integer) request.getExtra_info();
            // Posted: the report can come while fragment transactions are running, and a new
            // limit builds pages at once. A list outside the pager reports -1 and changes nothing.
            viewPager.post(new Runnable() {
                @Override
                public void run() {
                    if (index + 1 > viewPager.getOffscreenPageLimit()) {
                        viewPager.setOffscreenPageLimit(index + 1);
                    }
                }
            });
        }
        return null;
    }
}
