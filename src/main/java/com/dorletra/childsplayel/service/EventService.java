/*
 * Background IntentService that takes an Event from the incoming Intent under Event.PARCEL_KEY and
 * opens the system calendar's insert screen, prefilled with the event's times, title, notes and
 * location.
 */
package com.dorletra.childsplayel.service;

import android.app.IntentService;
import android.content.Intent;
import android.provider.CalendarContract;

import com.dorletra.childsplayel.data.model.Event;

public class EventService extends IntentService{

    public EventService() {
        super("EventService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Event event = intent.getParcelableExtra(Event.PARCEL_KEY);
        startEventIntent(event);
    }

    private void startEventIntent(Event event) {
        // Times are passed as epoch milliseconds; FLAG_ACTIVITY_NEW_TASK is required because the
        // activity is started from a service context rather than an activity.
        Intent intent = new Intent(Intent.ACTION_INSERT)
                .setData(CalendarContract.Events.CONTENT_URI)
                .putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, event.startDate.getTime())
                .putExtra(CalendarContract.EXTRA_EVENT_END_TIME, event.endDate.getTime())
                .putExtra(CalendarContract.Events.TITLE, event.title)
                .putExtra(CalendarContract.Events.DESCRIPTION, event.notes)
                .putExtra(CalendarContract.Events.EVENT_LOCATION, event.location)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        startActivity(intent);
    }
}
