/*
 * Single-method callback receiving a list of SaleResponseData results plus a boolean notification
 * flag.
 */
package com.repository.service_callback;

import com.belrivio.asynctask.SaleResponseData;

import java.util.ArrayList;

public interface CheckTranStateResponseCallback {
    void checkTranStateResponseCallBack(ArrayList<SaleResponseData> arrayListResponseData, boolean notificationResponse);
}
