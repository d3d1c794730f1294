/*
 * Parses a status-check reply with the sale-reply parser of a new SaleCashTransactionRequest, so
 * the result has the same list form as a sale's.
 */
package com.zalnetor;

import android.content.Context;

import com.belrivio.asynctask.SaleCashTransactionRequest;
import com.belrivio.asynctask.SaleResponseData;

import java.util.ArrayList;

/**
 * Reads the host's reply to a transaction status check (058): the original sale's reply, or
 * "98|No Record Found" when the host never booked it.
 */
public class CheckTransactionService {

    public ArrayList<SaleResponseData> funGetCheckTransactionStausResponse(String response, Context context) {
        return new SaleCashTransactionRequest().funGetSaleResponse(response, context);
    }
}
