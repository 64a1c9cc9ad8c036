// Stand-in for the B4A runtime's JavaObject: calls a public method of the wrapped object by name.
package anywheresoftware.b4j.object;

import anywheresoftware.b4a.AbsObjectWrapper;
import java.lang.reflect.Method;

public class JavaObject extends AbsObjectWrapper<Object> {
	private static final java.util.Map<Class<?>, Class<?>> BOXES = java.util.Map.of(float.class, Float.class, int.class, Integer.class,
			long.class, Long.class, double.class, Double.class, boolean.class, Boolean.class);

	/** The first public method with this name whose parameters accept the arguments. */
	public Object RunMethod(String name, Object[] args) throws Exception {
		for (Method m : getObject().getClass().getMethods()) {
			if (m.getName().equals(name) && accepts(m.getParameterTypes(), args))
				return m.invoke(getObject(), args);
		}
		throw new NoSuchMethodException(getObject().getClass().getName() + "." + name);
	}

	private static boolean accepts(Class<?>[] types, Object[] args) {
		if (types.length != args.length)
			return false;
		for (int i = 0; i < types.length; i++) {
			Class<?> t = types[i].isPrimitive() ? BOXES.get(types[i]) : types[i];
			if (t == null || (args[i] != null && !t.isInstance(args[i])))
				return false;
		}
		return true;
	}
}
