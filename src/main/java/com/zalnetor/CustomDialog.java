/*
 * Builds a non-cancelable, untitled dialog from a layout, with an optional endless fade pulse and
 * a switch that makes a given dialog dismissable.
 */
package com.zalnetor;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

/**
 * Untitled dialog showing one layout: the progress, insert/swipe and remove-card prompts.
 */
public class CustomDialog extends Dialog {

    public CustomDialog(Context context, int layoutRes) {
        super(context);
        // Must come before setContentView, because Android rejects window features requested after
        // the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(layoutRes);
        setCancelable(false);
    }

    /** Pulses the prompt so the screen shows that it is waiting. */
    public void startAnimation() {
        View content = findViewById(android.R.id.content);
        if (content == null) {
            return;
        }
        AlphaAnimation pulse = new AlphaAnimation(1.0f, 0.4f);
        pulse.setDuration(800);
        // Fades from full to 0.4 opacity in 800 ms and back, so one pulse lasts 1.6 s and it
        // repeats until the animation is cleared.
        pulse.setRepeatMode(Animation.REVERSE);
        pulse.setRepeatCount(Animation.INFINITE);
        content.startAnimation(pulse);
    }

    public void isCanclable(boolean cancelable, CustomDialog dialog) {
        // Acts on the dialog passed in, which need not be this one.
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(cancelable);
    }
}
