/*
 * Fades a button while it is pressed by lowering its alpha on touch-down and restoring it on up or
 * cancel.
 */
package com.zalnetor;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatButton;

/**
 * Button that answers a touch with a short fade, as a ripple would on older devices.
 */
public class ClsRippleView extends AppCompatButton {

    public ClsRippleView(Context context) {
        super(context);
    }

    public ClsRippleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ClsRippleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            setAlpha(0.6f);
        } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            setAlpha(1f);
        }
        // The parent's result is returned, so clicks and long clicks still fire; a finger sliding
        // off the button keeps the fade until up or cancel.
        return super.onTouchEvent(event);
    }
}
