/*
 * Reacts to a push broadcast whose extras carry a JSON string under "com.parse.Data". When that
 * JSON has a "url" entry, it opens UpdateWatchActivity and passes the URL in the
 * "update_kernel_file_url.vos" extra.
 */
package com.jalveza.com.android.vos.update;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class PushUpdateReceiver extends BroadcastReceiver {
  private static final String TAG = PushUpdateReceiver.class.getName();

  public PushUpdateReceiver() {
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    JSONObject json = null;
    try {
      String action = intent.getAction();
      String channel = intent.getExtras().getString("com.parse.Channel");
       json = new JSONObject(intent.getExtras().getString("com.parse.Data"));

      // this is to get all the keys
      Iterator<String> itr = json.keys();
      while (itr.hasNext()) {
        String thisKey = itr.next();
      }

      // JSONObject.get throws JSONException for a missing key, so a payload without "url" goes to
      // the catch below instead of skipping this block.
      if (json.get("url")!=null) {
        Log.d("TEST", "TEST - push update receiver");
        Intent updateWatchActivity = new Intent(context, UpdateWatchActivity.class);
        // A receiver's context is not an Activity, so starting an activity from it needs
        // FLAG_ACTIVITY_NEW_TASK.
        updateWatchActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        updateWatchActivity.putExtra("update_kernel_file_url.vos", json.get("url").toString());
        context.startActivity(updateWatchActivity);

      }
    } catch(JSONException e) {
      Log.d(TAG, "JSONException: " + e.getMessage());
    }
  }
}
