/*
 * Builds a full-screen "no data" panel from the component's JSON args and shows or hides it in
 * response to dispatcher messages. onCreateView stacks a white centered layout holding an optional
 * background image, a large icon-font glyph and a message, applies optional style overrides, and
 * returns the container hidden. onMessageRecived makes it visible for "errorCodeReceived",
 * "nodata" or a "dataChanged" payload without data rows, and hides it for "data" or rows present.
 * Tapping the glyph or message dispatches an unlock and a data request. onComponentsReady then
 * sets the top padding from what other components report.
 */
package com.zentetix.framework.components;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zentetix.framework.R;
import com.zentetix.framework.components.models.MessageModel;
import com.zentetix.framework.core.BitmapLoader;
import com.zentetix.framework.core.ColorParser;
import com.zentetix.framework.core.FontManager;
import com.zentetix.framework.core.IPConstants;
import com.zentetix.framework.logger.Channel;
import com.zentetix.framework.logger.Logger;
import com.zentetix.framework.utils.canttouchthis.CantTouchThisLinearLayout;
import com.zentetix.framework.utils.canttouchthis.CantTouchThisListener;

import org.json.JSONException;
import org.json.JSONObject;

public class MIANoDataViewComponent extends MIABaseComponent {

	/**
	 * Root view returned by onCreateView; every visibility change and the top padding act on this
	 * view.
	 */
	private LinearLayout container;
	/**
	 * Filled from args.datasource_uid after the view is built; optString yields an empty string
	 * when the key is absent.
	 */
	private String datasource_uid = null;

	@Override
	public boolean hasUI() {
		return true;
	}

