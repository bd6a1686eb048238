/*
 * Hands an Android activity's lifecycle to a managed Mono peer. The static block binds n_onCreate
 * and n_onResume to managed handlers, the constructor creates the managed object, and onCreate and
 * onResume pass their calls to it unchanged.
 */
package norsalix.activities.info;

import android.os.Bundle;

import bk.android.ui.ExtendedActivity;

import java.util.ArrayList;

import mono.android.IGCUserPeer;
import mono.android.TypeManager;

public class InfoActivity extends ExtendedActivity implements IGCUserPeer {
	static final String __md_methods;
	ArrayList refList;

	// Registers the managed handlers for the native methods with the Mono runtime
	static {
		__md_methods = "n_onCreate:(Landroid/os/Bundle;)V:GetOnCreate_Landroid_os_Bundle_Handler\nn_onResume:()V:GetOnResumeHandler\n";
		mono.android.Runtime.register("NorsaLix.Activities.Info.InfoActivity, NorsaLix, Version=1.0.0.0, Culture=neutral, PublicKeyToken=null",
				InfoActivity.class, __md_methods);
	}

	public InfoActivity() {
		// Instances of a subclass skip activation here. With no parameter types named and an empty
		// argument array, the managed constructor that takes no arguments is used.
		if (getClass() == InfoActivity.class) {
			TypeManager.Activate("NorsaLix.Activities.Info.InfoActivity, NorsaLix, Version=1.0.0.0, Culture=neutral, PublicKeyToken=null",
					"", this, new Object[0]);
		}
	}

	@Override
	public void onCreate(Bundle bundle) {
		n_onCreate(bundle);
	}

	@Override
	public void onResume() {
		n_onResume();
	}

	@Override
	public void monodroidAddReference(Object reference) {
		// The list is created on the first add, so an object that never receives a reference keeps
		// refList null.
		if (refList == null) {
			refList = new ArrayList<>();
		}
		refList.add(reference);
	}

	@Override
	public void monodroidClearReferences() {
		if (refList != null) {
			refList.clear();
		}
	}

	private native void n_onCreate(Bundle bundle);

	private native void n_onResume();
}
