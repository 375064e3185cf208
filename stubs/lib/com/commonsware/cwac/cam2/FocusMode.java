// Stand-in for cwac-cam2's FocusMode (not served here): the focus setting CameraActivity uses.
package com.commonsware.cwac.cam2;

public enum FocusMode {CONTINUOUS, OFF, EDOF}
