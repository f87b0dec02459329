package com.weldenia.saadlmjarred2016;

import android.app.Activity;
import android.view.View;

/**
 * What a fallback network knows of the chain that chose it.
 */
interface FallbackController {
    void resetFallbackIndex();

    void showNextFallbackNetwork(Activity activity, View networkView);
}
