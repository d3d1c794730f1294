/*
 * Defines integer transaction option codes, annotated with @IntDef so Android lint checks that an
 * annotated int takes one of the listed values. Source retention means the annotation is dropped
 * at compilation and nothing checks the values at run time. There are two numbered groups: options
 * counted from OFFSET and function codes counted from TYPEBEGIN.
 */
package com.tormerix.define;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * The accepted list holds the fifteen OFFSET-based options plus FUN_CASH. The other FUN_ values
 * exist as constants, but lint flags them where a PBOCOption is required.
 */
@IntDef({
        PBOCOption.MSC_PAY,
        PBOCOption.ONLINE_PAY,
        PBOCOption.ONLINE_INQUIRY,
        PBOCOption.ONLINE_CREDIT_FOR_LOAD,
        PBOCOption.OFFLINE_INQUIRY,
        PBOCOption.ONLINE_CANCEL,
        PBOCOption.GET_TRACK2,
        PBOCOption.PRE_AUTH,
        PBOCOption.PRE_AUTH_COMPLETE_REQUEST,
        PBOCOption.PRE_AUTH_CANCEL,
        PBOCOption.PRE_AUTH_COMPLETE_NOTIFIATION,
        PBOCOption.PRE_AUTH_COMPLETE_CANCEL,
        PBOCOption.NO_PBOC,
        PBOCOption.READ_IC_CARD_OFFLINE_INFO,
        PBOCOption.ONLINE_CREDIT_FOR_CIRCLE,
        PBOCOption.FUN_CASH,
})
@Retention(RetentionPolicy.SOURCE)
public @interface PBOCOption {
    // The options run from OFFSET + 1 to OFFSET + 15, that is 0x101 to 0x10F.
    int OFFSET = 0x100;
    /**
     * 磁道交易
     */
    int MSC_PAY = OFFSET + 1;
    /**
     * pboc消费
     */
    int ONLINE_PAY = OFFSET + 2;
    /**
     * 在线余额查询
     */
    int ONLINE_INQUIRY = OFFSET + 3;
    /**
     * 电子现金圈存指定账号
     */
    int ONLINE_CREDIT_FOR_LOAD = OFFSET + 4;
    /**
     * 脱机现金余额查询
     */
    int OFFLINE_INQUIRY = OFFSET + 5;
    /**
     * 在线交易撤消
     */
    int ONLINE_CANCEL = OFFSET + 6;
    /**
     * 获取二磁道
     */
    int GET_TRACK2 = OFFSET + 7;
    /**
     * 预授权
     */
    int PRE_AUTH = OFFSET + 8;
    /**
     * 预授权完成请求
     */
    int PRE_AUTH_COMPLETE_REQUEST = OFFSET + 9;
    /**
     * 预授权撤销
     */
    int PRE_AUTH_CANCEL = OFFSET + 10;
    /**
     * 预授权完成通知
     */
    int PRE_AUTH_COMPLETE_NOTIFIATION = OFFSET + 11;
    /**
     * 预授权完成请求撤销
     */
    int PRE_AUTH_COMPLETE_CANCEL = OFFSET + 12;
    /**
     * 非PBOC交易
     */
    int NO_PBOC = OFFSET + 13;
    /**
     * 读取IC卡离线余额信息
     */
    int READ_IC_CARD_OFFLINE_INFO = OFFSET + 14;
    /**
     * 电子现金圈存未指定账号
     */
    int ONLINE_CREDIT_FOR_CIRCLE = OFFSET + 15;

    /**
     * Emv type start
     */
    int TYPEBEGIN = 0x101;

    // TYPEBEGIN is 0x101, one above OFFSET, so the function codes overlap the options: FUN_SALE is
    // 0x102, the same value as ONLINE_PAY. Only from FUN_STAGE_REFUND (0x110) on do they lie above
    // every option, so a value alone does not always say which group it belongs to.
    int FUN_SALE = TYPEBEGIN + 1;
    int FUN_SALEVOID = TYPEBEGIN + 2;
    int FUN_REFUND = TYPEBEGIN + 3;

    int FUN_PREAUTH = TYPEBEGIN + 4;
    int FUN_PREAUTH_VOID = TYPEBEGIN + 5;
    int FUN_PREAUTH_COMPLETE_NOTIFY = TYPEBEGIN + 6;
    int FUN_PREAUTH_COMPLETE_REQUEST = TYPEBEGIN + 7;
    int FUN_PREAUTH_COMPLETE_REQUEST_VOID = TYPEBEGIN + 8;
    int FUN_PREAUTH_QUERY = TYPEBEGIN + 9;
    int FUN_HAND_PREAUTHVOID = TYPEBEGIN + 10;
    int FUN_HAND_PREAUTHCOMPLETE = TYPEBEGIN + 11;
    int FUN_HAND_PREAUTHCOMPLETE_VOID = TYPEBEGIN + 12;
    //3
    int FUN_STAGE_SALE = TYPEBEGIN + 13;
    int FUN_STAGE_SALEVOID = TYPEBEGIN + 14;
    int FUN_STAGE_REFUND = TYPEBEGIN + 15;
   //4
    int FUN_FIND_SIGN = TYPEBEGIN + 16;
    int FUN_FIND_SIGN_REQUEST = TYPEBEGIN + 17;
    int FUN_FIND_CHECK = TYPEBEGIN + 18;
    int FUN_FIND_COLLECTION = TYPEBEGIN + 19;
   //1
    int FUN_CASH_COLLECTION = TYPEBEGIN + 20;
   //5
    int FUN_UPCASH_SALE_CL = TYPEBEGIN + 21;
    int FUN_UPCASH_SALE = TYPEBEGIN + 22;
    int FUN_UPCASH_QUERY_BALANCE = TYPEBEGIN + 23;
    int FUN_UPCASH_QUERY_DETAIL = TYPEBEGIN + 24;
    int FUN_UPCASH_OFFLINE_REFUND = TYPEBEGIN + 25;

    // The offsets jump from 26 to 30, so TYPEBEGIN + 27 to 29 (0x11C to 0x11E) are unused.
    int FUN_QUERYBALANCE = TYPEBEGIN + 26;//余额查询

    int FUN_EC_TRANSFER_CASH = TYPEBEGIN + 30;//电子现金指定账号圈存

    int FUN_EC_TRANSFER_FROM = TYPEBEGIN + 31;//电子现金指定账号圈存

    int FUN_EC_TRANSFER_NOFROM = TYPEBEGIN + 32;//电子现金未指定账号圈存

    int FUN_EC_TRANSDER_CASH_VOID = TYPEBEGIN + 33;//电子现金圈存撤销

    // FUN_CASH is 0x123 (TYPEBEGIN + 34) and is the only function code in the @IntDef list.
    int FUN_CASH = TYPEBEGIN + 34;//现金

    int FUN_RUAPY_VOID = TYPEBEGIN + 35;

    /**
     * 闪付余额查询
     */
    int FUN_RUAPY_BALANCE_ENQUIRY = TYPEBEGIN + 36;

    /**
     * 闪付加款
     */
    int FUN_RUAPY_MONEY_ADD = TYPEBEGIN + 37;


}
