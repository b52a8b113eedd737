// Test-only stand-in for Android's EGLContext: the JVM has no EGL, so getEGL() answers with a proxy
// whose calls succeed and do nothing. Surefire puts it ahead of android-all, so MyActivity comes up
// under Robolectric (libGDX's render thread never gets a surface there).
package javax.microedition.khronos.egl;

import java.lang.reflect.Proxy;
import javax.microedition.khronos.opengles.GL;

public abstract class EGLContext {
	private static final EGL EGL_INSTANCE = (EGL) Proxy.newProxyInstance(
			EGLContext.class.getClassLoader(), new Class<?>[] { EGL10.class }, (proxy, method, args) -> {
				if (method.getName().equals("eglChooseConfig") && args[4] != null)
					((int[]) args[4])[0] = 1;
				Class<?> r = method.getReturnType();
				if (r == boolean.class)
					return true;
				if (r == int.class)
					return EGL10.EGL_SUCCESS;
				return null;
			});

	public static EGL getEGL() {
		return EGL_INSTANCE;
	}

	public abstract GL getGL();
}
