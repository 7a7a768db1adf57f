/*
 * Tests SDPlusCalendar only through what the host and a user can reach. A calendar is built from a
 * property map, with a Coordinator that records each raised event name in `raised`. Each test then
 * clicks grid cells or header buttons and reads results back with getPropertyValue and, by
 * reflection, from the CalendarView's CalendarProperties. Dates go in and come back as JSON text
 * with a 1-based Month, so results are checked by plain string equality. Theme classes live in a
 * static registry keyed by name, so each test registers them under names of its own.
 */
package com.talvora.smartdevicesplus.controls;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.applandeo.materialcalendarview.CalendarView;
import com.applandeo.materialcalendarview.EventDay;
import com.applandeo.materialcalendarview.utils.CalendarProperties;
import com.applandeo.materialcalendarview.utils.EventImage;
import com.artech.base.metadata.expressions.Expression;
import com.artech.base.metadata.layout.LayoutItemDefinition;
import com.artech.base.metadata.theme.ThemeClassDefinition;
import com.artech.ui.Coordinator;
import com.talvora.smartdevicesplus.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SDPlusCalendarTest {

    /**
     * JUnit makes a new instance for each test method, so each test gets its own activity and an
     * empty event list.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<String> raised = new ArrayList<>();

    /**
     * Arguments alternate name and value, e.g. map("a", "1", "b", "2") gives {a=1, b=2}. An odd
     * count throws ArrayIndexOutOfBoundsException when the last name is read.
     */
    static Map<String, String> map(String... pairs) {
        Map<String, String> map = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2)
            map.put(pairs[i], pairs[i + 1]);
        return map;
    }

    static Expression.Value value(String text) {
        return Expression.Value.newString(text);
    }

    private SDPlusCalendar create(String... properties) {
        SDPlusCalendar calendar = new SDPlusCalendar(activity, new Coordinator() {
            @Override
            public void runControlEvent(View control, String eventName) {
                raised.add(eventName);
            }
        }, new LayoutItemDefinition(map(properties)));
        // setContentView replaces whatever view the activity showed, so the last calendar created
        // is the one on screen.
        activity.setContentView(calendar);
        return calendar;
    }

    /**
     * Reads the private calendarProperties field of the CalendarView found by R.id.calendar_view,
     * so these checks depend on that field's name.
     */
    private static CalendarProperties properties(SDPlusCalendar calendar) throws Exception {
        Field field = CalendarView.class.getDeclaredField("calendarProperties");
        field.setAccessible(true);
        return (CalendarProperties) field.get(calendar.findViewById(R.id.calendar_view));
    }

    private static String get(SDPlusCalendar calendar, String name) {
        Expression.Value value = calendar.getPropertyValue(name);
        // Maps both a missing value and a value with null text to null, which the assertNull
        // checks rely on.
        return value == null ? null : value.coerceToString();
    }

    private static String date(int year, int month, int day) {
        // date(2026, 3, 11) gives {"Year":2026,"Month":3,"Day":11}, the exact text the control is
        // expected to return, key order included.
        return "{\"Year\":" + year + ",\"Month\":" + month + ",\"Day\":" + day + "}";
    }

    /** Clicks the day's cell on the page of its month (1-based), as a person would. */
    private static void click(View view, int month, int day) {
        // Idling runs pending layout work so that each page's cells are filled before they are
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        // Converts the 1-based month to Date's 0-based one. Cell 15 is used because the first
        // cells may belong to the month before.
        if (view instanceof GridView && ((Date) ((GridView) view).getItemAtPosition(15)).getMonth() == month - 1) {
            GridView grid = (GridView) view;
            for (int i = 0; i < grid.getCount(); i++) {
                Date cell = (Date) grid.getItemAtPosition(i);
                if (cell.getMonth() == month - 1 && cell.getDate() == day)
                    grid.performItemClick(grid.getChildAt(i), i, i);
            }
        }
        // Unlike Example.page, this keeps descending after a match, so every grid whose page is
        // that month gets the click.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
            click(((ViewGroup) view).getChildAt(i), month, day);
    }

    @Test
    public void controlPropertiesPickLayoutAndCalendarType() throws Exception {
        // With ShowDateSelector and no SelectedDate, the test expects calendar type 1 and today as
        // the selected date.
        SDPlusCalendar selector = create("ShowCalendarEvents", "true", "ShowDateSelector", "true");
        assertTrue(properties(selector).getEventsEnabled());
        assertEquals(1, properties(selector).getCalendarType());
        Calendar today = Calendar.getInstance();
        // Calendar.MONTH is 0-based, hence the +1 to match the JSON month.
        assertEquals(date(today.get(Calendar.YEAR), today.get(Calendar.MONTH) + 1, today.get(Calendar.DAY_OF_MONTH)),
                get(selector, "SelectedDate"));

        SDPlusCalendar classic = create();
        // With neither property set, the test expects type 0, events off and no selection.
        assertFalse(properties(classic).getEventsEnabled());
        assertEquals(0, properties(classic).getCalendarType());
        assertNull(get(classic, "SelectedDate"));
    }

    @Test
    public void datesMarkEventsAndDisableDays() throws Exception {
        // An event on the 10th, the 11th selected and the 12th disabled, all in March 2026.
        SDPlusCalendar calendar = create("ShowCalendarEvents", "true", "ShowDateSelector", "true",
                "SelectedDate", date(2026, 3, 11), "Dates", "{\"Events\":[" + date(2026, 3, 10)
                        + "],\"Disabled\":[" + date(2026, 3, 12) + "]}");
        List<EventDay> events = properties(calendar).getEventDays();
        assertEquals(1, events.size());
        assertEquals(10, events.get(0).getCalendar().get(Calendar.DAY_OF_MONTH));
        assertEquals(Calendar.MARCH, events.get(0).getCalendar().get(Calendar.MONTH));
        // Clicking the disabled 12th must leave the selection on the 11th, while the 13th, which
        // is not disabled, is taken.
        click(calendar, 3, 12);
        assertEquals(date(2026, 3, 11), get(calendar, "SelectedDate"));
        click(calendar, 3, 13);
        assertEquals(date(2026, 3, 13), get(calendar, "SelectedDate"));

        // Dates with no value or no JSON object keep what is shown; a new value replaces both lists.
        calendar.setPropertyValue("Dates", value(""));
        calendar.setPropertyValue("Dates", value("not json"));
        // The single event from creation is still there after both rejected values.
        assertEquals(1, properties(calendar).getEventDays().size());
        // A value with no "Disabled" key still clears the disabled days.
        calendar.setPropertyValue("Dates", value("{\"Events\":[]}"));
        assertTrue(properties(calendar).getEventDays().isEmpty());
        assertTrue(properties(calendar).getDisabledDays().isEmpty());
    }

    private static BitmapDrawable marker(EventDay event) {
        // The $library_release suffix is how Kotlin names an internal member for Java callers. The
        // EventImageDrawable wraps the marker bitmap.
        return (BitmapDrawable) ((EventImage.EventImageDrawable) event.getImageDrawable$library_release()).getDrawable();
    }

    @Test
    public void statusPicksTheMarker() throws Exception {
        // Day i+1 of May gets statuses[i], so days 1 to 9 carry statuses 0, 1, 3, 4, 5, 6, 7, 2
        // and 4. Only the ninth gets an unparsable color.
        int[] statuses = {0, 1, 3, 4, 5, 6, 7, 2, 4};
        StringBuilder events = new StringBuilder();
        for (int i = 0; i < statuses.length; i++)
            events.append(i > 0 ? "," : "").append(date(2026, 5, i + 1).replace("}", ",\"Status\":" + statuses[i]
                    + ",\"Text\":\"Hi\",\"Color\":\"" + (i < 8 ? "#00FF00" : "not a color") + "\"}"));
        List<EventDay> days = properties(create("ShowCalendarEvents", "true", "Dates", "{\"Events\":[" + events + "]}")).getEventDays();
        // Status 0 shows the label in the event's color.
        assertEquals(Color.GREEN, days.get(0).getLabelColor$library_release());
        assertEquals(0, days.get(1).getLabelColor$library_release());
        // Status 1 gets a marker 24 high, ImageUtils' MARKER_SIZE, which is the size of the circle
        // with text.
        assertEquals(24, marker(days.get(1)).getBitmap().getHeight());
        // A width of 24 fits both the circle and three dots, whose width is 3 * 24 / 3.
        assertEquals(24, marker(days.get(2)).getBitmap().getWidth());
        // Statuses 4 to 7 (days 4 to 7) map to these icons in order. Each is expected tinted
        // SRC_IN with the event's color, as getDrawableWithColor does.
        int[] icons = {R.drawable.sdp_favorite, R.drawable.sdp_message, R.drawable.sdp_forum, R.drawable.sdp_pet};
        for (int i = 0; i < icons.length; i++) {
            assertEquals(icons[i], shadowOf(marker(days.get(3 + i)).getBitmap()).getCreatedFromResId());
            assertEquals(new PorterDuffColorFilter(Color.GREEN, PorterDuff.Mode.SRC_IN), marker(days.get(3 + i)).getColorFilter());
        }
        // Status 2 is expected as a single dot, 1 * 24 / 3 = 8 wide.
        assertEquals(8, marker(days.get(7)).getBitmap().getWidth());
        // A color that cannot be parsed leaves the icon untinted, because getDrawableWithColor
        // only sets a filter for a non-null color.
        assertNull(marker(days.get(8)).getColorFilter());
    }

    @Test
    public void selectedDateIsSetAndReadBack() {
        SDPlusCalendar calendar = create("ShowDateSelector", "true", "SelectedDate", date(2026, 2, 14));
        assertEquals(date(2026, 2, 14), get(calendar, "SelectedDate"));
        // DisplayedMonth is reported as the first day of the month on screen.
        assertEquals(date(2026, 2, 1), get(calendar, "DisplayedMonth"));
        // Given a JSON array, the first date is expected to become the selection and to set the
        // page shown.
        calendar.setPropertyValue("SelectedDate", value("[" + date(2025, 7, 4) + "," + date(2025, 9, 1) + "]"));
        assertEquals(date(2025, 7, 4), get(calendar, "SelectedDate"));
        assertEquals(date(2025, 7, 1), get(calendar, "DisplayedMonth"));
    }

    @Test
    public void emptySelectedDateClearsTheClassicSelection() {
        // Without ShowDateSelector a click still selects, and empty text is expected to clear the
        // selection to null.
        SDPlusCalendar calendar = create("SelectedDate", date(2026, 4, 1));
        click(calendar, 4, 9);
        assertEquals(date(2026, 4, 9), get(calendar, "SelectedDate"));
        calendar.setPropertyValue("SelectedDate", value(""));
        assertNull(get(calendar, "SelectedDate"));
    }

    @Test
    public void methodsLimitTheSelectableDates() throws Exception {
        // The limits set below keep selection within 10 to 20 March, so clicks on the 25th and the
        // 5th must not move it from the 15th.
        SDPlusCalendar calendar = create("ShowDateSelector", "true", "SelectedDate", date(2026, 3, 15));
        calendar.callMethod("setMaximumSelectableDate", Arrays.asList(value("2026"), value("3"), value("20")));
        calendar.callMethod("setMinimumSelectableDate", Arrays.asList(value("2026"), value("3"), value("10")));
        assertEquals(20, properties(calendar).getMaximumDate().get(Calendar.DAY_OF_MONTH));
        click(calendar, 3, 25);
        click(calendar, 3, 5);
        assertEquals(date(2026, 3, 15), get(calendar, "SelectedDate"));

        // A 0/0/0 date and a call with one argument are each expected to remove their limit, after
        // which the 25th can be chosen.
        calendar.callMethod("setMaximumSelectableDate", Arrays.asList(value("0"), value("0"), value("0")));
        calendar.callMethod("setMinimumSelectableDate", Arrays.asList(value("-1")));
        assertNull(properties(calendar).getMaximumDate());
        assertNull(properties(calendar).getMinimumDate());
        click(calendar, 3, 25);
        assertEquals(date(2026, 3, 25), get(calendar, "SelectedDate"));
    }

    @Test
    public void themeClassColorsTheCalendar() throws Exception {
        // The order of these names matches the order of the getters in the assertion below.
        String[] names = {"PageBackgroundColor", "HeaderBackgroundColor", "HeaderLabelColor", "DayOfWeekLabelColor",
                "DayOfWeekBackgroundColor", "DaysColor", "OtherMonthDaysColor", "DisabledDaysColor", "SelectionColor"};
        Map<String, String> colors = new HashMap<>();
        int[] expected = new int[names.length];
        for (int i = 0; i < names.length; i++) {
            // i = 0 gives "#101010" and i = 8 gives "#101090", so all nine colors differ.
            colors.put(names[i], "#1010" + (i + 1) + "0");
            expected[i] = Color.parseColor(colors.get(names[i]));
        }
        new ThemeClassDefinition("CalendarTheme", colors);
        SDPlusCalendar calendar = create("class", "CalendarTheme");
        CalendarProperties p = properties(calendar);
        assertArrayEquals(expected, new int[]{p.getPagesColor(), p.getHeaderColor(), p.getHeaderLabelColor(),
                p.getAbbreviationsLabelsColor(), p.getAbbreviationsBarColor(), p.getDaysLabelsColor(),
                p.getAnotherMonthsDaysLabelsColor(), p.getDisabledDaysLabelsColor(), p.getSelectionColor()});
        View header = calendar.findViewById(R.id.calendarHeader);
        assertEquals(expected[1], ((ColorDrawable) header.getBackground()).getColor());

        // "red" is one of the color names Color.parseColor accepts.
        new ThemeClassDefinition("Header", map("HeaderBackgroundColor", "red"));
        calendar.setPropertyValue("class", value("Header"));
        assertEquals(Color.RED, ((ColorDrawable) header.getBackground()).getColor());
        // The new class has no PageBackgroundColor, so the page color is expected to stay as the
        // first class set it.
        assertEquals(expected[0], p.getPagesColor());
    }

    @Test
    public void clicksAndPageChangesRaiseEvents() {
        SDPlusCalendar calendar = create("SelectedDate", date(2026, 6, 1));
        click(calendar, 6, 3);
        calendar.findViewById(R.id.forwardButton).performClick();
        calendar.findViewById(R.id.previousButton).performClick();
        // One click gives OnDateSelected, and each page change gives OnMonthChanged, in the order
        // they happened.
        assertEquals(Arrays.asList("OnDateSelected", "OnMonthChanged", "OnMonthChanged"), raised);
    }
}
