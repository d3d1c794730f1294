/*
 * Callback receiving VoidResponseData results; GetVoidDetails passes true only when the reply
 * succeeds.
 */
package com.repository.service_callback;

import com.repository.model.VoidResponseData;

import java.util.ArrayList;

public interface VoidResponseCallBack {
    void voidResponseCallBack(ArrayList<VoidResponseData> arrayListResponseData, boolean notificationResponse);
}
