/*
 * Process-wide singleton holding the card of the transaction in progress, a free map of
 * transaction values, and one listener per kernel event. pboClistener is the OnPBOCListener whose
 * callbacks forward to the matching listener set through the setters. A callback does nothing when
 * no listener is set, and the callbacks without a listener field are always dropped. init and
 * cleanData start a fresh Card between transactions.
 */
package com.belrivio;

import android.content.Intent;

import com.belrivio.interfac.OnAARequestOnlineProcess;
import com.belrivio.interfac.OnConfirmCardInfo;
import com.belrivio.interfac.OnError;
import com.belrivio.interfac.OnFindingCard;
import com.belrivio.interfac.OnRequestInputPIN;
import com.belrivio.interfac.OnRequestSinature;
import com.belrivio.interfac.OnSelectApplication;
import com.belrivio.interfac.OnTransactionResult;
import com.tormerix.aidl.OnPBOCListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * State of the card transaction in progress: the card read so far and the listeners that the
 * kernel's callbacks are forwarded to through pboClistener.
 */
public class GlobleData {

    private static GlobleData instance;

    /**
     * init and cleanData replace this Card rather than clear it, so a reference taken earlier
     * keeps the previous transaction's data.
     */
    public Card card = new Card();
    /**
     * Untyped store: readers must know the keys and cast the values, and nothing here checks
     * either.
     */
    public Map<String, Object> datas = new HashMap<>();

    private OnFindingCard onFindingCard;
    private OnConfirmCardInfo onConfirmCardInfo;
    private OnRequestInputPIN onRequestInputPIN;
    private OnRequestSinature onRequestSinature;
    private OnError onError;
    private OnSelectApplication onSelectApplication;
    private OnAARequestOnlineProcess onAARequestOnlineProcess;
    private OnTransactionResult onTransactionResult;

    public static synchronized GlobleData getInstance() {
        if (instance == null) {
            instance = new GlobleData();
        }
        return instance;
    }

    /**
     * init swaps in a new map while cleanData empties the existing one. A caller holding the old
     * map therefore sees it emptied only by cleanData.
     */
    public void init() {
        card = new Card();
        datas = new HashMap<>();
    }

    public void cleanData() {
        card = new Card();
        datas.clear();
    }

    /**
     * Each setter replaces the single listener for its event; passing null silences that event.
     */
    public void setOnFindingCard(OnFindingCard l) { onFindingCard = l; }
    public void setOnConfirmCardInfo(OnConfirmCardInfo l) { onConfirmCardInfo = l; }
    public void setOnRequestInputPIN(OnRequestInputPIN l) { onRequestInputPIN = l; }
    public void setOnRequestSinature(OnRequestSinature l) { onRequestSinature = l; }
    public void setOnError(OnError l) { onError = l; }
    public void setOnSelectApplication(OnSelectApplication l) { onSelectApplication = l; }
    public void setOnAARequestOnlineProcess(OnAARequestOnlineProcess l) { onAARequestOnlineProcess = l; }
    public void setOnTransactionResult(OnTransactionResult l) { onTransactionResult = l; }

    /**
     * The listener fields are read when each callback runs, so a listener set after this object
     * was built still gets later events.
     */
    public OnPBOCListener pboClistener = new OnPBOCListener() {
        @Override
        public void onError(Intent data) {
            if (onError != null) onError.onError(data);
        }

        @Override
        public void onFindingCard(int cardInSlot, Intent data) {
            if (onFindingCard != null) onFindingCard.findingCard(cardInSlot, data);
        }

        // Callbacks with empty bodies, here and below, are dropped. Forwarding one would need both
        // a listener field and a call in its body.
        @Override
        public void onContactlessCardType(int cardType) {
        }

        @Override
        public void onStartPBOC() {
        }

        @Override
        public void onSelectApplication(List<String> aidlist) {
            if (onSelectApplication != null) onSelectApplication.selectApplication(aidlist);
        }

        @Override
        public void onConfirmCertInfo(String information, String cardNo) {
        }

        @Override
        public void onConfirmCardInfo(Intent data) {
            if (onConfirmCardInfo != null) onConfirmCardInfo.confirmCardInfo(data);
        }

        @Override
        public void onRequestInputPIN(boolean type, int count) {
            if (onRequestInputPIN != null) onRequestInputPIN.requestInputPIN(type, count);
        }

        @Override
        public void onAARequestOnlineProcess(Intent data) {
            if (onAARequestOnlineProcess != null) onAARequestOnlineProcess.AARequestOnlineProcess(data);
        }

        @Override
        public void onTransactionResult(int result, Intent data) {
            if (onTransactionResult != null) onTransactionResult.transactionResult(result, data);
        }

        @Override
        public void onRequestAmount() {
        }

        @Override
        public void onReadECBalance(Intent data) {
        }

        @Override
        public void onReadCardOfflineRecord(Intent data) {
        }

        @Override
        public void onRequestSinature() {
            if (onRequestSinature != null) onRequestSinature.requestSinature();
        }

        @Override
        public void onFindSelectAid(String aid) {
        }

        @Override
        public void onRupayContactlessSecondTapCard() {
        }

        @Override
        public void onContactBeforeGPO() {
        }

        @Override
        public void onContactBeforeReadRecord() {
        }

        @Override
        public void onContactBeforeGAC1() {
        }

        @Override
        public void onContactBeforeGAC2() {
        }
    };
}
