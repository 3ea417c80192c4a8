package com.zentetix.framework.social;

import android.app.Activity;
import android.content.Intent;

import java.util.HashMap;

/**
 * The system share sheet for a piece of content: the contents' "Url" is shared as text.
 */
public class SharePanel {

	private Activity activity;
	private HashMap<String, Object> contents = new HashMap<String, Object>();

	public SharePanel(Activity activity) {
		this.activity = activity;
	}

	public void updateContents(HashMap<String, Object> contents) {
		this.contents = contents;
	}

	public void open() {
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		send.putExtra(Intent.EXTRA_TEXT, String.valueOf(contents.get("Url")));
		activity.startActivity(Intent.createChooser(send, null));
	}
}
