/*
 * Tests SDPlusColorImage as the host uses it: the image comes from a file path or a gif source,
 * and a tint comes from the Color and ColorMode properties or a theme class. Each check looks at
 * the first child ImageView, its drawable, scale type and color filter. Filters are compared by
 * equality with a filter built from the expected color and PorterDuff mode. The map and value
 * helpers come from SDPlusCalendarTest.
 */
package com.talvora.smartdevicesplus.controls;

import static com.talvora.smartdevicesplus.controls.SDPlusCalendarTest.map;
import static com.talvora.smartdevicesplus.controls.SDPlusCalendarTest.value;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.artech.base.metadata.layout.LayoutItemDefinition;
import com.artech.base.metadata.theme.ThemeClassDefinition;
import com.artech.ui.Coordinator;
import com.talvora.smartdevicesplus.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileInputStream;

@RunWith(RobolectricTestRunner.class)
public class SDPlusColorImageTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    private SDPlusColorImage create(String... properties) {
        // A plain Coordinator, since no test here looks at control events.
        SDPlusColorImage image = new SDPlusColorImage(activity, new Coordinator(), new LayoutItemDefinition(map(properties)));
        activity.setContentView(image);
        return image;
    }

    private static ImageView view(SDPlusColorImage image) {
        return (ImageView) image.getChildAt(0);
    }

    /**
     * Color.parseColor accepts both "#RRGGBB" text and names such as "red".
     */
    private static PorterDuffColorFilter tint(String color, PorterDuff.Mode mode) {
        return new PorterDuffColorFilter(Color.parseColor(color), mode);
    }

    @Test
    public void valueIsLoadedAndShownOnce() throws Exception {
        // The path is relative to the working directory, so the test expects to run from the
        // module root. This resource is 24 pixels wide.
        File file = new File("src/main/res/drawable/sdp_pet.png");
        SDPlusColorImage image = create();
        image.setGxValue(file.getPath());
        BitmapDrawable shown = (BitmapDrawable) view(image).getDrawable();
        assertEquals(24, shown.getBitmap().getWidth());
        assertEquals(file.getPath(), image.getImageTag());
        assertEquals(file.getPath(), image.getGxValue());

        // After the drawable is cleared, setting the same path again must not reload it, so the
        // image is only loaded when the value changes.
        view(image).setImageDrawable(null);
        image.setGxValue(file.getPath());
        assertNull(view(image).getDrawable());
        // Empty text keeps the previous value.
        image.setGxValue("");
        assertEquals(file.getPath(), image.getGxValue());

        // The gif setters replace the drawable directly, whatever the value is.
        image.setGifImageStream(new FileInputStream(file));
        assertNotNull(view(image).getDrawable());
        image.setGifImageResource(R.drawable.sdp_forum);
        assertEquals(R.drawable.sdp_forum, shadowOf(view(image).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void colorAndModeTintTheImage() {
        SDPlusColorImage image = create("Color", "#00FF00", "ColorMode", "background");
        // "background" maps to DST_OVER. A new Color keeps the mode, and an unparsable color
        // removes the filter.
        assertEquals(tint("#00FF00", PorterDuff.Mode.DST_OVER), view(image).getColorFilter());
        image.setPropertyValue("Color", value("#0000FF"));
        assertEquals(tint("#0000FF", PorterDuff.Mode.DST_OVER), view(image).getColorFilter());
        image.setPropertyValue("Color", value("bluish"));
        assertNull(view(image).getColorFilter());
    }

    @Test
    public void colorModeWords() {
        // Mode words match in any case. An unknown word and a missing ColorMode both fall back to
        // SRC_ATOP.
        assertEquals(tint("red", PorterDuff.Mode.OVERLAY), view(create("Color", "red", "ColorMode", "OVERLAY")).getColorFilter());
        assertEquals(tint("red", PorterDuff.Mode.DST_OVER), view(create("Color", "red", "ColorMode", "Background")).getColorFilter());
        assertEquals(tint("red", PorterDuff.Mode.SRC_ATOP), view(create("Color", "red", "ColorMode", "other")).getColorFilter());
        assertEquals(tint("red", PorterDuff.Mode.SRC_ATOP), view(create("Color", "red")).getColorFilter());
    }

    @Test
    public void themeClassSetsPaddingScaleAndColor() {
        // The class Color is expected to win over the control's own Color. FILL becomes FIT_XY,
        // and the padding goes on the control, not on the ImageView.
        new ThemeClassDefinition("Framed", map("PaddingLeft", "1", "PaddingTop", "2", "PaddingRight", "3",
                "PaddingBottom", "4", "ImageScaleType", "FILL", "Color", "#FF0000"));
        SDPlusColorImage image = create("class", "Framed", "Color", "#00FF00");
        assertArrayEquals(new int[]{1, 2, 3, 4},
                new int[]{image.getPaddingLeft(), image.getPaddingTop(), image.getPaddingRight(), image.getPaddingBottom()});
        assertEquals(ImageView.ScaleType.FIT_XY, view(image).getScaleType());
        assertEquals(tint("#FF0000", PorterDuff.Mode.SRC_ATOP), view(image).getColorFilter());
    }

    @Test
    public void scaleTypesFallBackToCenterAndNoClassColorKeepsTint() {
        SDPlusColorImage image = create("Color", "#00FF00");
        // An empty scale type makes getImageScaleType return null, which is expected to give
        // CENTER.
        String[] types = {"FIT", "FILL_KEEPING_ASPECT", ""};
        ImageView.ScaleType[] expected = {ImageView.ScaleType.FIT_CENTER, ImageView.ScaleType.CENTER_CROP, ImageView.ScaleType.CENTER};
        for (int i = 0; i < types.length; i++) {
            image.setThemeClass(new ThemeClassDefinition("Scale" + i, map("ImageScaleType", types[i])));
            assertEquals(expected[i], view(image).getScaleType());
        }
        // Classes without a Color leave the control's own tint in place.
        assertEquals(tint("#00FF00", PorterDuff.Mode.SRC_ATOP), view(image).getColorFilter());
    }
}
