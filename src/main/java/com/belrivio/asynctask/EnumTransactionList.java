/*
 * Lists the transaction kinds as plain enum constants, with no fields.
 */
package com.belrivio.asynctask;

public enum EnumTransactionList {

    SALE,COP,VOID,PRE_AUTH,PURCHASE_CASHBACK,SALE_LOAD_MONEY,SALE_BALANCE_CHECK

}
