package com.zentetix.framework.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zentetix.framework.R;
import com.zentetix.framework.components.models.MessageModel;
import com.zentetix.framework.core.BitmapLoader;
import com.zentetix.framework.core.HttpBackgroundThread;
import com.zentetix.framework.core.ResponseObject;
import com.zentetix.framework.utils.ComponentUtils;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Binds the rows of a model {"data": [row, ...]} into views, for lists (one row per position) and
 * for the components that show one record (row 0).
 *
 * Bindings are an array of {"template": layout name, "fields": {view: row key}}. A row takes the
 * binding whose template its own "template" value names, else the first one. The template is the
 * row's layout (its id is the view type) and the id of its transformer (OptimusPrime); without one
 * it is "miabasictableviewcell". Each field puts the row's value into the view whose tag, else id
 * name, is the field's name: a text view shows it as text, an image view loads it (an app image as
 * BitmapLoader finds it, or an http(s) address). Without "fields" every row key goes to the view
 * of that name.
 *
 * After binding, the style rules are applied to the row view, keyed by view tag ("#" is the row
 * itself): first the component's rules, then the rules of the "styles" items whose id is the
 * component's uid, last the extra rules given to this provider.
 *
 * Item ids are transformStringId of the row's "uniqueid". Rows carrying the list header's or the
 * load-more footer's uniqueid are handed to those components' providers once the list has them.
 * Those providers are accessories: they hold the one row they show, whatever position the list
 * asks for.
 *
 * A list component with a child named "mia.view_model_component" has its row views created and
 * bound by that view model component too.
 */
public class MIADataProvider {

	private static final String DEFAULT_TEMPLATE = "miabasictableviewcell";
	private static final String VIEW_MODEL = "mia.view_model_component";

	private Context context;
	private JSONObject model;
	private JSONArray bindings;
	private JSONObject component;
	private JSONObject extraRules;
	private JSONObject rules;
	private JSONArray styles;
	private boolean accessory;

	private MIADataProvider listHeaderDataProvider;
	private MIADataProvider loadMoreDataProvider;

	public MIADataProvider(Context context, JSONObject model, JSONArray bindings, JSONObject component,
			JSONObject extraRules, JSONObject rules, JSONArray styles, boolean accessory) {
		this.context = context;
		this.model = model;
		this.bindings = bindings;
		this.component = component;
		this.extraRules = extraRules;
		this.rules = rules;
		this.styles = styles;
		this.accessory = accessory;
	}

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public JSONObject getModel() {
		return model;
	}

	public void setModel(JSONObject model) {
		this.model = model;
	}

	public void setBindings(JSONArray bindings) {
		this.bindings = bindings;
	}

	public void setComponent(JSONObject component) {
		this.component = component;
	}

	public void setStyles(JSONArray styles) {
		this.styles = styles;
	}

	public void setListHeaderDataProvider(MIADataProvider listHeaderDataProvider) {
		this.listHeaderDataProvider = listHeaderDataProvider;
	}

	public void setLoadMoreDataProvider(MIADataProvider loadMoreDataProvider) {
		this.loadMoreDataProvider = loadMoreDataProvider;
	}

	/**
	 * The same text always gives the same id (64-bit FNV-1a).
	 */
	public long transformStringId(String id) {
		long hash = 0xcbf29ce484222325L;
		if (id != null) {
			for (int i = 0; i < id.length(); i++) {
				hash ^= id.charAt(i);
				hash *= 0x100000001b3L;
			}
		}
		return hash;
	}

	/**
	 * The row at position, or an empty object when there is none.
	 */
	public JSONObject getDataByPosition(int position) {
		JSONArray data = model == null ? null : model.optJSONArray("data");
		JSONObject row = data == null ? null : data.optJSONObject(accessory ? 0 : position);
		return row == null ? new JSONObject() : row;
	}

	public long getItemId(int position) {
		String uniqueid = getDataByPosition(position).optString("uniqueid");
		// rows without a uniqueid keep their place as their identity
		return transformStringId(uniqueid.length() > 0 ? uniqueid : "position:" + position);
	}

	public String getItemViewTemplate(int position) {
		MIADataProvider provider = getProviderFor(position);
		if (provider != this) {
			return provider.getItemViewTemplate(position);
		}
		String template = getBinding(getDataByPosition(position)).optString("template");
		return template.length() > 0 ? template : DEFAULT_TEMPLATE;
	}

	/**
	 * The id of the template's layout, 0 when there is no such layout.
	 */
	public int getItemViewType(int position) {
		return context.getResources().getIdentifier(getItemViewTemplate(position), "layout", context.getPackageName());
	}

