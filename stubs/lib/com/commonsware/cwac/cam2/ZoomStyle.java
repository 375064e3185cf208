// Stand-in for cwac-cam2's ZoomStyle (not served here): how CameraActivity lets the user zoom.
package com.commonsware.cwac.cam2;

public enum ZoomStyle {PINCH, SEEKBAR}
