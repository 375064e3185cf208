// Stand-in for cwac-cam2's Facing (not served here): which camera CameraActivity opens.
package com.commonsware.cwac.cam2;

public enum Facing {FRONT, BACK}
