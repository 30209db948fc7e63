/*
 * Checks how CustomWebView wraps the ActionMode.Callback given to startActionMode. The wrapper
 * reaches a parent through startActionModeForChild, where the test captures it and then calls it
 * directly with null arguments. When the wrapped callback throws, each call is logged under
 * CustomActionCallBack and answered with a fallback: true for create and for item clicks, false
 * for prepare. A null callback gets the same answers.
 */
package com.lb.library.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class CustomWebViewTest {

    /** Takes the callback that the web view hands to its parent. */
    private static class Parent extends FrameLayout {
        /**
         * Whatever the child passed up last; null until startActionMode is called.
         */
        ActionMode.Callback callback;

        Parent(Context context) {
            super(context);
        }

        @Override
        public ActionMode startActionModeForChild(View originalView, ActionMode.Callback callback, int type) {
            // Returning null means no real action mode starts; the test only needs the callback.
            this.callback = callback;
            return null;
        }
    }

    private ActionMode.Callback wrap(ActionMode.Callback callback) {
        Context context = RuntimeEnvironment.getApplication();
        Parent parent = new Parent(context);
        CustomWebView webView = new CustomWebView(context, null);
        parent.addView(webView);
        // The request climbs to Parent, which keeps the wrapper that wrap returns.
        webView.startActionMode(callback);
        return parent.callback;
    }

    @Test
    public void throwingCallbackIsLoggedAndFallsBack() {
        ActionMode.Callback wrapped = wrap(new ActionMode.Callback() {
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                throw new IllegalStateException("create");
            }

            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                throw new IllegalStateException("prepare");
            }

            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                throw new IllegalStateException("click");
            }

            public void onDestroyActionMode(ActionMode mode) {
                throw new IllegalStateException("destroy");
            }
        });

        assertTrue(wrapped.onCreateActionMode(null, null));
        assertFalse(wrapped.onPrepareActionMode(null, null));
        assertTrue(wrapped.onActionItemClicked(null, null));
        wrapped.onDestroyActionMode(null);
        // One entry for each throwing call: create, prepare, click and destroy.
        assertEquals(4, ShadowLog.getLogsForTag("CustomActionCallBack").size());
    }

    @Test
    public void nullCallbackGetsTheFallbacks() {
        ActionMode.Callback wrapped = wrap(null);

        // With no callback to call, these answers come from the wrapper alone.
        assertTrue(wrapped.onCreateActionMode(null, null));
        assertFalse(wrapped.onPrepareActionMode(null, null));
        assertTrue(wrapped.onActionItemClicked(null, null));
    }
}
