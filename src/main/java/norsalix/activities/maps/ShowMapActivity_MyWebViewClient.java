/*
 * Supplies a WebViewClient whose page-load callbacks are handled by a managed Mono peer nested in
 * ShowMapActivity. The static block binds n_onPageStarted and n_onPageFinished. Each constructor
 * activates the managed type, one with no arguments and one passing the owning ShowMapActivity.
 * onPageStarted and onPageFinished forward their arguments unchanged, so any work done on a page
 * load happens on the managed side.
 */
package norsalix.activities.maps;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.ArrayList;

import mono.android.IGCUserPeer;
import mono.android.TypeManager;

public class ShowMapActivity_MyWebViewClient extends WebViewClient implements IGCUserPeer {
	static final String __md_methods;
	ArrayList refList;

	// Registers the managed handlers for the native methods with the Mono runtime
	static {
		// Each line of the string gives a native method name, its JNI signature and the managed
		// handler getter, separated by colons.
		__md_methods = "n_onPageStarted:(Landroid/webkit/WebView;Ljava/lang/String;Landroid/graphics/Bitmap;)V:GetOnPageStarted_Landroid_webkit_WebView_Ljava_lang_String_Landroid_graphics_Bitmap_Handler\nn_onPageFinished:(Landroid/webkit/WebView;Ljava/lang/String;)V:GetOnPageFinished_Landroid_webkit_WebView_Ljava_lang_String_Handler\n";
		mono.android.Runtime.register("NorsaLix.Activities.Maps.ShowMapActivity/MyWebViewClient, NorsaLix, Version=1.0.0.0, Culture=neutral, PublicKeyToken=null",
				ShowMapActivity_MyWebViewClient.class, __md_methods);
	}

	public ShowMapActivity_MyWebViewClient() {
		if (getClass() == ShowMapActivity_MyWebViewClient.class) {
			TypeManager.Activate("NorsaLix.Activities.Maps.ShowMapActivity/MyWebViewClient, NorsaLix, Version=1.0.0.0, Culture=neutral, PublicKeyToken=null",
					"", this, new Object[0]);
		}
	}

	public ShowMapActivity_MyWebViewClient(ShowMapActivity activity) {
		if (getClass() == ShowMapActivity_MyWebViewClient.class) {
			// The parameter type string picks the managed constructor that takes a
			// ShowMapActivity, and activity is passed to it as the only argument.
			TypeManager.Activate("NorsaLix.Activities.Maps.ShowMapActivity/MyWebViewClient, NorsaLix, Version=1.0.0.0, Culture=neutral, PublicKeyToken=null",
					"NorsaLix.Activities.Maps.ShowMapActivity, NorsaLix, Version=1.0.0.0, Culture=neutral, PublicKeyToken=null",
					this, new Object[]{activity});
		}
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap bitmap) {
		// bitmap is the page favicon and may be null. It is passed on without any check.
		n_onPageStarted(view, url, bitmap);
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		n_onPageFinished(view, url);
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

	private native void n_onPageFinished(WebView view, String url);

	private native void n_onPageStarted(WebView view, String url, Bitmap bitmap);
}
