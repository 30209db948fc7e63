/*
 * Lets library code reach its screen without knowing its class: the activity, its context, a
 * progress switch and filling an image view with a thumbnail.
 */
package org.melrodex.ui.library;

import android.content.Context;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

public interface IBrowserActivity {

    AppCompatActivity getActivity();

    Context getContext();

    void showProgress(boolean show);

    void loadThumbnail(String path, ImageView imageView, int defaultResId);
}
