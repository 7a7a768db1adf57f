/*
 * Wraps a material calendar view as a platform control whose look, events and selection come from
 * control properties. The constructor inflates one of two layouts depending on ShowCalendarEvents.
 * It then reads the library's private CalendarProperties, sets picker or classic mode and wires
 * day clicks and page changes to OnDateSelected and OnMonthChanged. Last, it applies the
 * SelectedDate, class and Dates properties. Dates travel as JSON objects with Year, a 1-based
 * Month and Day, both into the control and back out through getPropertyValue. callMethod narrows
 * the selectable range, and setPropertyValue re-applies selection, theme class or event data at
 * runtime.
 */
package com.talvora.smartdevicesplus.controls;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.applandeo.materialcalendarview.CalendarView;
import com.applandeo.materialcalendarview.EventDay;
import com.applandeo.materialcalendarview.utils.AppearanceUtilsKt;
import com.applandeo.materialcalendarview.utils.CalendarProperties;
import com.artech.base.metadata.expressions.Expression;
import com.artech.base.metadata.layout.LayoutItemDefinition;
import com.artech.base.metadata.theme.ThemeClassDefinition;
import com.artech.base.serialization.INodeCollection;
import com.artech.base.serialization.INodeObject;
import com.artech.base.services.Services;
import com.artech.ui.Coordinator;
import com.artech.utils.ThemeUtils;
import com.talvora.smartdevicesplus.R;
import com.talvora.smartdevicesplus.common.ImageUtils;
import com.talvora.smartdevicesplus.common.SimpleControlBase;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class SDPlusCalendar extends SimpleControlBase {

    static public final String sControlName = "SDPlusCalendar";

    private final CalendarView calendarView;
    /**
     * Holds the view's own properties object, so setters on it change what the view draws; it
     * stays null if the reflective read fails, and applyClass checks for that before touching it.
     */
    private CalendarProperties calendarProperties;
    private final boolean showEvents = getControlBoolProperty("ShowCalendarEvents");
    private final boolean showDateSelector = getControlBoolProperty("ShowDateSelector");
    private String datesJson;
    /**
     * Set only after inflation, property loading, mode selection and listener binding; until then
     * it reads false, which is the value setSelectedDate sees when applyCalendarType calls it.
     */
    private final boolean initialized;
    /**
     * One instance is reused for every setMaximumSelectableDate call (and minimumDate likewise);
     * set() overwrites its date fields in place and keeps the current time of day from
     * getInstance().
     */
    private final Calendar maximumDate;
    private final Calendar minimumDate;

    public SDPlusCalendar(Context context, Coordinator coordinator, LayoutItemDefinition visualDefinition) {
        super(context, coordinator, visualDefinition);

        // The events layout is chosen once at construction, so changing ShowCalendarEvents later
        // has no effect on this instance.
        int layout = showEvents ? R.layout.calendar_simple_events : R.layout.calendar_simple;
        LinearLayout.inflate(mContext, layout, this);

        calendarView = findViewById(R.id.calendar_view);
        // Must run before applyCalendarType, which writes the calendar type into these properties.
        loadCalendarProperties();
        applyCalendarType();
        bindListeners();

        maximumDate = Calendar.getInstance();
        minimumDate = Calendar.getInstance();

        // Kept in a field so applyEvents can read it, and so setPropertyValue("Dates") can replace
        // it and re-apply.
        datesJson = getControlStringProperty("Dates");

        initialized = true;

        // Runs after initialized is true, so a parsed date moves the view with setDate instead of
        // replacing the selection list.
        setSelectedDate(getControlStringProperty("SelectedDate"));
        setThemeClassFromName(getControlStringProperty("class"));
        applyEvents();
    }

    /**
     * A missing argument yields 0; with arguments holding only a year, the month becomes 0 - 1 =
     * -1 in callMethod.
     */
    private int getIntArg(List<Expression.Value> args, int idx) {
        if (args.size() > idx)
            return args.get(idx).coerceToInt();
        return 0;
    }

    /**
     * Builds one event marker; the drawable and its color come from status and propColor, and it
     * returns an EventDay even when building the drawable fails, in which case the drawable is
     * null.
     */
    private EventDay createEventDay(Calendar calendar, int status, String propColor, String label) {
        Drawable drawable = null;
        int size = 12;
        Integer color = null;
        // Color.parseColor throws on unrecognised strings; the exception is swallowed, color stays
        // null and the drawable helpers receive null.
        if (Services.Strings.hasValue(propColor)) {
            try {
                color = Color.parseColor(propColor);
            } catch (Exception e) {
            }
        }
        try {
            // Status 2 and any value not listed fall to the default one-dot marker, as do negative
            // values.
            switch (status) {
                case 0: // text
                    drawable = ImageUtils.getDrawableText(mContext, label, color, size);
                    break;
                case 1: // circle
                    drawable = ImageUtils.getCircleDrawableWithText(mContext, label, color);
                    break;
                case 3: // three dots
                    drawable = ImageUtils.getThreeDots(mContext);
                    break;
                case 4: // heart
                    drawable = ImageUtils.getDrawableWithColor(mContext, R.drawable.sdp_favorite, color);
                    break;
                case 5: // message
                    drawable = ImageUtils.getDrawableWithColor(mContext, R.drawable.sdp_message, color);
                    break;
                case 6: // forum
                    drawable = ImageUtils.getDrawableWithColor(mContext, R.drawable.sdp_forum, color);
                    break;
                case 7: // pet
                    drawable = ImageUtils.getDrawableWithColor(mContext, R.drawable.sdp_pet, color);
                    break;
                default: // "One dot" by default
                    drawable = ImageUtils.getOneDots(mContext, color);
                    break;

            }
        } catch (Exception e) {
        }

        // Label color is applied only for status 0 (text) or negative status; for example status 0
        // with Color "#FF0000" colors the label text, while status 1 builds a circle and keeps the
        // default label color.
        if (color != null && status <= 0) {
            EventDay eventDay = new EventDay(calendar, drawable);
            eventDay.setLabelColor$library_release(color);
            return eventDay;
        }
        return new EventDay(calendar, drawable);
    }

    /**
     * Returns null for a null date, otherwise a string holding a node with Year, Month and Day;
     * Calendar.MONTH is 0-based, so index 2 is written as Month 3.
     */
    private Expression.Value toExpressionValue(Calendar date) {
        Expression.Value value = null;
        if (date != null) {
            INodeObject obj = Services.Serializer.createNode();
            obj.put("Year", date.get(Calendar.YEAR));
            obj.put("Month", date.get(Calendar.MONTH) + 1);
            obj.put("Day", date.get(Calendar.DAY_OF_MONTH));
            value = Expression.Value.newString(obj.toString());
        }
        return value;
    }

    /**
     * Returns null for a null node or when reading or setting throws; otherwise a Calendar with
     * the node's date and the current time of day.
     */
    private Calendar parseCalendar(INodeObject item) {
        Calendar date = null;
        if (item != null) {
            try {
                int year = item.optInt("Year");
                int month = item.optInt("Month") - 1;
                int day = item.optInt("Day");
                Calendar calendar = Calendar.getInstance();
                // Calendar is lenient by default, so out-of-range values roll over: Month 13
                // becomes index 12, which lands in January of the following year.
                calendar.set(year, month, day);
                date = calendar;
            } catch (Exception e) {
            }
        }
        return date;
    }

    /**
     * Accepts either a JSON array of date objects or a single date object; it tries the collection
     * parse first and falls back to a single node only when that returns null.
     */
    private List<Calendar> parseCalendars(String json) {
        List<Calendar> dates = new ArrayList<>();
        if (Services.Strings.hasValue(json)) {
            INodeCollection collection = Services.Serializer.createCollection(json);
            if (collection != null) {
                for (INodeObject item : collection) {
                    addParsedCalendar(item, dates);
                }
            } else {
                INodeObject item = Services.Serializer.createNode(json);
                addParsedCalendar(item, dates);
            }
        }
        return dates;
    }

    private void bindListeners() {
        // Both page directions raise the same OnMonthChanged event, so handlers read
        // DisplayedMonth to learn which month is now shown.
        calendarView.setOnDayClickListener(this::onDateSelected);
        calendarView.setOnPreviousPageChangeListener(this::onPreviousPageChanged);
        calendarView.setOnForwardPageChangeListener(this::onForwardPageChanged);
    }

    private void onDateSelected(EventDay eventDay) {
        mCoordinator.runControlEvent(this, "OnDateSelected");
    }

    private void onPreviousPageChanged() {
        mCoordinator.runControlEvent(this, "OnMonthChanged");
    }

    private void onForwardPageChanged() {
        mCoordinator.runControlEvent(this, "OnMonthChanged");
    }

    /**
     * Drops nodes that parseCalendar rejects instead of adding nulls.
     */
    private void addParsedCalendar(INodeObject node, List<Calendar> dates) {
        Calendar parsed = parseCalendar(node);
        if (parsed != null) {
            dates.add(parsed);
        }
    }

    /**
     * Expects an object with optional "Events" and "Disabled" arrays; both lists replace what the
     * view held before. When Dates has no value or is no JSON object nothing is replaced, and earlier
     * events stay.
     */
    private void applyEvents(){
        if (Services.Strings.hasValue(datesJson)) {
            List<Calendar> disables = new ArrayList<>();
            List<EventDay> events =  new ArrayList<>();

            INodeObject dates = Services.Serializer.createNode(datesJson);
            if (dates == null)
                return;

            // Each event node supplies Status, Color and Text besides its date; nodes whose date
            // cannot be parsed are skipped.
            INodeCollection nodeEvents = dates.getCollection("Events");
            if (nodeEvents != null) {
                for (INodeObject nodeEvent : nodeEvents) {
                    Calendar calendar = parseCalendar(nodeEvent);
                    if (calendar != null) {
                        EventDay eventDay = createEventDay(calendar, nodeEvent.optInt("Status"), nodeEvent.getString("Color"), nodeEvent.optString("Text"));
                        if (eventDay != null) {
                            events.add(eventDay);
                        }
                    }
                }
            }

            INodeCollection nodeDisables = dates.getCollection("Disabled");
            if (nodeDisables != null) {
                for (INodeObject d : nodeDisables) {
                    addParsedCalendar(d, disables);
                }
            }

            // Both lists are set on every call, so a Dates value without Events or Disabled clears
            // that list in the view.
            calendarView.setDisabledDays(disables);
            calendarView.setEvents(events);
        }
    }

    // The calendar properties are private in CalendarView, so they are read by reflection.
    private void loadCalendarProperties() {
        if (calendarProperties == null) {
            try {
                // Depends on the library keeping this exact private field name; any failure leaves
                // calendarProperties null.
                Field field = calendarView.getClass().getDeclaredField("calendarProperties");
                field.setAccessible(true);
                calendarProperties = (CalendarProperties) field.get(calendarView);
            } catch (Exception e) {
            }
        }
    }

    /**
     * The whole body sits in a try block, so a null properties object or a library error leaves
     * the view in its inflated default type.
     */
    private void applyCalendarType() {
        try {
            loadCalendarProperties();
            if (showDateSelector) {
                calendarProperties.setCalendarType(CalendarView.ONE_DAY_PICKER);
                // With an empty selection in picker mode, setSelectedDate("") parses no dates and
                // falls through to setDate(today).
                if (calendarView.getSelectedDates().size() == 0)
                    setSelectedDate("");
            } else {
                calendarProperties.setCalendarType(CalendarView.CLASSIC);
            }
        } catch (Exception  e) {

        }
    }

    /**
     * Sets the seven weekday header labels, rotated so the first column matches the page's first
     * day of week; labels must hold at least seven entries.
     */
    private void setAbbreviationsLabels(String[] labels) {
        int firstDayOfWeek = calendarProperties.getFirstPageCalendarDate().getFirstDayOfWeek();

        List<TextView> abLabels = new ArrayList<>();
        abLabels.add(calendarView.findViewById(R.id.mondayLabel));
        abLabels.add(calendarView.findViewById(R.id.tuesdayLabel));
        abLabels.add(calendarView.findViewById(R.id.wednesdayLabel));
        abLabels.add(calendarView.findViewById(R.id.thursdayLabel));
        abLabels.add(calendarView.findViewById(R.id.fridayLabel));
        abLabels.add(calendarView.findViewById(R.id.saturdayLabel));
        abLabels.add(calendarView.findViewById(R.id.sundayLabel));

        for (int i = 0; i < 7; i++) {
            // firstDayOfWeek uses java.util.Calendar numbering (SUNDAY = 1, MONDAY = 2); with
            // Monday first, column 0 takes labels[1] and column 6 takes labels[(6 + 1) % 7] =
            // labels[0].
            int idx = (i + firstDayOfWeek - 1) % 7;
            TextView label = abLabels.get(i);

            label.setText(labels[idx]);
        }
    }

    private void setSelectedDate(String propValue) {
        List<Calendar> selectedDates = parseCalendars(propValue);
        try {
            // Only the first parsed date is used when initialized; the full list is passed only
            // before initialization.
            if (selectedDates.size() > 0) {
                if (initialized) {
                    calendarView.setDate(selectedDates.get(0));
                } else {
                    calendarView.setSelectedDates(selectedDates);
                }
            } else {
                // An empty or unparsable value shows today in picker mode, while classic mode
                // clears any selection instead.
                if (showDateSelector) {
                    calendarView.setDate(Calendar.getInstance());
                } else {
                    calendarView.clearSelectedDays();
                }
            }
        } catch (Exception e) {
            // Errors from the view are logged at debug level and leave the previous selection in
            // place.
            Services.Log.debug("Error setting selected date", e);
        }
    }

    @Override
    public void applyClass(ThemeClassDefinition themeClass) {
        // Both this container and the calendar are made transparent on every call, even when
        // themeClass is null.
        setBackgroundColor(Color.TRANSPARENT);
        calendarView.setBackgroundColor(Color.TRANSPARENT);

        if (themeClass != null) {
            loadCalendarProperties();
            if (calendarProperties != null) {
                String propValue = themeClass.optStringProperty("PageBackgroundColor");
                Integer color = ThemeUtils.getColorId(propValue);
                if (color != null) {
                    // Each color is written into the properties and then pushed straight to the
                    // existing view, since changing the properties alone does not repaint these
                    // parts.
                    calendarProperties.setPagesColor(color);
                    AppearanceUtilsKt.setPagesColor(calendarView, calendarProperties.getPagesColor());
                }

                propValue = themeClass.optStringProperty("HeaderBackgroundColor");
                color = ThemeUtils.getColorId(propValue);
                if (color != null) {
                    calendarProperties.setHeaderColor(color);
                    AppearanceUtilsKt.setHeaderColor(calendarView, calendarProperties.getHeaderColor());

                }
                propValue = themeClass.optStringProperty("HeaderLabelColor");
                color = ThemeUtils.getColorId(propValue);
                if (color != null) {
                    calendarProperties.setHeaderLabelColor(color);
                    AppearanceUtilsKt.setHeaderLabelColor(calendarView, calendarProperties.getHeaderLabelColor());
                }
                propValue = themeClass.optStringProperty("DayOfWeekLabelColor");
                color = ThemeUtils.getColorId(propValue);
                if (color != null) {
                    calendarProperties.setAbbreviationsLabelsColor(color);
                    try {
                        // Redraws the weekday labels with the new color and the page's first day
                        // of week; failures are ignored so the remaining colors still apply.
                        AppearanceUtilsKt.setAbbreviationsLabels(calendarView, calendarProperties.getAbbreviationsLabelsColor(),
                                calendarProperties.getFirstPageCalendarDate().getFirstDayOfWeek());
                    } catch (Exception ignore) {
                    }
                }
                propValue = themeClass.optStringProperty("DayOfWeekBackgroundColor");
                color = ThemeUtils.getColorId(propValue);
                if (color != null) {
                    calendarProperties.setAbbreviationsBarColor(color);
                    AppearanceUtilsKt.setAbbreviationsBarColor(calendarView, calendarProperties.getAbbreviationsBarColor());
                }

                // Day, other-month, disabled and selection colors are only stored in the
                // properties, with no direct view refresh in this method.
                propValue = themeClass.optStringProperty("DaysColor");
                color = ThemeUtils.getColorId(propValue);
                if (color != null) {
                    calendarProperties.setDaysLabelsColor(color);
                }
                propValue = themeClass.optStringProperty("OtherMonthDaysColor");
                color = ThemeUtils.getColorId(propValue);
                if (color != null) {
                    calendarProperties.setAnotherMonthsDaysLabelsColor(color);
                }
                propValue = themeClass.optStringProperty("DisabledDaysColor");
                color = ThemeUtils.getColorId(propValue);
                if (color != null) {
                    calendarProperties.setDisabledDaysLabelsColor(color);
                }
                propValue = themeClass.optStringProperty("SelectionColor");
                color = ThemeUtils.getColorId(propValue);
                if (color != null) {
                    calendarProperties.setSelectionColor(color);
                }

            }
        }
    }

    @Override
    public Expression.Value callMethod(String name, List<Expression.Value> args) {
        // Calls with null or empty arguments do nothing; method names are matched
        // case-insensitively.
        if (args != null && args.size() > 0) {
            int year = getIntArg(args, 0);
            // Arguments are year, 1-based month and day; the month is shifted to Calendar's
            // 0-based index.
            int month = getIntArg(args, 1) - 1;
            int day = getIntArg(args, 2);

            if (name.equalsIgnoreCase("setMaximumSelectableDate")) {
                // A year of 0 or less removes the limit instead of setting one, so
                // setMaximumSelectableDate(0) clears the maximum.
                if (year > 0) {
                    maximumDate.set(year, month, day);
                    calendarView.setMaximumDate(maximumDate);
                } else {
                    // The limit is cleared on the properties directly, and notifyDataSetChanged
                    // makes the pages redraw without it.
                    calendarProperties.setMaximumDate(null);
                    calendarView.notifyDataSetChanged();
                }

            } else if (name.equalsIgnoreCase("setMinimumSelectableDate")) {
                if (year > 0) {
                    minimumDate.set(year, month, day);
                    calendarView.setMinimumDate(minimumDate);
                } else {
                    calendarProperties.setMinimumDate(null);
                    calendarView.notifyDataSetChanged();
                }
            }
        }

        // Both supported methods return no value.
        return null;
    }

    @Override
    public String getControlName() {
        return sControlName;
    }

    @Override
    public Expression.Value getPropertyValue(String propertyName) {
        if (calendarView != null) {
            Calendar date = null;
            if (propertyName.equalsIgnoreCase("SelectedDate")) {
                // The emptiness check comes first so that no selection yields null rather than a
                // first-selected lookup.
                date = calendarView.getSelectedDates().isEmpty() ? null : calendarView.getFirstSelectedDate();
            } else if (propertyName.equalsIgnoreCase("DisplayedMonth")) {
                date = calendarView.getCurrentPageDate();
            }

            // Any other property name leaves date null, so the result is null as well.
            return toExpressionValue(date);
        }
        return null;
    }

    @Override
    public void setPropertyValue(String propertyName, Expression.Value value) {

        if (propertyName.equalsIgnoreCase("SelectedDate")) {
            setSelectedDate(value.coerceToString());

        } else if (propertyName.equalsIgnoreCase("class")) {
            setThemeClassFromName(value.coerceToString());
        } else if (propertyName.equalsIgnoreCase("Dates")) {
            // The new JSON replaces the stored value and is applied at once through applyEvents.
            datesJson = value.coerceToString();
            applyEvents();
        }
    }
}
