// Stand-in for the device's GL context object (android-all's native GLImpl), placed ahead of
// android-all on the test class path: an empty GL, since nothing draws on this host.
package com.google.android.gles_jni;

import javax.microedition.khronos.opengles.GL;

public class GLImpl implements GL {
}
