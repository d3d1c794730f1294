/*
 * Declares the int codes for transaction types, together with an IntDef annotation that lets lint
 * check that an annotated int is one of the listed codes. The first group is numbered 0x101 to
 * 0x10F. The FUN_ names reuse those values, so FUN_SALE equals ONLINE_PAY at 0x102, and the later
 * FUN_ codes continue by counting upward. SOURCE retention drops the annotation at compile time,
 * so the check happens only in tooling and never at run time.
 */
package com.tormerix.define;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
@IntDef({
        TransactionType.MSC_PAY,
        TransactionType.ONLINE_PAY,
        TransactionType.ONLINE_INQUIRY,
        TransactionType.ONLINE_CREDIT_FOR_LOAD,
        TransactionType.OFFLINE_INQUIRY,
        TransactionType.ONLINE_CANCEL,
        TransactionType.GET_TRACK2,
        TransactionType.PRE_AUTH,
        TransactionType.PRE_AUTH_COMPLETE_REQUEST,
        TransactionType.PRE_AUTH_CANCEL,
        TransactionType.PRE_AUTH_COMPLETE_NOTIFIATION,
        TransactionType.PRE_AUTH_COMPLETE_CANCEL,
        TransactionType.NO_PBOC,
        TransactionType.READ_IC_CARD_OFFLINE_INFO,
        TransactionType.ONLINE_CREDIT_FOR_CIRCLE,
        TransactionType.FUN_SALE,
        TransactionType.FUN_SALEVOID,
        TransactionType.FUN_REFUND,
        TransactionType.FUN_PREAUTH,
        TransactionType.FUN_PREAUTH_VOID,
        TransactionType.FUN_PREAUTH_COMPLETE_NOTIFY,
        TransactionType.FUN_PREAUTH_COMPLETE_REQUEST,
        TransactionType.FUN_PREAUTH_COMPLETE_REQUEST_VOID,
        TransactionType.FUN_PREAUTH_QUERY,
        TransactionType.FUN_HAND_PREAUTHVOID,
        TransactionType.FUN_HAND_PREAUTHCOMPLETE,
        TransactionType.FUN_HAND_PREAUTHCOMPLETE_VOID,
        TransactionType.FUN_STAGE_SALE,
        TransactionType.FUN_STAGE_SALEVOID,
        TransactionType.FUN_STAGE_REFUND,
        TransactionType.FUN_FIND_SIGN,
        TransactionType.FUN_FIND_SIGN_REQUEST,
        TransactionType.FUN_FIND_CHECK,
        TransactionType.FUN_FIND_COLLECTION,
        TransactionType.FUN_CASH_COLLECTION,
        TransactionType.FUN_UPCASH_SALE_CL,
        TransactionType.FUN_UPCASH_SALE,
        TransactionType.FUN_UPCASH_QUERY_BALANCE,
        TransactionType.FUN_UPCASH_QUERY_DETAIL,
        TransactionType.FUN_UPCASH_OFFLINE_REFUND,
        TransactionType.FUN_QUERYBALANCE,
        TransactionType.FUN_EC_TRANSFER_CASH,
        TransactionType.FUN_EC_TRANSFER_FROM,
        TransactionType.FUN_EC_TRANSFER_NOFROM,
        TransactionType.FUN_EC_TRANSDER_CASH_VOID,
        TransactionType.FUN_CASHBACK,
        TransactionType.FUN_RUPAY_UPDATE_BALANCE,
        TransactionType.FUN_FUNDS_INQUIRY,

})
public @interface TransactionType {
    // OFFSET and TYPEBEGIN are plain constants outside the IntDef list; TYPEBEGIN equals MSC_PAY,
    // 0x101.
    int OFFSET = 0x100;
    int MSC_PAY = 0x101;
    int ONLINE_PAY = 0x102;        //联机消费
    int ONLINE_INQUIRY = 0x103;    //联机余额查询
    int ONLINE_CREDIT_FOR_LOAD = 0x104;
    int OFFLINE_INQUIRY = 0x105;
    int ONLINE_CANCEL = 0x106;
    int GET_TRACK2 = 0x107;
    int PRE_AUTH = 0x108;
    int PRE_AUTH_COMPLETE_REQUEST = 0x109;
    int PRE_AUTH_CANCEL = 0x10A;
    int PRE_AUTH_COMPLETE_NOTIFIATION = 0X10B;
    int PRE_AUTH_COMPLETE_CANCEL = 0x10C;
    int NO_PBOC = 0x10D;
    int READ_IC_CARD_OFFLINE_INFO = 0x10E;
    int ONLINE_CREDIT_FOR_CIRCLE = 0x10F;

