/*
 * Takes music metadata broadcasts and records the artist and track in VectorApplication statics.
 * When both extras are present, it pushes them to the watch as expiring stream values. Each value
 * is stored in StreamsManager under a fixed stream key with an expiry 50 seconds ahead, and every
 * update route StreamsManager then returns is sent through BluetoothManager. Any exception is
 * caught and logged, so nothing propagates out of onReceive.
 */
package com.jalveza.android.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

import com.jalveza.android.VectorApplication;
import com.jalveza.android.managers.StreamsManager;
import com.jalveza.android.models.PushUpdateRoute;
import com.jalveza.android.receivers.scheduler.NoMusicTrigger;
import com.jalveza.android.service.ble.BluetoothManager;
import com.jalveza.android.utils.DateTimeUtils;

import java.util.Calendar;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MusicBroadcastReceiver extends BroadcastReceiver {

    private static final Logger log = LoggerFactory.getLogger(MusicBroadcastReceiver.class);

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            String action = intent.getAction();
            String cmd = intent.getStringExtra("command");
            log.debug("MUSIC: {}", action + " / " + cmd);
            String artist = intent.getStringExtra("artist");
            String album = intent.getStringExtra("album");
            String track = intent.getStringExtra("track");

            // stream values expire 50 seconds from now
            int duration = DateTimeUtils.getVectorTimeFromUnixTime((int) (Calendar.getInstance().getTimeInMillis() / 1000) + 50);

            log.debug("MUSIC: {}", artist + ":" + album + ":" +track);

            // A missing or empty artist falls back to the label "Music App", and a missing or
            // empty track to an empty string; these fallbacks affect only the statics.
            if(artist == null || artist.equals("")) {
                VectorApplication.sLastArtist = "Music App";
            } else {
                VectorApplication.sLastArtist = artist;
            }

            if(track == null || track.equals("")) {
                VectorApplication.sLastTrack = "";
            } else {
                VectorApplication.sLastTrack = track;
            }

            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            if (audioManager.isMusicActive()) {

            }

            // Tests the raw extras, not the fallbacks, so a broadcast lacking either field updates
            // the statics but sends nothing; an empty string still passes.
            if(artist != null && track != null) {
                log.debug("MUSIC: Trying to set up new data: " + track);

                // Cancels the no-music alarm before the new data is queued.
                NoMusicTrigger.cancelAlarm(context);

                // Artist and track go under two different fixed stream keys with the same expiry.
                StreamsManager.setUpdateData("3906BFAD46D7E6E1BF757891F26AEFB1", artist, duration, context);
                StreamsManager.setUpdateData("6375B098967A1B6F1C37C891B02295F2", track, duration, context);

                // getUpdates is read after both values are set, so one pass sends every pending
                // route, including both of these values.
                List<PushUpdateRoute> routeList = StreamsManager.getUpdates(context);

                for(PushUpdateRoute route : routeList) {
                    BluetoothManager.sendStreamValue(context, route);
                }
            }
        }
        catch(Exception e)
        {
            log.error("Exception caught in Music receiver.");
        }

    }
}
