/*
 * Drives a main-menu view's renderer by hand so tests can run without a GL thread. The constructor
 * reads the view's renderer and GL wrapper by reflection and wraps a proxy GL10 whose calls do
 * nothing. It then replays surface created, surface changed and one draw, in that order. frames
 * draws more frames with the same wrapped GL, so it relies on the constructor having run those
 * first callbacks.
 */
package telvetro.toolbox;

import android.opengl.GLSurfaceView;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL;
import javax.microedition.khronos.opengles.GL10;

import telvetro.toolbox.views.MainView3D;

/**
 * Plays the GL thread for the main menu, which the host never starts (no EGL): hands the view's
 * renderer a no-op GL10, wrapped by the view's own GL wrapper, as GLSurfaceView would.
 */
public class GLHost {
	public static final GL10 NO_OP_GL = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(),
			new Class<?>[] { GL10.class }, (proxy, method, args) -> {
				Class<?> type = method.getReturnType();
				// Primitive int and boolean returns cannot be null, because unboxing null would
				// throw, so they get 0 and false; every other return gets null.
				return type == int.class ? 0 : type == boolean.class ? false : null;
			});

	private final GLSurfaceView.Renderer renderer;
	private final GL10 gl;

	public GLHost(MainView3D view, int width, int height) throws Exception {
		renderer = (GLSurfaceView.Renderer) field(MainView3D.class, "render").get(view);
		GLSurfaceView.GLWrapper wrapper = (GLSurfaceView.GLWrapper) field(GLSurfaceView.class, "mGLWrapper").get(view);
		// Calls wrap on the view's mGLWrapper field, so the view must have set a wrapper first; a
		// null field fails here.
		gl = (GL10) wrapper.wrap((GL) NO_OP_GL);
		renderer.onSurfaceCreated(gl, null);
		renderer.onSurfaceChanged(gl, width, height);
		renderer.onDrawFrame(gl);
	}

	public void frames(int n) {
		// An n of zero or less draws nothing.
		for (int i = 0; i < n; i++) renderer.onDrawFrame(gl);
	}

	private static Field field(Class<?> c, String name) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}
}
