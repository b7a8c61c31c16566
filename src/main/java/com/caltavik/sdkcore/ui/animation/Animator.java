/*
 * Contract for playing entry, exit and re-entry animations on a given view.
 */
package com.caltavik.sdkcore.ui.animation;

import android.view.View;

public interface Animator {



    public void entryAnimation(View view);


    public void exitAnimation(View view);


    public void reEntryAnimation(View view);

}
