/*
 * Checks how style rules from a screen's JSON reach component views, how text components resolve
 * bracketed keys, and the parsers behind colours, fonts and images. Each style item's id names a
 * component uid or the container. A rule key is '#' for the component's own view, or a tag inside
 * it such as buttonLabel. Colours are hex with an optional alpha byte written last, and sizes are
 * scaled by display density. The static IPConstants.app_settings map is shared by every screen, so
 * it is cleared after each test.
 */
package com.zentetix.framework.components;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zentetix.framework.Screens;
import com.zentetix.framework.core.BitmapLoader;
import com.zentetix.framework.core.ColorParser;
import com.zentetix.framework.core.ComponentContainer;
import com.zentetix.framework.core.FontManager;
import com.zentetix.framework.core.IPConstants;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Style rules on screens, and what the display components show from their args and targets.
 */
@RunWith(RobolectricTestRunner.class)
public class StylingTest {

	@After
	public void clearSettings() {
		// Entries put by one test would otherwise be seen by later tests in the same process.
		IPConstants.app_settings.clear();
	}

	private static View view(ComponentContainer screen, String uid) {
		return Screens.component(screen, uid).getView();
	}

	@Test
	public void styleRulesColourSizeAndPadTheScreen() {
		// The txt rules set a red fill at alpha 0x80, a border, green text, size 20, left padding
		// 10, right alignment and a font. The ok rules add a pressed colour and style the button's
		// label by its tag.
		ComponentContainer screen = Screens.open("{\"components\":["
				+ "{\"name\":\"mia.simple_text_component\",\"uid\":\"txt\",\"args\":{\"text\":\"Hello\"}},"
				+ "{\"name\":\"confirm_button\",\"uid\":\"ok\",\"args\":{\"title_button\":\"Go\"}}],"
				+ "\"styles\":[{\"name\":\"containerStyle\",\"items\":[{\"id\":\"container\",\"rules\":{\"#\":{\"background-color\":\"102030\"}}}]},"
				+ "{\"name\":\"screen\",\"items\":["
				+ "{\"id\":\"txt\",\"rules\":{\"#\":{\"background-color\":\"ff000080\",\"border-width\":1,\"border-color\":\"#000000\",\"color\":\"00ff00\","
				+ "\"font-size\":\"20\",\"padding-left\":\"10\",\"text-align\":\"right\",\"font-family\":\"fontawesome\"}}},"
				+ "{\"id\":\"ok\",\"rules\":{\"#\":{\"background-color\":\"ffffff\",\"hover-background-color\":\"cccccc\"},"
				+ "\"buttonLabel\":{\"color\":\"#ffff00\",\"content-vertical-align\":\"bottom\"},\"confirmButton\":{\"background-color\":\"0000ff\"}}}]}]}");
		float density = screen.getResources().getDisplayMetrics().density;

		TextView text = (TextView) view(screen, "txt");
		// "ff000080" is read as RRGGBBAA, giving 0x80FF0000. The fill is a GradientDrawable with
		// the same colour at both ends.
		assertArrayEquals(new int[]{0x80FF0000, 0x80FF0000}, ((GradientDrawable) text.getBackground()).getColors());
		assertEquals(0xFF00FF00, text.getCurrentTextColor());
		// font-size is in scaled pixels, so 20 is multiplied by scaledDensity.
		assertEquals(20 * screen.getResources().getDisplayMetrics().scaledDensity, text.getTextSize(), 0.01);
		// Padding is in dp: 10 times density, truncated to int.
		assertEquals((int) (10 * density), text.getPaddingLeft());
		assertEquals(Gravity.RIGHT, text.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
		// The font-family value is looked up through FontManager as a bundled font file, so the
		// typeface is not the default one.
		assertEquals(FontManager.getInstance(screen).getFont("FontAwesome.ttf"), text.getTypeface());
		assertNotEquals(Typeface.DEFAULT, text.getTypeface());

		// the container's own style colours the wrapper around the components
		View wrapper = (View) text.getParent().getParent().getParent();
		// "102030" has no alpha byte, so full alpha is added: 0xFF102030.
		assertArrayEquals(new int[]{0xFF102030, 0xFF102030}, ((GradientDrawable) wrapper.getBackground()).getColors());

		// the button: a pressed colour gives a state list, label rules reach the label by tag
		View button = view(screen, "ok");
		// hover-background-color turns the button's background into a StateListDrawable.
		assertTrue(button.getBackground() instanceof StateListDrawable);
		TextView label = (TextView) button.findViewWithTag("buttonLabel");
		assertEquals(0xFFFFFF00, label.getCurrentTextColor());
		// content-vertical-align bottom sets the label's vertical gravity.
		assertEquals(Gravity.BOTTOM, label.getGravity() & Gravity.VERTICAL_GRAVITY_MASK);
		assertEquals("Go", label.getText().toString());
	}

	@Test
	public void componentsShowWhatTheirArgsAndTargetsGive() {
		// The bracketed key [greeting] and the image's setting_image resolve against these app
		// settings.
		IPConstants.app_settings.put("greeting", "Hi from settings");
		IPConstants.app_settings.put("logo_image", "map_pin.png");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ComponentContainer.class);
		intent.putExtra("user_name", "Ann");
		// context_args is a JSON object whose keys, such as city, are also resolved in brackets.
		intent.putExtra("context_args", "{\"city\":\"Rome\"}");
		intent.putExtra("controller_args", "{\"components\":["
				+ "{\"name\":\"mia.simple_text_component\",\"uid\":\"plain\",\"args\":{\"text\":\"Plain\"}},"
				+ "{\"name\":\"mia.simple_text_component\",\"uid\":\"app\",\"args\":{\"text\":\"[greeting]\"}},"
				+ "{\"name\":\"mia.simple_text_component\",\"uid\":\"extra\",\"args\":{\"text\":\"[user_name]\"}},"
				+ "{\"name\":\"mia.simple_text_component\",\"uid\":\"row\",\"args\":{\"text\":\"[city]\"}},"
				+ "{\"name\":\"mia.simple_text_component\",\"uid\":\"unknown\",\"args\":{\"text\":\"[nothing]\"}},"
				+ "{\"name\":\"mia.simple_text_component\",\"uid\":\"1.2\",\"args\":{\"text\":\"One\"}},"
				+ "{\"name\":\"mia.simple_text_component\",\"uid\":\"12\",\"args\":{\"text\":\"Twelve\"}},"
				+ "{\"name\":\"mia.context\",\"uid\":\"ctx\",\"args\":{\"context_key\":\"user_name\"}},"
				+ "{\"name\":\"mia.ui_label_component\",\"uid\":\"label\",\"target_uid\":\"ctx\",\"args\":{\"text\":\"app_name\"}},"
				+ "{\"name\":\"mia.ui_label_component\",\"uid\":\"fixed\",\"args\":{\"format\":\"app_name\"}},"
				+ "{\"name\":\"mia.image_view_component\",\"uid\":\"image\",\"args\":{\"setting_image\":\"logo_image\"}},"
				+ "{\"name\":\"mia.simple_image_component\",\"uid\":\"pic\"}],"
				+ "\"styles\":[{\"items\":[{\"id\":\"pic\",\"rules\":{\"#\":{\"background-color\":\"00ff00\"}}}]}]}");
		ComponentContainer screen = Screens.open(intent);

		assertEquals("Plain", ((TextView) view(screen, "plain")).getText().toString());
		assertEquals("Hi from settings", ((TextView) view(screen, "app")).getText().toString());
		assertEquals("Ann", ((TextView) view(screen, "extra")).getText().toString());
		assertEquals("Rome", ((TextView) view(screen, "row")).getText().toString());
		// A key found nowhere is shown as written, brackets included.
		assertEquals("[nothing]", ((TextView) view(screen, "unknown")).getText().toString());
		// uids of the same digits each keep their own frame
		assertEquals("One", ((TextView) view(screen, "1.2")).getText().toString());
		assertEquals("Twelve", ((TextView) view(screen, "12")).getText().toString());
		// a label shows its target's value over its localised text, which shows without a target
		assertEquals("Ann", ((TextView) ((android.view.ViewGroup) view(screen, "label")).getChildAt(0)).getText().toString());
		// With no target, the label shows the app_name string resource named in its format arg.
		assertEquals("Zentetix", ((TextView) ((android.view.ViewGroup) view(screen, "fixed")).getChildAt(0)).getText().toString());
		// The image view resolves logo_image through settings to the drawable name map_pin.png.
		assertNotNull(((ImageView) view(screen, "image")).getDrawable());
		assertArrayEquals(new int[]{0xFF00FF00, 0xFF00FF00}, ((GradientDrawable) view(screen, "pic").getBackground()).getColors());
	}

