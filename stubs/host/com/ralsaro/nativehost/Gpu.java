// Stand-in for the GPU: a GL10 whose glGenTextures hands out fresh texture names; bound and
// deleted names are kept in bound and deleted. Every other call does nothing.
package com.ralsaro.nativehost;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

public class Gpu {
	public final List<Integer> bound = new ArrayList<Integer>();
	public final List<Integer> deleted = new ArrayList<Integer>();
	private int nextName = 1;

	public final GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class },
		(proxy, method, args) -> {
			if (method.getName().equals("glGenTextures")) {
				int[] names = (int[]) args[1];
				for (int i = 0; i < (Integer) args[0]; i++) {
					// Names count up from 1 and are never reused, while real GL may reuse a
					// deleted name.
					names[(Integer) args[2] + i] = nextName++;
				}
			} else if (method.getName().equals("glBindTexture")) {
				bound.add((Integer) args[1]);
			} else if (method.getName().equals("glDeleteTextures")) {
				int[] names = (int[]) args[1];
				for (int i = 0; i < (Integer) args[0]; i++) {
					deleted.add(names[(Integer) args[2] + i]);
				}
			}
			return null;
		});
}