	/**
	 * Binds the row into the view on the main thread: at once when called there, else posted.
	 */
	public void bindViewHolder(final View view, final int position) {
		if (view == null) {
			return;
		}
		final MIADataProvider provider = getProviderFor(position);
		if (Looper.myLooper() == Looper.getMainLooper()) {
			provider.bind(view, provider.getDataByPosition(position));
		} else {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					provider.bind(view, provider.getDataByPosition(position));
				}
			});
		}
	}

	/**
	 * Asks the view model component for the row view: null when the list has none or it gives no
	 * view.
	 */
	public View createViewModel(View view, MIADispatcher dispatcher) {
		Object result = sendToViewModel("onCreateViewModel", view, null, dispatcher);
		return result instanceof View ? (View) result : null;
	}

	public void bindViewModel(int position, View view, MIADispatcher dispatcher) {
		MIADataProvider provider = getProviderFor(position);
		if (provider == this) {
			sendToViewModel("onBindViewModel", view, getDataByPosition(position), dispatcher);
		}
	}

	private Object sendToViewModel(String trigger_event, View view, JSONObject row, MIADispatcher dispatcher) {
		JSONObject viewModel = ComponentUtils.getChildComponentByName(component, VIEW_MODEL);
		if (viewModel == null) {
			return null;
		}
		JSONObject info = new JSONObject();
		try {
			info.put("styles", styles != null ? styles : new JSONArray());
			info.put("bindings", bindings != null ? bindings : new JSONArray());
			info.put("component", component);
			if (row != null) {
				info.put("data", row);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return dispatcher.dispatchMessageByComponentId(viewModel.optString("uid"), new MessageModel(view, info, trigger_event));
	}

	private MIADataProvider getProviderFor(int position) {
		String uniqueid = getDataByPosition(position).optString("uniqueid");
		if (listHeaderDataProvider != null && uniqueid.equals(MIARecyclerViewHeaderComponent.unique_id)) {
			return listHeaderDataProvider;
		}
		if (loadMoreDataProvider != null && uniqueid.equals(MIALoadMoreComponent.unique_id)) {
			return loadMoreDataProvider;
		}
		return this;
	}

	private JSONObject getBinding(JSONObject row) {
		JSONObject first = null;
		if (bindings != null) {
			for (int i = 0; i < bindings.length(); i++) {
				JSONObject binding = bindings.optJSONObject(i);
				if (binding == null) {
					continue;
				}
				if (first == null) {
					first = binding;
				}
				if (row.has("template") && binding.optString("template").equalsIgnoreCase(row.optString("template"))) {
					return binding;
				}
			}
		}
		return first != null ? first : new JSONObject();
	}

	private void bind(View view, JSONObject row) {
		JSONObject fields = getBinding(row).optJSONObject("fields");
		Iterator<String> names = fields != null ? fields.keys() : row.keys();
		while (names.hasNext()) {
			String name = names.next();
			Object value = row.opt(fields != null ? fields.optString(name) : name);
			setValue(findView(view, name), value);
		}

		styleRow(view, rules);
		try {
			for (int i = 0; i < styles.length(); i++) {
				JSONArray items = styles.optJSONObject(i).optJSONArray("items");
				for (int j = 0; j < items.length(); j++) {
					if (items.optJSONObject(j).optString("id").equalsIgnoreCase(component.optString("uid"))) {
						styleRow(view, items.optJSONObject(j).optJSONObject("rules"));
					}
				}
			}
		} catch (Exception e) {
			// no styles, or not of that shape: nothing more to apply
		}
		styleRow(view, extraRules);
	}

	private View findView(View view, String name) {
		if (name.equals(view.getTag())) {
			return view;
		}
		View found = view.findViewWithTag(name);
		if (found == null) {
			int id = context.getResources().getIdentifier(name, "id", context.getPackageName());
			if (id != 0) {
				found = view.findViewById(id);
			}
		}
		return found;
	}

	private void setValue(View target, Object value) {
		String text = (value == null || value == JSONObject.NULL) ? "" : value.toString();
		if (target instanceof TextView) {
			((TextView) target).setText(text);
		} else if (target instanceof ImageView) {
			ImageView image = (ImageView) target;
			image.setTag(R.id.mia_bound_image, text);
			if (text.startsWith("http://") || text.startsWith("https://")) {
				image.setImageDrawable(null);
				download(image, text);
			} else {
				image.setImageDrawable(BitmapLoader.getImage(text, context));
			}
		}
	}

	/**
	 * Loads the address as an image off the main thread. A recycled view that was bound to another
	 * image in the meantime is left alone.
	 */
	private void download(final ImageView image, final String address) {
		HttpBackgroundThread thread = new HttpBackgroundThread(null, address, new HttpBackgroundThread.OnDownloadListener() {
			@Override
			public void onJSONDownloadListener(ResponseObject responseObject, Class<?> cls, String url, String tag) {
			}

			@Override
			public void onImageDownloadComplete(ResponseObject responseObject, int array_size, int actual_pos, Class<?> cls, String url, String tag) {
				Bitmap bitmap = BitmapFactory.decodeStream(responseObject.getInputStream());
				if (bitmap != null && address.equals(image.getTag(R.id.mia_bound_image))) {
					image.setImageBitmap(bitmap);
				}
			}

			@Override
			public void onError(ResponseObject responseObject, Class<?> cls, String url) {
			}
		});
		thread.setResp_type(22);
		thread.setShowDialog(false);
		thread.start();
	}

	private void styleRow(View view, JSONObject rowRules) {
		if (rowRules == null) {
			return;
		}
		Iterator<String> keys = rowRules.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			View target = key.equalsIgnoreCase("#") ? view : view.findViewWithTag(key);
			MIAStyler.bindStyle(context, target, rowRules.optJSONObject(key));
		}
	}
}
