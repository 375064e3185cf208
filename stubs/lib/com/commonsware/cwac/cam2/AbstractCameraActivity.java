// Stand-in for cwac-cam2's AbstractCameraActivity (not served here): the base of CameraActivity,
// carrying the picture quality the app asks for.
package com.commonsware.cwac.cam2;

import android.app.Activity;

public abstract class AbstractCameraActivity extends Activity {

    public enum Quality {HIGH}
}
