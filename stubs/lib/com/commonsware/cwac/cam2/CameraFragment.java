// Stand-in for cwac-cam2's CameraFragment (not served here): the capture screen inside
// CameraActivity. There is no camera on the host, so its view is a blank preview, and
// takePicture() ends the activity with RESULT_OK and the requested output Uri, as a capture
// without confirmation does; no image is written.
package com.commonsware.cwac.cam2;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class CameraFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new View(getActivity());
    }

    public void takePicture() {
        Activity activity = getActivity();
        Uri output = activity.getIntent().getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        activity.setResult(Activity.RESULT_OK, new Intent().setData(output));
        activity.finish();
    }
}
