package com.weldenia.saadlmjarred2016;

import android.view.View;

final class ViewLookup {

    /** The view with this id in root's tree (root itself included), or null. */
    static View findView(View root, int id) {
        return root.findViewById(id);
    }
}
