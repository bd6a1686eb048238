// Stand-in for the Xamarin.Android (Mono) runtime's TypeManager, which no registry serves.
package mono.android;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

/** Keeps the managed peer that each activated Java peer stands for. */
public final class TypeManager {
	/** A managed peer: its type and the arguments its managed constructor got. */
	public record Peer(String managedType, Object[] args) {}

	private static final Map<Object, Peer> peers = Collections.synchronizedMap(new WeakHashMap<>());

	private TypeManager() {}

	/** The signature lists the managed constructor's parameter types, separated by ':'. */
	public static void Activate(String typeName, String signature, Object instance, Object[] args) {
		int types = signature.isEmpty() ? 0 : signature.split(":").length;
		if (types != args.length) {
			throw new IllegalArgumentException(typeName + ": " + types + " parameter types for " + args.length + " arguments");
		}
		// Only records the pair, whereas the Xamarin runtime's Activate builds the managed object
		// through its native side.
		peers.put(instance, new Peer(typeName, args));
	}

	public static Peer peer(Object instance) {
		return peers.get(instance);
	}
}
