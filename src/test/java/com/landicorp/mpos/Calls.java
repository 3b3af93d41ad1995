/*
 * Gives a dynamic proxy for any callback interface that records each method call as its name plus
 * argument array in a synchronized list and returns null. await runs the main looper, then scans
 * the list for the wanted call and removes and returns the first match. Repeated awaits of one
 * name therefore consume matching calls one at a time, whatever order they arrived in.
 */
package com.landicorp.mpos;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Records the calls made on a callback interface, and waits on the main looper for one of them. */
public class Calls {

	/**
	 * Synchronized because callbacks may come from reader or socket threads while await reads on
	 * the test thread; await still locks the list by hand while iterating.
	 */
	private final List<Object[]> calls = Collections.synchronizedList(new ArrayList<Object[]>());

	/** A callback of the interface that records each call made on it. */
	public <T> T of(Class<T> type) {
		return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type },
				(proxy, method, args) -> {
					// args is null for a method with no parameters, so await then returns null.
					calls.add(new Object[] { method.getName(), args });
					return null;
				}));
	}

	public boolean isEmpty() {
		return calls.isEmpty();
	}

	/** Idles the main looper until the call comes, and returns its arguments; an onError before it fails. */
	public Object[] await(String name) throws InterruptedException {
		// Makes up to 1000 rounds of an idle plus a 10 ms sleep, so the wait lasts at least ten
		// seconds before failing.
		for (int i = 0; i < 1000; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			synchronized (calls) {
				for (Object[] call : calls) {
					if (call[0].equals(name)) {
						// Returning right after the removal ends the iteration, so the list is
						// never iterated after it changes.
						calls.remove(call);
						return (Object[]) call[1];
					} else if (call[0].equals("onError")) {
						// Only an onError recorded before the match fails the test;
						// await("onError") matches the first branch and returns the error's
						// arguments.
						fail("onError " + Arrays.toString((Object[]) call[1]));
					}
				}
			}
			Thread.sleep(10);
		}
		// The message counts the calls still recorded, none of them the one awaited.
		throw new AssertionError("no " + name + " in " + calls.size() + " calls");
	}
}
