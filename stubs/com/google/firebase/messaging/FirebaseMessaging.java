// Stand-in for Firebase Cloud Messaging's FirebaseMessaging and its token task, which no registry
// serves. The token is a random id kept for the process.
package com.google.firebase.messaging;

import java.util.UUID;

public final class FirebaseMessaging {
	private static final FirebaseMessaging instance = new FirebaseMessaging();
	private static final String token = UUID.randomUUID().toString();

	private FirebaseMessaging() {
	}

	/** The instance. */
	public static FirebaseMessaging getInstance() {
		return instance;
	}

	/** The task that yields this device's token. */
	public Task getToken() {
		return new Task(token);
	}

	public interface OnCompleteListener {
		void onComplete(Task task);
	}

	public static final class Task {
		private final String result;

		Task(String result) {
			this.result = result;
		}

		public String getResult() {
			return result;
		}

		/** Hands the completed task to the listener. */
		public void addOnCompleteListener(OnCompleteListener listener) {
			// Calls the listener at once on the caller's thread, whereas Play services Tasks post
			// it to the main thread.
			listener.onComplete(this);
		}
	}
}
