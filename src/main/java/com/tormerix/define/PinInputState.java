/*
 * Names the four PIN entry states as the ints 0 to 3, and @IntDef lets lint flag any other value
 * where a PinInputState is expected.
 */
package com.tormerix.define;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@IntDef({
        PinInputState.INPUTSTATE_SUCCESS,
        PinInputState.INPUTSTATE_INPUTING,
        PinInputState.INPUTSTATE_ERROR,
        PinInputState.INPUTSTATE_CANCEL
})
@Retention(RetentionPolicy.SOURCE)
public @interface PinInputState {
    /**
     * 输入成功
     */
    int INPUTSTATE_SUCCESS = 0;
    /**
     * 正在输入密码
     */
    int INPUTSTATE_INPUTING = 1;
    /**
     * 输入错误
     */
    int INPUTSTATE_ERROR = 2;
    /**
     * 取消密码输入
     */
    int INPUTSTATE_CANCEL = 3;
}
