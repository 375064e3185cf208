// Stand-in for cwac-cam2's CameraActivity (not served here), in the form the app uses: a public
// static cameraFrag holding the CameraFragment shown while the activity lives, and an
// IntentBuilder that puts each camera option into the Intent that starts it.
package com.commonsware.cwac.cam2;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import java.io.File;

public class CameraActivity extends AbstractCameraActivity {

    public static CameraFragment cameraFrag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This stub adds the fragment straight away. cwac-cam2 first checks that a camera and the
        // permissions it needs are there before it shows its fragment.
        if (savedInstanceState == null) {
            cameraFrag = new CameraFragment();
            getFragmentManager().beginTransaction().add(android.R.id.content, cameraFrag).commit();
        } else {
            cameraFrag = (CameraFragment) getFragmentManager().findFragmentById(android.R.id.content);
        }
    }

    @Override
    protected void onDestroy() {
        if (cameraFrag != null && cameraFrag.getActivity() == this) {
            cameraFrag = null;
        }
        super.onDestroy();
    }

    public static class IntentBuilder {

        private final Intent mIntent;

        public IntentBuilder(Context context) {
            mIntent = new Intent(context, CameraActivity.class);
        }

        public IntentBuilder skipConfirm() {
            mIntent.putExtra("skipConfirm", true);
            return this;
        }

        public IntentBuilder facing(Facing facing) {
            mIntent.putExtra("facing", facing);
            return this;
        }

        public IntentBuilder updateMediaStore() {
            mIntent.putExtra("updateMediaStore", true);
            return this;
        }

        public IntentBuilder mirrorPreview() {
            mIntent.putExtra("mirrorPreview", true);
            return this;
        }

        public IntentBuilder quality(Quality quality) {
            mIntent.putExtra("quality", quality);
            return this;
        }

        public IntentBuilder focusMode(FocusMode focusMode) {
            mIntent.putExtra("focusMode", focusMode);
            return this;
        }

        public IntentBuilder flashMode(FlashMode flashMode) {
            mIntent.putExtra("flashMode", flashMode);
            return this;
        }

        public IntentBuilder zoomStyle(ZoomStyle zoomStyle) {
            mIntent.putExtra("zoomStyle", zoomStyle);
            return this;
        }

        public IntentBuilder to(File output) {
            mIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(output));
            return this;
        }

        public Intent build() {
            return mIntent;
        }
    }
}
