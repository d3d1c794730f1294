/*
 * Declares the callbacks an implementer receives during a card transaction: card detection and
 * type, application selection, certificate and card confirmation, PIN and amount requests, online
 * processing, balance and record reads, and the final result, with many details carried in an
 * Intent.
 */
package com.tormerix.aidl;

import android.content.Intent;

import java.util.List;

/**
 * There are no default methods, so an implementer must supply every callback, including the four
 * contact hooks at the end.
 */
public interface OnPBOCListener {

    public void onError(Intent data);

    public void onFindingCard(int cardInSlot, Intent data);

    public void onContactlessCardType(int cardType);

    public void onStartPBOC();

    public void onSelectApplication(List<String> aidlist);

    public void onConfirmCertInfo(String information, String cardNo);

    public void onConfirmCardInfo(Intent data);

    public void onRequestInputPIN(boolean type, int count);

    public void onAARequestOnlineProcess(Intent data);

    public void onTransactionResult(int result, Intent data);

    public void onRequestAmount();

    public void onReadECBalance(Intent data);

    public void onReadCardOfflineRecord(Intent data);

    public void onRequestSinature();

    public void onFindSelectAid(String aid);

    public void onRupayContactlessSecondTapCard();

    /**
     * 在执行GPO前回调
     */
    public void onContactBeforeGPO();
    /**
     * 在执行读记录前回调
     */
    public void onContactBeforeReadRecord();
    /**
     * 在执行GAC1前回调
     */
    public void onContactBeforeGAC1();
    /**
     * 在执行GAC2前回调
     */
    public void onContactBeforeGAC2();
}
