/*
 * List-row holder that caches views by id in a SparseArray, so each id is searched in the row's
 * view tree once and later calls reuse the view; the typed getters all cast through getView.
 */
package me.seven.support_framework.base.adapter;

import android.support.annotation.IdRes;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * A list row that finds its views by id once and keeps them.
 */
public class BaseViewHolder extends RecyclerView.ViewHolder {

    private final SparseArray<View> views = new SparseArray<>();

    public BaseViewHolder(View itemView) {
        super(itemView);
    }

    public View getView(@IdRes int id) {
        // A missing id is cached as null, and since null counts as not cached, every later call
        // searches again.
        View view = views.get(id);
        if (null == view) {
            view = itemView.findViewById(id);
            views.put(id, view);
        }
        return view;
    }

    public ImageView getImageView(@IdRes int id) {
        // The cast throws ClassCastException when the id belongs to another view type.
        return (ImageView) getView(id);
    }

    public TextView getTextView(@IdRes int id) {
        return (TextView) getView(id);
    }

    public CheckBox getCheckBox(@IdRes int id) {
        return (CheckBox) getView(id);
    }

    public FrameLayout getFrameLayout(@IdRes int id) {
        return (FrameLayout) getView(id);
    }

    public RelativeLayout getRelativeLayout(@IdRes int id) {
        return (RelativeLayout) getView(id);
    }
}