	@SuppressWarnings("deprecation")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup vcontainer, Bundle savedInstanceState) {

		// Any exception during the build is printed and ends it, so the container keeps only the
		// children added so far.
		try {
			container = new LinearLayout(getActivity());
			container.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			container.setOrientation(LinearLayout.VERTICAL);

			CantTouchThisLinearLayout ctt = new CantTouchThisLinearLayout(getActivity());
			ctt.setOrientation(LinearLayout.VERTICAL);
			ctt.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			ctt.setBackgroundColor(Color.TRANSPARENT);
			// The listener only writes a debug log line.
			ctt.setOnTouchThisListener(new CantTouchThisListener() {
				@Override
				public void onTouchThis() {
					Logger.onChannel(Channel.DEBUG, "# touched this layout! you can't touch!");
				}
			});
			container.addView(ctt);

			RelativeLayout mainLayout = new RelativeLayout(getActivity());
			LinearLayout.LayoutParams mainLayoutParams = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			mainLayout.setLayoutParams(mainLayoutParams);
			mainLayout.setGravity(Gravity.CENTER);
			mainLayout.setBackgroundColor(Color.WHITE);
			ctt.addView(mainLayout, mainLayoutParams);

			ImageView bgImage = new ImageView(getActivity());
			RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			bgImage.setId(R.id.mia_no_data_director_bg_image);
			bgImage.setScaleType(ScaleType.CENTER_CROP);
			// Stays empty when the component has no "args"; optString also gives an empty string
			// for a missing bg_image.
			String image_value = "";
			if (getComponent().has("args")) {
				image_value = getComponent().optJSONObject("args").optString("bg_image");
			}
			bgImage.setTag(image_value);

			try {
				
				// The BitmapLoader result comes first; an exception outside the inner fallback
				// hides the image view entirely.
				Drawable image = BitmapLoader.getImage(IPConstants.getKeySafely(image_value), getActivity());
				if (image == null) {
					// fall back to a drawable resource with the same name
					try {
						int id = getContext().getApplicationContext().getResources().getIdentifier(image_value, "drawable",
								getContext().getPackageName());
						image = getContext().getResources().getDrawable(id);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				// If neither source gives a drawable, the view stays visible and shows only its
				// background color.
				if (image != null) {
					bgImage.setImageDrawable(image);
				}
			} catch (Exception e) {
				e.printStackTrace();
				bgImage.setVisibility(View.GONE);
			}
			
			mainLayout.addView(bgImage, imageParams);
			// Centered vertical group holding the glyph and the message; it is also the click
			// target.
			LinearLayout listOfItems = new LinearLayout(getContext());
			listOfItems.setOrientation(LinearLayout.VERTICAL);
			listOfItems.setGravity(Gravity.CENTER);
			int wrap = LayoutParams.WRAP_CONTENT;
			RelativeLayout.LayoutParams listParams = new RelativeLayout.LayoutParams(wrap,
					wrap);
			listParams.addRule(RelativeLayout.CENTER_IN_PARENT, 1);
			mainLayout.addView(listOfItems, listParams);
			
			TextView noDataGlyph = new TextView(getActivity());
			noDataGlyph.setTextSize(TypedValue.COMPLEX_UNIT_SP, 200f);
			noDataGlyph.setTextColor(Color.LTGRAY);
			noDataGlyph.setId(R.id.mia_no_data_director_no_data_glyph);
			// The glyph is text from args.no_data_glyph drawn in the FontAwesome typeface at 200
			// sp.
			noDataGlyph.setTypeface(FontManager.getInstance(getContext()).getFont("FontAwesome"));
			noDataGlyph.setTag("no_data_glyph");
			// From here on args must exist: without it optJSONObject returns null and the outer
			// catch ends the build.
			noDataGlyph.setText(getComponent().optJSONObject("args").optString("no_data_glyph"));
			noDataGlyph.setGravity(Gravity.CENTER);
			// 24 dp on each side: a density of 2.75 gives 66 px.
			noDataGlyph.setPadding((int) (24 * getResources().getDisplayMetrics().density), (int) (24 * getResources().getDisplayMetrics().density), (int) (24 * getResources().getDisplayMetrics().density), (int) (24 * getResources().getDisplayMetrics().density));
			LinearLayout.LayoutParams glyphParams = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			listOfItems.addView(noDataGlyph, glyphParams);
			
			// An empty glyph is set to GONE so it takes no space above the message.
			if (noDataGlyph.getText().toString().length() == 0) {
				noDataGlyph.setVisibility(View.GONE);
			}

			TextView noDataMessage = new TextView(getActivity());
			noDataMessage.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20f);
			noDataMessage.setTextColor(Color.LTGRAY);
			noDataMessage.setGravity(Gravity.CENTER);
			noDataMessage.setId(R.id.mia_no_data_director_no_data_message);
			noDataMessage.setTag("no_data_message");
			// Density is truncated before multiplying here, so a density of 2.75 gives 24 * 2 = 48
			// px per side.
			noDataMessage.setPadding(24 * (int) getResources().getDisplayMetrics().density, 0, 24 * (int) getResources().getDisplayMetrics().density, 0);
			String noDataMsg = null;

			// args.no_data_message is first treated as a string resource name; an unknown name
			// makes getIdentifier return 0 and getString throw, leaving noDataMsg null.
			try {
				noDataMsg = getActivity().getResources().getString(
						getContext().getApplicationContext().getResources().getIdentifier(getComponent()
						.optJSONObject("args").optString("no_data_message"),
						"string", getActivity().getPackageName()));
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (noDataMsg == null) {
				// retry with the underscores stripped from the resource name
				try {
					noDataMsg = getActivity().getResources().getString(
							getContext().getApplicationContext().getResources().getIdentifier(getComponent()
									.optJSONObject("args").optString("no_data_message").replace("_", ""),
									"string", getActivity().getPackageName()));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// If both resource lookups failed, the raw args value is shown as literal text.
			try {
				if (noDataMsg == null) {
					throw new Exception();
				}

				noDataMessage.setText(noDataMsg);
			} catch (Exception e) {
				e.printStackTrace();
				noDataMessage.setText(getComponent().optJSONObject("args")
						.optString("no_data_message"));
			}

			listOfItems.addView(noDataMessage, new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			// Sends the unlock message to "loading_view" first, then a "dataRequested"
			// MessageModel to the component id from onTargetUidRequested().
			listOfItems.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					JSONObject unlock = new JSONObject();
					try {
						unlock.put("unlock", "unlock");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					getDispatcher().dispatchMessageByComponentName("loading_view", unlock);
					MessageModel message = new MessageModel(null, "FALSE", "dataRequested");
					getDispatcher().dispatchMessageByComponentId(onTargetUidRequested(), message);
				}
			});
			
			/**
			 * Apply style properties from component json args.
			 */
			JSONObject style = getComponent().optJSONObject("args").optJSONObject("style");
			
			// Each style property has its own try, so a missing style object or a bad value keeps
			// only that property's default while the others still apply.
			try {
				noDataMessage.setTextColor(ColorParser.parseColor(style.optString("message_color")));
			} catch (Exception e) {
				e.printStackTrace();
			}

			try {
				noDataGlyph.setTextColor(ColorParser.parseColor(style.optString("glyph_color")));
			} catch (Exception e) {
				e.printStackTrace();
			}

			try {
				// A missing message_lines gives an empty string, which Integer.valueOf rejects, so
				// the line limit stays unset.
				noDataMessage.setMaxLines(Integer.valueOf(style.optString("message_lines")));
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			try {
				bgImage.setBackgroundColor(ColorParser.parseColor(style.optString("image_bg_color")));
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			try {
				// For example "16" replaces the default 20 sp with 16 sp.
				noDataMessage.setTextSize(TypedValue.COMPLEX_UNIT_SP, Float.valueOf(style.optString("message_font_size")).floatValue());
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			datasource_uid = getComponent().optJSONObject("args").optString("datasource_uid");
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// The panel starts hidden; only incoming messages make it visible.
		container.setVisibility(View.GONE);
		if (container == null) {
			return new View(getActivity());
		}

		return container;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Reports readiness once the view hierarchy exists.
		componentIsReady();
	}

	@Override
	public Object onMessageRecived(String componentId, String componentName,
			Object message) {
		// A message that is not a MessageModel is replaced by an empty MessageModel before its
		// trigger event is read.
		MessageModel msg = new MessageModel();
		if (message instanceof MessageModel) {
			msg = (MessageModel) message;
		}

		String trigger_event = msg.getTrigger_event();
		
		if (trigger_event.equalsIgnoreCase("errorCodeReceived")) {
			// Views may only be changed on the UI thread, so each visibility change is posted
			// there.
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					container.setVisibility(View.VISIBLE);
				}
			});
		} else if (trigger_event.equalsIgnoreCase("nodata")) {
			Logger.onChannel(Channel.DEBUG, "# setting visibility of nodatadirector to VISIBLE");
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					container.setVisibility(View.VISIBLE);
				}
			});
		} else if (trigger_event.equalsIgnoreCase("data")) {
			Logger.onChannel(Channel.DEBUG, "# setting visibility of nodatadirector to GONE");
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					container.setVisibility(View.GONE);
				}
			});
		} else if (trigger_event.equalsIgnoreCase("dataChanged")) {
			// The payload is cast to JSONObject, and the extra info is read through toString().
			JSONObject dataModel = (JSONObject) msg.getMessage();
			final boolean isNextPage = 
					Boolean.valueOf(msg.getExtra_info().toString());
			
			// Visible when the model is null or "data" is missing, not an array, or empty:
			// {"data":[]} shows the panel, {"data":[{}]} hides it.
			final boolean visible = dataModel == null 
					|| dataModel.optJSONArray(
							"data") == null 
					|| dataModel.optJSONArray(
							"data").length() == 0;
			
			// No update is posted while the activity is finishing.
			if (!getActivity().isFinishing()) {
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						container.setVisibility(
								visible 
								? View.VISIBLE
								: View.GONE);
					}
				});
			}
		}

		return null;
	}

	@Override
	public void onComponentsReady() {
		Logger.onChannel(Channel.DEBUG, "# MIANoDataViewComponent.onComponentsReady() !!!");
		
		int margin = 0;
		// Any failure leaves the padding at 0.
		try {
			margin = getTopMargin();
		} catch (Exception e) {}
		
		container.setPadding(0, margin, 0, 0);
	}


	/**
	 * Asks "mia.uicontrol" whether a search control exists and "segmented_pager_navigator" whether
	 * a pager indicator exists, using the dispatcher's return values. A null or non-Boolean reply
	 * fails the cast and counts as false.
	 */
	private int getTopMargin() {
		int margin = 0;

		boolean allowsSearch = false;
		try {
			MessageModel searchExistsRequest = new MessageModel();
			searchExistsRequest.setTrigger_event("searchExists");
			allowsSearch = (Boolean) getDispatcher().dispatchMessageByComponentName("mia.uicontrol", searchExistsRequest);
		} catch (Exception e) {}

		boolean allowsPager = false;
		try {
			MessageModel pagerIndicator = new MessageModel();
			pagerIndicator.setTrigger_event("pagerIndicatorExists");
			allowsPager = (Boolean) getDispatcher().dispatchMessageByComponentName("segmented_pager_navigator", pagerIndicator);
		} catch (Exception e) {}
		
		// 56 dp in pixels: a density of 3 gives 168 px, so both flags set gives a margin of 336
		// px.
		int dp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 56, getActivity().getResources().getDisplayMetrics());
		if (allowsSearch) {
			margin += dp;
		}

		if (allowsPager) {
			margin += dp;
		}
		
		return margin;
	}
}