	@Test
	public void coloursFontsAndImagesResolveByTheirRules() throws Exception {
		// Eight digits end with the alpha byte, so ffffff4d becomes 0x4DFFFFFF. Six digits get
		// full alpha.
		assertEquals(0x4DFFFFFF, ColorParser.parseColor("ffffff4d"));
		assertEquals(0xFF0000FF, ColorParser.parseColor("#0000ff"));
		// A string that can't be parsed falls back to the default passed in.
		assertEquals(Color.RED, ColorParser.parseColor("blue!!", Color.RED));

		android.content.Context context = RuntimeEnvironment.getApplication();
		// An unknown font name gives Typeface.DEFAULT.
		assertEquals(Typeface.DEFAULT, FontManager.getInstance(context).getFont("NoSuchFont"));

		// a file by its path loads (a resource name is shown by the image component above); anything else is null
		File file = new File(context.getFilesDir(), "saved.png");
		// The source path is relative, so the test must run with the module directory as its
		// working directory.
		Files.copy(Paths.get("src/main/res/drawable/map_pin.png"), file.toPath());
		assertNotNull(BitmapLoader.getImage(file.getAbsolutePath(), context));
		// A name that is neither an existing file path nor a resource gives null.
		assertNull(BitmapLoader.getImage("Missing.png", context));
	}
}
