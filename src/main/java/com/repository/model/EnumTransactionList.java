/*
 * Names the transaction types as enum constants that code can switch on and compare by identity.
 */
package com.repository.model;

public enum EnumTransactionList {
    SALE,
    COP,
    VOID,
    PRE_AUTH,
    PURCHASE_CASHBACK,
    SALE_LOAD_MONEY,
    SALE_BALANCE_UPDATE,
    SALE_BALANCE_ENQUIRY,
    PREPAID,
    REWARD,
    PREPAID_ISSUECARD,
    PREPAID_TOPUP,
    PREPAID_WITHDRAWAL
}
