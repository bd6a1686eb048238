/*
 * Routes this Android activity's creation and resume to a managed Mono peer. The constructor
 * creates that peer, and the static block binds its handlers to n_onCreate and n_onResume. The
 * managed side can pin Java objects to the activity through monodroidAddReference and release them
 * all with monodroidClearReferences.
 */
package norsalix.activities.maps;

import android.os.Bundle;

import bk.android.ui.ExtendedActivity;

import java.util.ArrayList;

import mono.android.IGCUserPeer;
import mono.android.TypeManager;

public class ShowMapActivity extends ExtendedActivity implements IGCUserPeer {
	static final String __md_methods;
	/**
	 * Strong references held here keep added objects alive while this activity is reachable.
	 */
	ArrayList refList;

	// Registers the managed handlers for the native methods with the Mono runtime
	static {
		__md_methods = "n_onCreate:(Landroid/os/Bundle;)V:GetOnCreate_Landroid_os_Bundle_Handler\nn_onResume:()V:GetOnResumeHandler\n";
		mono.android.Runtime.register("NorsaLix.Activities.Maps.ShowMapActivity, NorsaLix, Version=1.0.0.0, Culture=neutral, PublicKeyToken=null",
				ShowMapActivity.class, __md_methods);
	}

	public ShowMapActivity() {
		if (getClass() == ShowMapActivity.class) {
			TypeManager.Activate("NorsaLix.Activities.Maps.ShowMapActivity, NorsaLix, Version=1.0.0.0, Culture=neutral, PublicKeyToken=null",
					"", this, new Object[0]);
		}
	}

	@Override
	public void onCreate(Bundle bundle) {
		// The saved-state bundle is null on a first launch and passes through as is.
		n_onCreate(bundle);
	}

	@Override
	public void onResume() {
		n_onResume();
	}

	@Override
	public void monodroidAddReference(Object reference) {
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
