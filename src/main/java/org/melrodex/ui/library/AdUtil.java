/*
 * Keeps one shared static ad view and destroys it on request.
 */
package org.melrodex.ui.library;

import android.app.Activity;

import com.google.ads.AdView;

public class AdUtil {
	public static AdView adMainView = null;
	public static void showAD(Activity mainActivity){
	}
	
	public static void destroyMainAd() {
		// Skips destroying while no view has been assigned.
		if(adMainView !=null)
			adMainView.destroy();	
	}

}
