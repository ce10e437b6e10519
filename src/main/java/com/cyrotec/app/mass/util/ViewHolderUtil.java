/*
 * Caches child-view lookups in a SparseArray stored as the parent view's tag, so repeated get
 * calls for an id skip findViewById. The view's tag must hold nothing else, or the cast in get
 * fails.
 */
package com.cyrotec.app.mass.util;

import android.util.SparseArray;
import android.view.View;

/**
 * 用View的tag缓存findViewById结果的ViewHolder实现
 *
 */
public class ViewHolderUtil {

    private ViewHolderUtil() {
    }

    @SuppressWarnings("unchecked")
    public static <T extends View> T get(View view, int id) {
        SparseArray<View> viewHolder = (SparseArray<View>) view.getTag();
        if (viewHolder == null) {
            viewHolder = new SparseArray<View>();
            view.setTag(viewHolder);
        }
        View childView = viewHolder.get(id);
        // A lookup that returns null is stored as null, so it is retried on the next call.
        if (childView == null) {
            childView = view.findViewById(id);
            viewHolder.put(id, childView);
        }
        return (T) childView;
    }


}
