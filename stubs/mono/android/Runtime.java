// Stand-in for the Xamarin.Android (Mono) runtime's Java side, which no registry serves.
// Its native half is runtime.c beside it, built by the build into libmonostub.so.
package mono.android;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Registers the peers' method tables and plays the managed side of each forwarded call: it records
 * the call under the table's handler name. The native bridge then does what a managed override that
 * only calls base does: a void callback runs the Java superclass method, a value callback returns
 * the type's default.
 */
public final class Runtime {
	/** One forwarded call as the managed side received it. */
	public record Call(String managedType, String handler, Object self, Object[] args) {}

	/** Each registered class: its managed type name and its method table. */
	public static final Map<Class<?>, String[]> registered = new ConcurrentHashMap<>();
	public static final List<Call> calls = Collections.synchronizedList(new ArrayList<>());
	/** Each bound native, by the bridge's slot: its managed type and handler name. */
	private static final List<String[]> slots = new ArrayList<>();

	static {
		System.loadLibrary("monostub");
	}

	private Runtime() {}

	/** Each table line is "native name:JNI signature:handler name". */
	public static synchronized void register(String managedType, Class<?> type, String methods) {
		registered.put(type, new String[] {managedType, methods});
		for (String line : methods.split("\n")) {
			if (line.isEmpty()) {
				continue;
			}
			String[] entry = line.split(":");
			slots.add(new String[] {managedType, entry[2]});
			bind(type, type.getName().replace('.', '/'), entry[0], entry[1], slots.size() - 1);
		}
	}

	private static native void bind(Class<?> type, String owner, String name, String signature, int slot);

	/** Called by the bridge for every forwarded call. */
	static void invoke(int slot, Object self, Object[] args) {
		String[] entry;
		synchronized (Runtime.class) {
			entry = slots.get(slot);
		}
		if (TypeManager.peer(self) == null) {
			throw new IllegalStateException("no managed peer for this " + self.getClass().getName());
		}
		calls.add(new Call(entry[0], entry[1], self, args));
	}
}
