/*
 * Single-method callback receiving SaleResponseData results together with a boolean notification
 * flag.
 */
package com.repository.service_callback;

import com.belrivio.asynctask.SaleResponseData;

import java.util.ArrayList;

public interface SaleResponseCallBack {
    void saleResponseCallBack(ArrayList<SaleResponseData> arrayListResponseData, boolean notificationResponse);
}
