package com.talvora.smartdevicesplus.controls;

import static org.junit.Assert.*;

import android.app.Activity;
import android.widget.GridView;

import com.applandeo.materialcalendarview.CalendarView;
import com.artech.base.metadata.layout.LayoutItemDefinition;
import com.artech.ui.Coordinator;
import com.talvora.smartdevicesplus.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SDPlusCalendarTest {
    @Test
    public void createsCalendar() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Map<String, String> props = new HashMap<>();
        props.put("ShowCalendarEvents", "true");
        SDPlusCalendar calendar = new SDPlusCalendar(activity, new Coordinator(), new LayoutItemDefinition(props));
        activity.setContentView(calendar);
        CalendarView view = calendar.findViewById(R.id.calendar_view);
        assertNotNull(view);
        System.out.println(calendar.getPropertyValue("DisplayedMonth").coerceToString());
    }
}
