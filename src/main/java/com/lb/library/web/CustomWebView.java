/*
 * WebView subclass that guards text-selection action modes. Every ActionMode.Callback passed to
 * any startActionMode or startActionModeForChild overload is wrapped in CustomActionCallback. The
 * wrapper forwards each call to the original callback, logs any exception it throws, and returns a
 * fixed fallback instead. On API 21 and 22 the view is also built on a configuration context
 * created from an empty Configuration rather than on the given context.
 */
package com.lb.library.web;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.util.AttributeSet;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;

import com.lb.library.Logger;

public class CustomWebView extends WebView {

    public CustomWebView(Context context, AttributeSet attrs) {
        // The context passes through wrapContext before it reaches WebView.
        super(wrapContext(context), attrs);
    }
    
    public static Context wrapContext(Context context) {
        // True only for SDK 21 and 22 (LOLLIPOP or higher and below M); every other version gets
        // the given context back unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            return context.createConfigurationContext(new Configuration());
        return context;
    }
    
    @Override
    public ActionMode startActionMode(ActionMode.Callback callback) {
        // All four overloads wrap the callback, so the same protection applies whichever path the
        // framework takes.
        return super.startActionMode(new CustomActionCallback(callback));
    }
    
    @Override
    public ActionMode startActionMode(ActionMode.Callback callback, int type) {
        return super.startActionMode(new CustomActionCallback(callback), type);
    }

    @Override
    public ActionMode startActionModeForChild(View originalView, ActionMode.Callback callback) {
        return super.startActionModeForChild(originalView, new CustomActionCallback(callback));
    }

    @Override
    public ActionMode startActionModeForChild(View originalView, ActionMode.Callback callback, int type) {
        return super.startActionModeForChild(originalView, new CustomActionCallback(callback), type);
    }
    
    /**
     * Delegates each ActionMode.Callback method; when the delegate is null it returns the same
     * defaults used after an exception.
     */
    private static class CustomActionCallback implements ActionMode.Callback {
        
        private ActionMode.Callback callback;
        
        public CustomActionCallback(ActionMode.Callback callback) {
            super();
            this.callback = callback;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem menu) {
            // A fallback of true reports the item click as handled even when the delegate threw.
            return callback != null ? callValue(()->callback.onActionItemClicked(mode, menu), true) : true;
        }

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            // Returning true lets the action mode be created even if the delegate is null or
            // failed.
            return callback != null ? callValue(()->callback.onCreateActionMode(mode, menu), true) : true;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            if (callback != null)
                callVoid(() -> callback.onDestroyActionMode(mode));
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // The fallback false means the menu is reported as not updated.
            return callback != null ? callValue(()->callback.onPrepareActionMode(mode, menu), false) : false;
        }
        
        // Runs the wrapped call, logging any exception and returning the fallback instead
        private static boolean callValue(BooleanCallable callable, boolean fallback) {
            try {
                return callable.call();
            } catch (Exception e) {
                Logger.error("CustomActionCallBack", e);
            }
            return fallback;
        }
        
        /**
         * Same pattern as callValue for calls without a result: any exception is logged and
         * swallowed.
         */
        private static void callVoid(VoidCallable callable) {
            try {
                callable.call();
            } catch (Exception e) {
                Logger.error("CustomActionCallBack", e);
            }
        }

        /**
         * Own functional interfaces instead of Callable, whose call declares a checked exception,
         * so the wrapped calls can be written as plain lambdas.
         */
        private interface BooleanCallable {
            boolean call();
        }

        private interface VoidCallable {
            void call();
        }
    }
}
