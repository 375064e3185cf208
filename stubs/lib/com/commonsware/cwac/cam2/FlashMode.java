// Stand-in for cwac-cam2's FlashMode (not served here): the flash setting CameraActivity uses.
package com.commonsware.cwac.cam2;

public enum FlashMode {OFF, ALWAYS, AUTO, REDEYE}
