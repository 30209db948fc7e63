/*
 * Creates or reuses a list row's holder for adapters. getOrCreateViewHolder reuses the holder
 * tagged on a recycled view of the right type. Otherwise it inflates the layout, creates a holder
 * by reflection, and init binds the holder and the view to each other.
 */
package org.emdev.ui.d;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Base of a list row's view holder; the row's view carries its holder as its tag.
 */
public abstract class BaseViewHolder {

    private View view;

    public void init(final View view) {
        this.view = view;
        view.setTag(this);
    }

    public View getView() {
        return view;
    }

    public static <T extends BaseViewHolder> T getOrCreateViewHolder(final Class<T> type, final int layout,
            final View convertView, final ViewGroup parent) {
        if (convertView != null && type.isInstance(convertView.getTag())) {
            return type.cast(convertView.getTag());
        }
        // Passing parent with attach false gives the row the parent's layout params without adding
        // it.
        final View view = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
        try {
            // The holder class needs an accessible no-argument constructor; failures become an
            // IllegalStateException.
            final T holder = type.newInstance();
            holder.init(view);
            return holder;
        } catch (final ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
