package com.weldenia.saadlmjarred2016;

import android.content.res.Resources;
import android.widget.ImageView;

final class ImageLoader {

    /**
     * Shows the drawable in the image view. The screens drop it again in onDestroy.
     */
    static void loadBackground(ImageView imageView, Resources resources, int drawableId) {
        imageView.setImageDrawable(resources.getDrawable(drawableId));
    }
}
