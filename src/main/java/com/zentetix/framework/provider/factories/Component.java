/*
 * Maps the type names used in screen configurations to component classes and builds components
 * from them. The constructor fills the table through register, which lowercases each name, and
 * lookups lowercase too, so "List_View" and "list_view" find the same class. getComponent calls
 * getComponentClass and then the class's no-argument constructor, making a fresh component on each
 * call.
 */
package com.zentetix.framework.provider.factories;

import com.zentetix.framework.components.*;

import java.util.HashMap;

/**
 * The registry of components: the name a configuration gives a component, and its class.
 * Names are matched ignoring case.
 */
public class Component {

	/**
	 * Keys are stored lowercased; each value is a class rather than an instance, so every lookup
	 * can build a new component.
	 */
	private final HashMap<String, Class<? extends MIABaseComponent>> components = new HashMap<>();

	/**
	 * Runs for every new Component, but Factory.of keeps only one per registry class, so through
	 * it the table is built once.
	 */
	public Component() {
		// Names come in two styles, dotted "mia." names and plain ones such as "list_view"; both
		// are stored and looked up the same way.
		register("mia.context", MIAContextComponent.class);
		register("mia.value", MIAValue.class);
		register("mia.list", MIAList.class);
		register("mia.if", MIAIf.class);
		register("mia.mux", MIAMux.class);
		register("mia.demux", MIADemux.class);
		register("mia.data_source.filter", MIADataSourceFilter.class);
		register("mia.category_filter_adapter", MIACategoryFilter.class);
		register("mia.category_cursor_component", MIACategoryCursorComponent.class);
		register("mia.container_events", MIAContainerEvents.class);
		register("mia.container_loader", MIAContainerLoader.class);
		register("mia.controller_host", MIAControllerHost.class);
		register("mia.uicontrol", MIAUIControlComponent.class);
		register("mia.no_data_director", MIANoDataViewComponent.class);
		register("mia.accept_rules_component", MIAAcceptRulesComponent.class);
		register("mia.code_component", MIACodeComponent.class);
		register("mia.data_sender_tmpl1", MIADataSenderTmpl1.class);
		register("mia.http_request", MIAHttpRequest.class);
		register("mia.icon_text_component", MIAIconTextComponent.class);
		register("mia.image_loader_component", MIAImageLoaderComponent.class);
		register("mia.image_view_component", MIAImageViewComponent.class);
		register("mia.location_services", MIALocationServices.class);
		register("mia.loyalty_data_component", MIALoyaltyDataComponent.class);
		register("mia.loyalty_detail_product_component", MIALoyaltyDetailProductComponent.class);
		register("mia.map_annotations_manager", MIAMapAnnotationsManager.class);
		register("mia.offline_cache_component", MIAOfflineCacheComponent.class);
		register("mia.segue_router_component", MIASegueRouterComponent.class);
		register("mia.simple_image_component", MIASimpleImageComponent.class);
		register("mia.simple_map_component", MIASimpleMapComponent.class);
		register("mia.simple_text_component", MIASimpleTextComponent.class);
		register("mia.summary_component", MIASummaryComponent.class);
		register("mia.ui_label_component", MIAUILabelComponent.class);
		register("mia.url_scheme", MIAUrlScheme.class);
		register("mia.view_model_component", MIAViewModelComponent.class);
		register("mia.web_view_component", MIAWebViewComponent.class);
		register("list_view", MIARecyclerViewComponent.class);
		register("list_header", MIARecyclerViewHeaderComponent.class);
		register("list_continuous_load", MIALoadMoreComponent.class);
		register("list_pull_refresh", MIAPullToRefreshComponent.class);
		register("data_source", MIADataSourceComponent.class);
		register("loading_view", MIALoadingDialogComponent.class);
		register("error_view", MIAErrorViewComponent.class);
		register("search", MIASearchComponent.class);
		register("detail_segue", MIADetailSegueComponent.class);
		register("dismiss_segue", MIADismissSegue.class);
		register("segue_to_instance", MIASegueToInstanceComponent.class);
		register("component_container_builder", MIAContainerBuilderComponent.class);
		register("confirm_button", MIAConfirmButtonComponent.class);
		register("form_component", MIAFormComponent.class);
		register("std_navbar_styler", MIANavBarComponent.class);
		register("map_view", MIALocationComponent.class);
		register("controller_pager_component", MIAPagerComponent.class);
		register("segmented_pager_navigator", MIAPagerIndicatorComponent.class);
	}

	private void register(String name, Class<? extends MIABaseComponent> componentClass) {
		// A later register of the same name, in any case, replaces the earlier class, since
		// HashMap.put overwrites.
		components.put(name.toLowerCase(), componentClass);
	}

	/**
	 * The class registered under name, or null.
	 */
	public Class<? extends MIABaseComponent> getComponentClass(String name) {
		// A null name gives null instead of throwing; an unregistered name such as "mia.unknown"
		// also gives null.
		return (name == null) ? null : components.get(name.toLowerCase());
	}

	/**
	 * A new component of the class registered under name.
	 */
	public MIABaseComponent getComponent(String name) throws Exception {
		// When getComponentClass returns null this line throws NullPointerException; a class
		// without an accessible no-argument constructor throws from newInstance.
		return getComponentClass(name).newInstance();
	}
}
