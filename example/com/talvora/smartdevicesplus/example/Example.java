/*
 * Builds both controls on a Robolectric activity the way the host would, then acts as a person and
 * as the host on them, and prints what they report back. The calendar finds its theme class by the
 * name in its "class" property, so that class is registered first. The image loads from a file
 * path, so a PNG is written to a temp file before setGxValue. The main looper is idled after
 * setContentView so the calendar's day grids exist before page() searches them. Every control
 * event goes to the anonymous Coordinator, which prints it.
 */
package com.talvora.smartdevicesplus.example;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.PorterDuffColorFilter;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.artech.base.metadata.expressions.Expression;
import com.artech.base.metadata.layout.LayoutItemDefinition;
import com.artech.base.metadata.theme.ThemeClassDefinition;
import com.artech.ui.Coordinator;
import com.talvora.smartdevicesplus.R;
import com.talvora.smartdevicesplus.controls.SDPlusCalendar;
import com.talvora.smartdevicesplus.controls.SDPlusColorImage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * The library's example: it does the host's part under Robolectric, creating both controls on a
 * screen and driving them as a person and the host would. Run it with: mvn -q test -Pexample
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

    /** The grid of day cells of the page that shows that month (0-based), as a person sees it. */
    private static GridView page(View view, int month) {
        // Cell 15 is read instead of cell 0 because the first cells of a page can hold days of the
        // previous month.
        if (view instanceof GridView && ((Date) ((GridView) view).getItemAtPosition(15)).getMonth() == month)
            return (GridView) view;
        // Depth-first search: a view that is not a ViewGroup fails the instanceof check, so the
        // loop ends at once, and the first match found is returned.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            GridView found = page(((ViewGroup) view).getChildAt(i), month);
            if (found != null)
                return found;
        }
        // Null when no grid in this subtree shows that month.
        return null;
    }

    @Test
    public void run() throws Exception {
        // setup() takes the activity through create, start and resume, so it has a window that
        // setContentView can fill.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Coordinator coordinator = new Coordinator() {
            @Override
            public void runControlEvent(View control, String eventName) {
                System.out.println("Event " + eventName + " raised by " + control.getClass().getSimpleName());
            }
        };

        // The constructor registers the class under its name in a static map, which is why it must
        // exist before the calendar reads "class".
        new ThemeClassDefinition("ExampleCalendar", Map.of("HeaderBackgroundColor", "#3949AB", "SelectionColor", "#E53935"));
        // Month in these JSON dates is 1-based, so Month 3 is March, the page that page(calendar,
        // 2) finds below.
        SDPlusCalendar calendar = new SDPlusCalendar(activity, coordinator, new LayoutItemDefinition(Map.of(
                "ShowCalendarEvents", "true",
                "SelectedDate", "{\"Year\":2026,\"Month\":3,\"Day\":10}",
                "Dates", "{\"Events\":[{\"Year\":2026,\"Month\":3,\"Day\":5,\"Status\":1,\"Color\":\"#E53935\",\"Text\":\"5\"},"
                        + "{\"Year\":2026,\"Month\":3,\"Day\":20,\"Status\":4,\"Color\":\"#D81B60\"}],"
                        + "\"Disabled\":[{\"Year\":2026,\"Month\":3,\"Day\":13}]}",
                "class", "ExampleCalendar")));

        // A blank 16×16 ARGB bitmap, written as a PNG only so that setGxValue has a file to load.
        File image = File.createTempFile("example", ".png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        SDPlusColorImage colorImage = new SDPlusColorImage(activity, coordinator,
                new LayoutItemDefinition(Map.of("Color", "#43A047", "ColorMode", "overlay")));
        colorImage.setGxValue(image.getPath());

        LinearLayout screen = new LinearLayout(activity);
        screen.setOrientation(LinearLayout.VERTICAL);
        screen.addView(calendar);
        screen.addView(colorImage);
        activity.setContentView(screen);
        Shadows.shadowOf(Looper.getMainLooper()).idle();

        // 2 is March in Date's 0-based months.
        GridView march = page(calendar, 2);
        // The grid also holds days of the neighbouring months, so both month and day must match.
        for (int i = 0; i < march.getCount(); i++) {
            Date day = (Date) march.getItemAtPosition(i);
            if (day.getMonth() == 2 && day.getDate() == 12)
                march.performItemClick(march.getChildAt(i), i, i);
        }
        // Pages forward to April, which raises OnMonthChanged through the coordinator.
        calendar.findViewById(R.id.forwardButton).performClick();
        // Year, 1-based month and day, passed as text values.
        calendar.callMethod("setMaximumSelectableDate", List.of(Expression.Value.newString("2026"),
                Expression.Value.newString("4"), Expression.Value.newString("30")));

        System.out.println("SelectedDate: " + calendar.getPropertyValue("SelectedDate").coerceToString());
        System.out.println("DisplayedMonth: " + calendar.getPropertyValue("DisplayedMonth").coerceToString());
        // The ImageView is the control's first child. With Color #43A047 the printed tint is
        // ff43a047, because Integer.toHexString includes the alpha byte.
        PorterDuffColorFilter tint = (PorterDuffColorFilter) ((ImageView) colorImage.getChildAt(0)).getColorFilter();
        System.out.println("Image " + colorImage.getImageTag() + " tint: #" + Integer.toHexString(tint.getColor()) + " " + tint.getMode());
    }
}
