// Test-only stand-in for Android's GLImpl, whose static initializer is native: EGL10's constants
// build it, and the JVM has no GL.
package com.google.android.gles_jni;

public class GLImpl implements javax.microedition.khronos.opengles.GL {
}
