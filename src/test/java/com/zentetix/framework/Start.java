/*
 * A single test drives the whole run in a fixed order. It loads any settings before the activity
 * exists, so the activity is created on them, then builds the activity and waits on the screen
 * helpers. It then re-lays the decor view at its own size, prints the content tree one line per
 * view, and draws the decor view into a bitmap saved as PNG.
 */
package com.zentetix.framework;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zentetix.framework.core.ComponentContainer;
import com.zentetix.framework.core.SettingsManager;

import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as its launcher does, on the shipped settings or on the settings file given as
 * -Dsettings=PATH, prints what the shown screen holds and writes a PNG of it (-Dpng=PATH,
 * target/screen.png by default). Run: mvn -q test -Dtest=Start [-Dsettings=PATH]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp")
public class Start {

	@Test
	public void start() throws Exception {
		String settings = System.getProperty("settings", "");
		// An empty property, the default, keeps the shipped settings; a given path must hold a
		// UTF-8 JSON object, or reading or parsing throws and the test fails.
		if (settings.length() > 0) {
			SettingsManager.getInstance().load(new JSONObject(new String(Files.readAllBytes(Paths.get(settings)), StandardCharsets.UTF_8)));
		}
		ComponentContainer activity = Robolectric.buildActivity(ComponentContainer.class).setup().get();
		Screens.idle();

		View root = activity.getWindow().getDecorView();
		// Measuring and laying out again at the window's current size, with EXACTLY specs, makes
		// the positions printed and drawn below reflect the finished screen rather than any layout
		// still pending.
		root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
		root.layout(0, 0, root.getWidth(), root.getHeight());
		System.out.println("Screen " + Screens.container(activity).getInstance_id() + " (" + root.getWidth() + "x" + root.getHeight() + ")");
		// Printing starts at the content view, not the decor view, so the window's own frame views
		// stay out of the listing.
		print(activity.findViewById(android.R.id.content), "  ");

		// ARGB_8888 keeps full colour with alpha; a window of zero width or height makes
		// createBitmap throw, so the screen must have been laid out first.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		String png = System.getProperty("png", "target/screen.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			// PNG is lossless, so the quality argument of 100 has no effect on the output.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("PNG written to " + png);
	}

	/**
	 * Prints the tree depth-first with two more spaces of indent per level, one line per view,
	 * e.g. "    TextView id=12 text="Hi" [0,48 200x40]", followed by any children of a ViewGroup.
	 */
	private static void print(View view, String indent) {
		StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName());
		if (view.getId() != View.NO_ID) line.append(" id=").append(view.getId());
		if (view.getTag() != null) line.append(" tag=").append(view.getTag());
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) line.append(" text=\"").append(((TextView) view).getText()).append('"');
		// Any visibility other than VISIBLE is either GONE or INVISIBLE, so the two-way choice
		// covers every case.
		if (view.getVisibility() != View.VISIBLE) line.append(view.getVisibility() == View.GONE ? " GONE" : " INVISIBLE");
		line.append(" [").append(view.getLeft()).append(',').append(view.getTop()).append(' ').append(view.getWidth()).append('x').append(view.getHeight()).append(']');
		System.out.println(line);
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent + "  ");
			}
		}
	}
}
