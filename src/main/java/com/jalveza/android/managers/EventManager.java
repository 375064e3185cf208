/*
 * Reads non-all-day calendar instances from the Android calendar provider for a window starting
 * now and ending just under 13 hours later. It keeps events the user accepted, and unanswered,
 * invited or tentative ones only when a preference allows. The results are turned into
 * CalendarEventModels sorted by start time and numbered with a byte index.
 * checkCalendarEventsForSync compares each new fetch against the static map
 * BleService.calendarEventsForToday, keyed by unique label. It reports whether the events changed
 * and refreshes that shared map when they did.
 */
package com.jalveza.android.managers;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;
import android.text.format.Time;

import com.jalveza.android.models.CalendarEventModel;
import com.jalveza.android.service.ble.BleService;
import com.jalveza.android.utils.SharedPreferencesHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EventManager {

    private static final Logger log = LoggerFactory.getLogger(EventManager.class);

    /**
     * Projection for the instances query. Columns are later looked up by name through
     * getColumnIndex, so their order here does not matter. BEGIN supplies the start of each
     * individual instance.
     */
    private static final String[] COLS = new String[] {
            CalendarContract.Events.TITLE,
            CalendarContract.Events.EVENT_LOCATION,
            CalendarContract.Events.DTSTART,
            CalendarContract.Events.DTEND,
            CalendarContract.Events.DURATION,
            CalendarContract.Events.EVENT_TIMEZONE,
            CalendarContract.Events.SELF_ATTENDEE_STATUS,
            CalendarContract.Instances.BEGIN
    };

    public static List<CalendarEventModel> getNext12HoursEvents(Context context) {
        //calculate 12 hour period:
        //from now
        Time start = new Time();
        start.setToNow();

        //to now + 12 hours
        Time end = new Time();
        end.set(start);
        // Fields are allowed to overflow here and toMillis normalizes them. Example: a start of
        // 10:30:15 gives raw fields 22:89:74, which normalize to 23:30:14, so the window spans 12h
        // 59m 59s.
        end.hour = start.hour + 12;
        end.minute = start.minute + 59;
        end.second = start.second + 59;


        Long startInMillis = start.toMillis(false);
        // Adding 999 ms pushes the end to the last millisecond of that second.
        Long endInMillis = end.toMillis(false) + 999;

        List<CalendarEventModel> eventsList = new ArrayList<>();

        //define query for the next 12 hours
        Uri.Builder builder = CalendarContract.Instances.CONTENT_URI.buildUpon();
        // The Instances URI takes the begin and end millis as path segments, and the provider
        // expands recurring events into instances within that range.
        ContentUris.appendId(builder, startInMillis);
        ContentUris.appendId(builder, endInMillis);

        Uri eventsUri = builder.build();

        // All-day events are excluded by the selection. The DTSTART ordering is not final, because
        // start times may be replaced below and the list is re-sorted after the loop.
        Cursor cursor = context.getContentResolver().query(eventsUri, COLS, CalendarContract.Events.ALL_DAY + " == 0", null, CalendarContract.Events.DTSTART + " ASC");


        // A null cursor yields an empty list with no sort or indexing.
        if (cursor != null) {
            //start getting the events:
            cursor.moveToFirst();

            // On an empty cursor, moveToFirst leaves isAfterLast true, so the loop body never
            // runs.
            while (!cursor.isAfterLast()) {

                String title = cursor.getString(cursor.getColumnIndex(CalendarContract.Events.TITLE));
                String location = cursor.getString(cursor.getColumnIndex(CalendarContract.Events.EVENT_LOCATION));
                Long startTime = cursor.getLong(cursor.getColumnIndex(CalendarContract.Events.DTSTART));
                Long endTime = cursor.getLong(cursor.getColumnIndex(CalendarContract.Events.DTEND));
                String duration = cursor.getString(cursor.getColumnIndex(CalendarContract.Events.DURATION));
                int attendeeStatus = cursor.getInt(cursor.getColumnIndex(CalendarContract.Events.SELF_ATTENDEE_STATUS));

                log.debug("CAL: Event "+duration+" "+endTime+" "+attendeeStatus+" "+title);

                // Rows with no end time or with a DURATION get a recomputed start: the begin time
                // of this instance. The end is that start plus the parsed duration.
                if (endTime == 0 || duration!=null) {
                    Calendar tCalendar = Calendar.getInstance();
                    tCalendar.setTimeInMillis(startTime);
                    Time tTime = new Time();
                    tTime.setToNow();
                    tTime.hour = tCalendar.get(Calendar.HOUR_OF_DAY);
                    tTime.minute = tCalendar.get(Calendar.MINUTE);
                    tTime.second = tCalendar.get(Calendar.SECOND);
                    // BEGIN is this instance's own start, whereas DTSTART is the start stored on
                    // the event row.
                    startTime = cursor.getLong(cursor.getColumnIndex(CalendarContract.Instances.BEGIN));

                    log.debug("CAL: Event  new "+duration+" "+endTime);
                    DurationCalendar cal = new DurationCalendar();

                    cal.parse(duration);
                    // Example: a BEGIN of 1,000,000 ms and a parsed duration of one hour gives an
                    // end of 1,000,000 + 3,600,000 = 4,600,000 ms.
                    endTime = startTime + cal.getMillis();
                    log.debug("CAL: Event  new "+duration+" "+cal+" "+endTime);

                }

                log.debug("CAL: Event "+duration+" "+endTime+" "+attendeeStatus);
                // Declined events are always dropped and accepted events are always kept. NONE,
                // INVITED and TENTATIVE are kept only when
                // "settings_contextual_tentative_meetings" is true, which is its default. Any
                // other status is dropped.
                if (attendeeStatus != CalendarContract.Attendees.ATTENDEE_STATUS_DECLINED) {
                    boolean showTentative = SharedPreferencesHelper.getBooleanPreference("settings_contextual_tentative_meetings", true, context);
                    if ((attendeeStatus == CalendarContract.Attendees.ATTENDEE_STATUS_NONE && showTentative)
                            || (attendeeStatus == CalendarContract.Attendees.ATTENDEE_STATUS_INVITED && showTentative)
                            || (attendeeStatus == CalendarContract.Attendees.ATTENDEE_STATUS_TENTATIVE && showTentative)
                            || attendeeStatus == CalendarContract.Attendees.ATTENDEE_STATUS_ACCEPTED) {
                        // A null, empty or literal "No title" title is shown as "My Event".
                        if (title == null || title.equals("") || title.equals("No title")) {
                            title = "My Event";
                        }
                        CalendarEventModel cal = new CalendarEventModel(title, location, new Date(startTime), new Date(endTime));

                        eventsList.add(cal);
                    }
                }

                cursor.moveToNext();
            }

            // The cursor is closed before sorting, because all needed values have already been
            // copied into the models.
            cursor.close();
            Collections.sort(eventsList, new Comparator<CalendarEventModel>() {
                @Override
                public int compare(CalendarEventModel lhs, CalendarEventModel rhs) {
                    // Timestamps are compared directly rather than subtracted, which avoids
                    // overflow when converting a long difference to an int.
                    return lhs.getStartTimestamp().getTime() < rhs.getStartTimestamp().getTime() ? -1 :
                            (lhs.getStartTimestamp().getTime() > rhs.getStartTimestamp().getTime() ? 1 : 0);
                }
            });

            for (int i = 0; i < eventsList.size(); i++) {
                CalendarEventModel calendarModel = eventsList.get(i);
                // The sorted position becomes the event's index. The byte cast wraps values above
                // 127, so a 129th event gets index -128.
                calendarModel.setIndex((byte) i);
                eventsList.set(i, calendarModel);
            }
        }

        return eventsList;
    }

    public static List<CalendarEventModel> getCalendarEvents(Context context) {

        // Plain alias for the 12-hour fetch.
        List<CalendarEventModel> calendarEventModelList = getNext12HoursEvents(context);

        return calendarEventModelList;
    }

    public static boolean checkCalendarEventsForSync(Context context) {
        // On the first call the map is created and filled. It returns true only if at least one
        // event was found, and otherwise leaves an empty map behind.
        if (BleService.calendarEventsForToday == null) {
            BleService.calendarEventsForToday = new HashMap<>();

            List<CalendarEventModel> calendarList = EventManager.getNext12HoursEvents(context);

            if (calendarList != null && calendarList.size() > 0) {
                for (CalendarEventModel calendarEventModel : calendarList) {
                    String eventLabel = calendarEventModel.getUniqueLabel();
                    BleService.calendarEventsForToday.put(eventLabel, calendarEventModel);
                }
                return true;
            }
        } else {
            // check if events have changed
            List<CalendarEventModel> calendarList = EventManager.getNext12HoursEvents(context);

            log.debug("CALENDAR: events = " + (calendarList == null ? 0: calendarList.size()));

            if (calendarList != null) {
                // A sync is reported when the counts differ or any fetched label is missing from
                // the cache. Equal counts with every label present return false and leave the
                // cache untouched.
                if (calendarList.size() == BleService.calendarEventsForToday.size()) {
                    boolean doSync = false;
                    for (CalendarEventModel calendarEventModel : calendarList) {
                        // Events whose labels match but whose other fields changed do not trigger
                        // a sync here. If two events share a label, the map holds one entry, the
                        // sizes never match, and every later call reports a sync.
                        if (!BleService.calendarEventsForToday.containsKey(calendarEventModel.getUniqueLabel())) {
                            doSync = true;
                            break;
                        }
                    }
                    if (doSync) {
                        recomputeEventList(calendarList);
                        log.debug("CAL: Do sync, an existing event or a new one has entered scope");
                        return true;
                    }
                } else {
                    recomputeEventList(calendarList);
                    log.debug("CAL: Do sync lists are different "+calendarList.size()+" "+ BleService.calendarEventsForToday.size());
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Refills the shared map in place: the same map object is cleared and repopulated, and it is
     * created only if missing. A null or empty list leaves it empty.
     */
    private static void recomputeEventList(List<CalendarEventModel> calendarList) {
        if (BleService.calendarEventsForToday == null) {
            BleService.calendarEventsForToday = new HashMap<>();
        }

        BleService.calendarEventsForToday.clear();

        if (calendarList != null && calendarList.size() > 0) {
            for (CalendarEventModel calendarEventModel : calendarList) {
                String eventLabel = calendarEventModel.getUniqueLabel();
                BleService.calendarEventsForToday.put(eventLabel, calendarEventModel);
            }
        }
    }
}
