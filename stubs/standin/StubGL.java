/*
 * Stands in for the device's OpenGL ES 1.0 renderer (javax.microedition.khronos.opengles.GL10 from EGL),
 * which is not there under Robolectric: it draws nothing, hands out increasing texture ids from
 * glGenTextures, answers 0/false/null to everything else and records the calls that place things.
 */
package standin;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

public class StubGL implements InvocationHandler {
	/** glBindTexture, glLoadIdentity, glTranslatef, glScalef, glScissor calls in order: { name, args... } */
	public final List<Object[]> calls = new ArrayList<Object[]>();
	private int nextTexture = 1;
	public final GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(),
			new Class<?>[] { GL10.class }, this);

	public Object invoke(Object proxy, Method m, Object[] args) {
		String n = m.getName();
		if (n.equals("glGenTextures")) {
			int[] ids = (int[]) args[1];
			for (int i = 0; i < (Integer) args[0]; i++)
				ids[(Integer) args[2] + i] = nextTexture++;
		} else if (n.equals("glBindTexture") || n.equals("glTranslatef") || n.equals("glScalef")
				|| n.equals("glScissor") || n.equals("glLoadIdentity")) {
			List<Object> call = new ArrayList<Object>();
			call.add(n);
			if (args != null)
				call.addAll(Arrays.asList(args));
			calls.add(call.toArray());
		} else if (n.equals("equals"))
			return proxy == args[0];
		else if (n.equals("hashCode"))
			return System.identityHashCode(proxy);
		else if (n.equals("toString"))
			return "StubGL";
		Class<?> r = m.getReturnType();
		if (r == boolean.class)
			return false;
		if (r.isPrimitive() && r != void.class)
			return r == float.class ? (Object) 0f : r == long.class ? (Object) 0L : (Object) 0;
		return null;
	}
}