    int TYPEBEGIN = MSC_PAY;
    // 线下交易
    int FUN_SALE = ONLINE_PAY;
    // These aliases share values with the first group one by one; for example, FUN_SALEVOID equals
    // ONLINE_INQUIRY at 0x103, so a switch cannot use both names of one value as separate cases.
    int FUN_SALEVOID = ONLINE_INQUIRY;
    int FUN_REFUND = ONLINE_CREDIT_FOR_LOAD;
    int FUN_PREAUTH = OFFLINE_INQUIRY;
    int FUN_PREAUTH_VOID = ONLINE_CANCEL;
    int FUN_PREAUTH_COMPLETE_NOTIFY = GET_TRACK2;
    int FUN_PREAUTH_COMPLETE_REQUEST = PRE_AUTH;
    int FUN_PREAUTH_COMPLETE_REQUEST_VOID = PRE_AUTH_COMPLETE_REQUEST;
    int FUN_PREAUTH_QUERY = PRE_AUTH_CANCEL;
    int FUN_HAND_PREAUTHVOID = PRE_AUTH_COMPLETE_NOTIFIATION;
    int FUN_HAND_PREAUTHCOMPLETE = PRE_AUTH_COMPLETE_CANCEL;
    int FUN_HAND_PREAUTHCOMPLETE_VOID = NO_PBOC;
    int FUN_STAGE_SALE = READ_IC_CARD_OFFLINE_INFO;
    int FUN_STAGE_SALEVOID = ONLINE_CREDIT_FOR_CIRCLE;
    // Counting resumes from 0x10F: FUN_STAGE_REFUND is 0x110, then FUN_FIND_SIGN is 0x111, up
    // through FUN_CASH_COLLECTION at 0x115.
    int FUN_STAGE_REFUND = FUN_STAGE_SALEVOID + 1;

    int FUN_FIND_SIGN = FUN_STAGE_REFUND + 1;
    int FUN_FIND_SIGN_REQUEST = FUN_FIND_SIGN + 1;
    int FUN_FIND_CHECK =  FUN_FIND_SIGN_REQUEST + 1;
    int FUN_FIND_COLLECTION = FUN_FIND_CHECK+1;
    int FUN_CASH_COLLECTION = FUN_FIND_COLLECTION +1;

    //银联现金圈存交易
    int FUN_UPCASH_SALE_CL = FUN_CASH_COLLECTION + 1;
    // This group runs from FUN_UPCASH_SALE_CL at 0x116 to FUN_UPCASH_OFFLINE_REFUND at 0x11A,
    // which makes FUN_QUERYBALANCE 0x11B.
    int FUN_UPCASH_SALE = FUN_UPCASH_SALE_CL+1;
    int FUN_UPCASH_QUERY_BALANCE = FUN_UPCASH_SALE + 1;
    int FUN_UPCASH_QUERY_DETAIL = FUN_UPCASH_QUERY_BALANCE + 1;
    int FUN_UPCASH_OFFLINE_REFUND = FUN_UPCASH_QUERY_DETAIL + 1;

    //余额查询
    int FUN_QUERYBALANCE = FUN_UPCASH_OFFLINE_REFUND +1;

    //电子现金圈存
    int FUN_EC_TRANSFER_CASH = 0x11F;
    // FUN_EC_TRANSFER_CASH is fixed at 0x11F rather than derived, leaving 0x11C to 0x11E
    // unassigned; this chain then gives 0x120, 0x121 and 0x122 for the three codes that follow it.
    int FUN_EC_TRANSFER_FROM =FUN_EC_TRANSFER_CASH + 1;
    int FUN_EC_TRANSFER_NOFROM = FUN_EC_TRANSFER_FROM + 1;
    int FUN_EC_TRANSDER_CASH_VOID = FUN_EC_TRANSFER_NOFROM + 1;

    // FUN_CASH (0x123) and the three FUN_RUAPY_ codes (0x124 to 0x126) are not in the IntDef list,
    // so lint reports them wherever a @TransactionType int is expected.
    int FUN_CASH = FUN_EC_TRANSDER_CASH_VOID + 1;
    int FUN_RUAPY_VOID = FUN_CASH + 1;
    int FUN_RUAPY_BALANCE_ENQUIRY = FUN_RUAPY_VOID + 1;
    int FUN_RUAPY_MONEY_ADD = FUN_RUAPY_BALANCE_ENQUIRY + 1;
    // FUN_CASHBACK comes to 0x127, FUN_RUPAY_UPDATE_BALANCE to 0x128 and FUN_FUNDS_INQUIRY to
    // 0x129, the highest code declared.
    int FUN_CASHBACK = FUN_RUAPY_MONEY_ADD + 1;
    int FUN_RUPAY_UPDATE_BALANCE = FUN_CASHBACK + 1;

    int FUN_FUNDS_INQUIRY = FUN_RUPAY_UPDATE_BALANCE + 1;
}
