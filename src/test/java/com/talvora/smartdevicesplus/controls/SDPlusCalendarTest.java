package com.talvora.smartdevicesplus.controls;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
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

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<String> raised = new ArrayList<>();

    static Map<String, String> map(String... pairs) {
        Map<String, String> map = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2)
            map.put(pairs[i], pairs[i + 1]);
        return map;
    }

    private SDPlusCalendar create(String... properties) {
        Coordinator coordinator = new Coordinator() {
            @Override
            public void runControlEvent(View control, String eventName) {
                raised.add(eventName);
            }
        };
        SDPlusCalendar calendar = new SDPlusCalendar(activity, coordinator, new LayoutItemDefinition(map(properties)));
        activity.setContentView(calendar);
        shadowOf(Looper.getMainLooper()).idle();
        return calendar;
    }

    private static CalendarProperties properties(SDPlusCalendar calendar) throws Exception {
        Field field = CalendarView.class.getDeclaredField("calendarProperties");
        field.setAccessible(true);
        return (CalendarProperties) field.get(calendar.findViewById(R.id.calendar_view));
    }

    private static String get(SDPlusCalendar calendar, String name) {
        Expression.Value value = calendar.getPropertyValue(name);
        return value == null ? null : value.coerceToString();
    }

    private static String date(int year, int month, int day) {
        return "{\"Year\":" + year + ",\"Month\":" + month + ",\"Day\":" + day + "}";
    }

    private static List<Expression.Value> args(String... values) {
        List<Expression.Value> args = new ArrayList<>();
        for (String value : values)
            args.add(Expression.Value.newString(value));
        return args;
    }

    /** Clicks the day cell on the page of that month, as a person would. */
    private static void click(SDPlusCalendar calendar, int year, int month, int day) {
        shadowOf(Looper.getMainLooper()).idle();
        List<View> views = new ArrayList<>(Arrays.asList(calendar));
        for (int v = 0; v < views.size(); v++) {
            if (views.get(v) instanceof GridView) {
                GridView grid = (GridView) views.get(v);
                for (int i = 0; i < grid.getCount(); i++) {
                    Date cell = (Date) grid.getItemAtPosition(i);
                    Date mid = (Date) grid.getItemAtPosition(15);
                    if (cell.getYear() + 1900 == year && cell.getMonth() + 1 == month && cell.getDate() == day
                            && mid.getMonth() + 1 == month) {
                        grid.performItemClick(grid.getChildAt(i), i, i);
                        return;
                    }
                }
            } else if (views.get(v) instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) views.get(v);
                for (int i = 0; i < group.getChildCount(); i++)
                    views.add(group.getChildAt(i));
            }
        }
        fail("no cell for " + date(year, month, day));
    }

    @Test
    public void controlPropertiesPickLayoutAndCalendarType() throws Exception {
        SDPlusCalendar selector = create("ShowCalendarEvents", "true", "ShowDateSelector", "true");
        assertTrue(properties(selector).getEventsEnabled());
        assertEquals(1, properties(selector).getCalendarType());
        Calendar today = Calendar.getInstance();
        assertEquals(date(today.get(Calendar.YEAR), today.get(Calendar.MONTH) + 1, today.get(Calendar.DAY_OF_MONTH)),
                get(selector, "SelectedDate"));

        SDPlusCalendar classic = create();
        assertFalse(properties(classic).getEventsEnabled());
        assertEquals(0, properties(classic).getCalendarType());
        assertNull(get(classic, "SelectedDate"));
    }

    @Test
    public void datesMarkEventsAndDisableDays() throws Exception {
        SDPlusCalendar calendar = create("ShowCalendarEvents", "true", "ShowDateSelector", "true",
                "SelectedDate", date(2026, 3, 11),
                "Dates", "{\"Events\":[{\"Year\":2026,\"Month\":3,\"Day\":10,\"Status\":4,\"Color\":\"#FF0000\"}],"
                        + "\"Disabled\":[{\"Year\":2026,\"Month\":3,\"Day\":12}]}");
        List<EventDay> events = properties(calendar).getEventDays();
        assertEquals(1, events.size());
        assertEquals(10, events.get(0).getCalendar().get(Calendar.DAY_OF_MONTH));
        assertEquals(Calendar.MARCH, events.get(0).getCalendar().get(Calendar.MONTH));

        click(calendar, 2026, 3, 12);
        assertEquals(date(2026, 3, 11), get(calendar, "SelectedDate"));
        click(calendar, 2026, 3, 13);
        assertEquals(date(2026, 3, 13), get(calendar, "SelectedDate"));

        // Dates with no value keep what is shown; a new value replaces both lists.
        calendar.setPropertyValue("Dates", Expression.Value.newString(""));
        assertEquals(1, properties(calendar).getEventDays().size());
        calendar.setPropertyValue("Dates", Expression.Value.newString("{\"Events\":[]}"));
        assertTrue(properties(calendar).getEventDays().isEmpty());
        assertTrue(properties(calendar).getDisabledDays().isEmpty());
    }

    private static Drawable marker(EventDay event) {
        return ((EventImage.EventImageDrawable) event.getImageDrawable$library_release()).getDrawable();
    }

    private static int markerWidth(EventDay event) {
        return ((BitmapDrawable) marker(event)).getBitmap().getWidth();
    }

    @Test
    public void statusPicksTheMarker() throws Exception {
        StringBuilder json = new StringBuilder("{\"Events\":[");
        int[] statuses = {0, 1, 3, 4, 5, 6, 7, 2, 4};
        for (int i = 0; i < statuses.length; i++) {
            json.append(i > 0 ? "," : "").append("{\"Year\":2026,\"Month\":5,\"Day\":").append(i + 1)
                    .append(",\"Status\":").append(statuses[i]).append(",\"Text\":\"Hi\",\"Color\":\"")
                    .append(i < 8 ? "#00FF00" : "not a color").append("\"}");
        }
        SDPlusCalendar calendar = create("ShowCalendarEvents", "true", "Dates", json + "]}");
        List<EventDay> events = properties(calendar).getEventDays();
        assertEquals(Color.GREEN, events.get(0).getLabelColor$library_release());
        assertEquals(0, events.get(1).getLabelColor$library_release());
        assertEquals(24, ((BitmapDrawable) marker(events.get(1))).getBitmap().getHeight());
        assertEquals(24, markerWidth(events.get(2)));
        int[] icons = {R.drawable.sdp_favorite, R.drawable.sdp_message, R.drawable.sdp_forum, R.drawable.sdp_pet};
        for (int i = 0; i < icons.length; i++) {
            BitmapDrawable icon = (BitmapDrawable) marker(events.get(3 + i));
            assertEquals(icons[i], shadowOf(icon.getBitmap()).getCreatedFromResId());
            assertEquals(new PorterDuffColorFilter(Color.GREEN, PorterDuff.Mode.SRC_IN), icon.getColorFilter());
        }
        assertEquals(8, markerWidth(events.get(7)));
        assertNull(marker(events.get(8)).getColorFilter());
    }

    @Test
    public void selectedDateIsSetAndReadBack() {
        SDPlusCalendar calendar = create("ShowDateSelector", "true", "SelectedDate", date(2026, 2, 14));
        assertEquals(date(2026, 2, 14), get(calendar, "SelectedDate"));
        assertEquals(date(2026, 2, 1), get(calendar, "DisplayedMonth"));

        calendar.setPropertyValue("SelectedDate", Expression.Value.newString("[" + date(2025, 7, 4) + "," + date(2025, 9, 1) + "]"));
        assertEquals(date(2025, 7, 4), get(calendar, "SelectedDate"));
        assertEquals(date(2025, 7, 1), get(calendar, "DisplayedMonth"));
    }

    @Test
    public void emptySelectedDateClearsTheClassicSelection() {
        SDPlusCalendar calendar = create("SelectedDate", date(2026, 4, 1));
        click(calendar, 2026, 4, 9);
        assertEquals(date(2026, 4, 9), get(calendar, "SelectedDate"));
        calendar.setPropertyValue("SelectedDate", Expression.Value.newString(""));
        assertNull(get(calendar, "SelectedDate"));
    }

    @Test
    public void methodsLimitTheSelectableDates() throws Exception {
        SDPlusCalendar calendar = create("ShowDateSelector", "true", "SelectedDate", date(2026, 3, 15));
        calendar.callMethod("setMaximumSelectableDate", args("2026", "3", "20"));
        calendar.callMethod("setMinimumSelectableDate", args("2026", "3", "10"));
        assertEquals(20, properties(calendar).getMaximumDate().get(Calendar.DAY_OF_MONTH));
        click(calendar, 2026, 3, 25);
        click(calendar, 2026, 3, 5);
        assertEquals(date(2026, 3, 15), get(calendar, "SelectedDate"));

        calendar.callMethod("setMaximumSelectableDate", args("0", "0", "0"));
        calendar.callMethod("setMinimumSelectableDate", args("-1"));
        assertNull(properties(calendar).getMaximumDate());
        assertNull(properties(calendar).getMinimumDate());
        click(calendar, 2026, 3, 25);
        assertEquals(date(2026, 3, 25), get(calendar, "SelectedDate"));
    }

    @Test
    public void themeClassColorsTheCalendar() throws Exception {
        new ThemeClassDefinition("CalendarTheme", map("PageBackgroundColor", "#101010", "HeaderBackgroundColor", "#202020",
                "HeaderLabelColor", "#303030", "DayOfWeekLabelColor", "#404040", "DayOfWeekBackgroundColor", "#505050",
                "DaysColor", "#606060", "OtherMonthDaysColor", "#707070", "DisabledDaysColor", "#808080",
                "SelectionColor", "#909090"));
        SDPlusCalendar calendar = create("class", "CalendarTheme");
        CalendarProperties properties = properties(calendar);
        assertEquals(Color.parseColor("#101010"), properties.getPagesColor());
        assertEquals(Color.parseColor("#202020"), properties.getHeaderColor());
        assertEquals(Color.parseColor("#303030"), properties.getHeaderLabelColor());
        assertEquals(Color.parseColor("#404040"), properties.getAbbreviationsLabelsColor());
        assertEquals(Color.parseColor("#505050"), properties.getAbbreviationsBarColor());
        assertEquals(Color.parseColor("#606060"), properties.getDaysLabelsColor());
        assertEquals(Color.parseColor("#707070"), properties.getAnotherMonthsDaysLabelsColor());
        assertEquals(Color.parseColor("#808080"), properties.getDisabledDaysLabelsColor());
        assertEquals(Color.parseColor("#909090"), properties.getSelectionColor());
        View header = calendar.findViewById(R.id.calendarHeader);
        assertEquals(Color.parseColor("#202020"), ((ColorDrawable) header.getBackground()).getColor());

        new ThemeClassDefinition("Header", map("HeaderBackgroundColor", "red"));
        calendar.setPropertyValue("class", Expression.Value.newString("Header"));
        assertEquals(Color.RED, properties.getHeaderColor());
        assertEquals(Color.parseColor("#101010"), properties.getPagesColor());
    }

    @Test
    public void clicksAndPageChangesRaiseEvents() {
        SDPlusCalendar calendar = create("SelectedDate", date(2026, 6, 1));
        click(calendar, 2026, 6, 3);
        calendar.findViewById(R.id.forwardButton).performClick();
        calendar.findViewById(R.id.previousButton).performClick();
        assertEquals(Arrays.asList("OnDateSelected", "OnMonthChanged", "OnMonthChanged"), raised);
    }
}
