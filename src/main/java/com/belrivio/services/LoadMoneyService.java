/*
 * Parses the load money reply by handing it to the sale reply parser of
 * SaleCashTransactionRequest, so both replies are read the same way.
 */
package com.belrivio.services;

import android.content.Context;

import com.belrivio.asynctask.SaleCashTransactionRequest;
import com.belrivio.asynctask.SaleResponseData;

import java.util.ArrayList;

/**
 * Reads the host's reply to a load money (064) or balance update (065) request; it has the shape
 * of a sale reply.
 */
public class LoadMoneyService {

    public ArrayList<SaleResponseData> funGetLoadMoneyResponse(String response, Context context) {
        // A new request object is built on every call, and only its parser is used.
        return new SaleCashTransactionRequest().funGetSaleResponse(response, context);
    }
}
