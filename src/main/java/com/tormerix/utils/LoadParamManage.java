/*
 * Parses EMV terminal parameters from TLV-encoded byte buffers and loads them into the POS EMV
 * kernel through one shared PosEmvCoreManager. LoadAIDParam sends one AID record through two
 * parsers: one fills a PiccAid for the contactless side and the other a PosEmvAppList for the
 * contact side. LoadCAPKParam parses CA public keys and passes those whose arithmetic indicator is
 * 0x04 to LoadSm4CAPKParam. LoadBINParam loads length-prefixed BIN records as exception-file
 * entries. writeAid and writeCapk feed the hex strings in CUPParam through these parsers, and the
 * Delete methods remove entries from the kernel. getInstance must run first, because it is what
 * creates and initialises the kernel handle.
 */
package com.tormerix.utils;

import com.tormerix.define.Property;
import com.tormerix.log.LogUtil;
import com.bw.jni.PiccParam;
import com.bw.jni.entity.PiccAid;
import com.pos.sdk.emvcore.PosEmvAppList;
import com.pos.sdk.emvcore.PosEmvCapk;
import com.pos.sdk.emvcore.PosEmvCoreManager;
import com.pos.sdk.emvcore.PosEmvSmCapk;

/**
 * Singleton wrapper around the EMV kernel; parse methods return -1 on a malformed record and
 * otherwise return 0 or the kernel's own result code.
 */
public class LoadParamManage {
    /**
     * Lazily created single instance handed out by getInstance.
     */
    private static LoadParamManage loadParam;
    /**
     * Kernel handle shared by every instance method; it is assigned only in getInstance, so those
     * methods need getInstance to have run first.
     */
    private static PosEmvCoreManager mPosEmv;

    /**
     * Creates the instance on the first call and, separately, fetches the kernel and calls
     * EmvEnvInit once, the first time the handle is found null; later calls reuse both.
     */
    public static LoadParamManage getInstance() {
        if (loadParam == null) {
            loadParam = new LoadParamManage();
        }
        if (mPosEmv == null) {
            mPosEmv = PosEmvCoreManager.getDefault();
            mPosEmv.EmvEnvInit();
        }
        return loadParam;
    }

    /**
     * Loads a single AID record into both the contactless and the contact parameter sets. The
     * contactless result is discarded, so the caller sees only the contact load's result code.
     */
    public int LoadAIDParam(byte[] data, int AIDLen, byte[] useTC, byte[] ctlscvm, byte[] useATC) {
        String str = "AID[" + AIDLen + "]" + BCDHelper.hex2DebugHexString(data, AIDLen);
        LogUtil.si(LoadParamManage.class, str);
        LoadContactlessAIDParam(data, AIDLen, ctlscvm);//非接参数
        return LoadContactAIDParam(data, AIDLen, useTC, useATC);//接触参数
    }

    /**
     * Walks the TLV record and fills a PiccAid. It is handed to PiccParam only when overseas-card
     * support is on; otherwise the parsed data is dropped and 0 is still returned.
     */
    public int LoadContactlessAIDParam(byte[] data, int AIDLen, byte[] ctlscvm) {
        PiccAid appParam = new PiccAid();
        int i = 0;
        String str = "AID[" + AIDLen + "]" + BCDHelper.hex2DebugHexString(data, AIDLen);
        LogUtil.si(LoadParamManage.class, str);

        // AIDLen bounds the walk, while every value is checked against the real data.length, so an
        // AIDLen longer than the buffer ends in -1 rather than an out-of-range copy.
        while (i < AIDLen) {
            int[] info = AppUtil.TLVParse_new(data, i);
            // info holds {tag, value offset, value length}; any parse failure or a value running
            // past the buffer aborts the whole record with -1.
            if (info == null || info.length != 3 || data.length < (info[1] + info[2]))
                return -1;
            byte[] b = new byte[info[2]];
            System.arraycopy(data, info[1], b, 0, info[2]);
            // info[0] 为 EMV 标签值
            switch (info[0]) {
                // Both version tags write the same Version field, so whichever appears later in
                // the record wins.
                case 0x9F08:
                case 0x9F09:
                    if (!fits(b, appParam.Version, 0))
                        return -1;
                    System.arraycopy(b, 0, appParam.Version, 0, b.length);
                    break;
                // AidLen records how many bytes of the AID array are actually used.
                case 0x9F06:
                    if (!fits(b, appParam.AID, 0))
                        return -1;
                    System.arraycopy(b, 0, appParam.AID, 0, b.length);
                    appParam.AidLen = (byte) b.length;
                    break;
                // The DOL arrays are length-prefixed: byte 0 holds the length, which is why fits
                // reserves one byte (offset 1) for it.
                case 0x97:
                    if (!fits(b, appParam.tDOL, 1))
                        return -1;
                    appParam.tDOL[0] = (byte) b.length;
                    System.arraycopy(b, 0, appParam.tDOL, 1, b.length);
                    break;
                // Reads b[0] directly, so a zero-length value here throws
                // ArrayIndexOutOfBoundsException instead of returning -1.
                case 0xDF01:
                    appParam.SelFlag = b[0];
                    break;
                // The BCD value is read as decimal digits, e.g. bytes 00 00 10 00 00 give
                // "0000100000", which parses to 100000; the three EC flags are set whenever the
                // tag is present.
                case 0x9F7B:
                    String s = BCDHelper.bcdToString(b, 0, b.length);
                    appParam.ucECTSIFlg = 1;
                    appParam.ucECTSIVal = 1;
                    appParam.ucECTTLFlg = 1;
                    appParam.ulECTTLVal = Long.parseLong(s, 10);
                    LogUtil.si(LoadParamManage.class, "[0x9F7B]" + appParam.ulECTTLVal);
                    break;
                // The amount limits DF20, DF21 and DF19 each set their matching Exist flag to 1
                // and parse the BCD digits as a decimal number.
                case 0xDF20:
                    appParam.IfContactlessTransMoneyLimitExist = 1;
                    appParam.ContactlessTransMoneyLimit = Long.parseLong(BCDHelper.bcdToString(b, 0, b.length), 10);
                    LogUtil.si(LoadParamManage.class, "[0xDF20]" + appParam.ContactlessTransMoneyLimit);
                    break;
                case 0xDF21:
                    appParam.IfTermDoCvmMoneyLimitExist = 1;
                    appParam.TermDoCvmMoneyLimit = Long.parseLong(BCDHelper.bcdToString(b, 0, b.length), 10);
                    LogUtil.si(LoadParamManage.class, "[0xDF21]" + appParam.TermDoCvmMoneyLimit);
                    break;
                // Unlike the amount limits, the floor limit's digit string is parsed in base 16,
                // e.g. 00 00 01 00 gives "00000100", which becomes 256.
                case 0x9F1B:
                    appParam.FloorLimit = Long.parseLong(BCDHelper.bcdToString(b, 0, b.length), 16);
                    LogUtil.si(LoadParamManage.class, "[0x9F1B]" + appParam.FloorLimit);
                    break;
                // This case and those below copy at most the destination's fixed width (8, 1, 4, 4
                // and 3 bytes), dropping any excess, and set the matching use flag.
                case 0x9F1D:
                    if (b.length > 8) {
                        System.arraycopy(b, 0, appParam.TMRD, 0, 8);
                    } else {
                        System.arraycopy(b, 0, appParam.TMRD, 0, b.length);
                    }
                    appParam.useTMRD = 1;
                    LogUtil.si(LoadParamManage.class, "[0x9F1D]" + BCDHelper.bcdToString(b, 0, b.length));
                    break;
                case 0xDF8119:
                    if (b.length > 1) {
                        System.arraycopy(b, 0, appParam.NoCVM, 0, 1);
                    } else {
                        System.arraycopy(b, 0, appParam.NoCVM, 0, b.length);
                    }

                    appParam.useNoCVM = 1;
                    LogUtil.si(LoadParamManage.class, "[0xDF8119]" + BCDHelper.bcdToString(b, 0, b.length));
                    break;
                case 0x9F66:
                    if (b.length > 4) {
                        System.arraycopy(b, 0, appParam.TTQ, 0, 4);
                    } else {
                        System.arraycopy(b, 0, appParam.TTQ, 0, b.length);
                    }
                    appParam.useTTQ = 1;
                    LogUtil.si(LoadParamManage.class, "[0x9F66]" + BCDHelper.bcdToString(b, 0, b.length));
                    break;
                case 0xDF8B02:
                    if (b.length > 4) {
                        System.arraycopy(b, 0, appParam.DF8B02, 0, 4);
                    } else {
                        System.arraycopy(b, 0, appParam.DF8B02, 0, b.length);
                    }
                    appParam.useDF8B02 = 1;
                    LogUtil.si(LoadParamManage.class, "[0xDF8B02]" + BCDHelper.bcdToString(b, 0, b.length));
                    break;
                // The terminal capability from the record is applied only when the Property
                // setting allows per-AID capability; otherwise the tag is skipped.
                case 0x9F33:
                    if (Property.getInstance().ifSupportSetAidCapability()) {
                        if (b.length > 3) {
                            System.arraycopy(b, 0, appParam.Capability, 0, 3);
                        } else {
                            System.arraycopy(b, 0, appParam.Capability, 0, b.length);
                        }
                        appParam.useTC = 1;
                        LogUtil.si(LoadParamManage.class, "[0x9F33]" + BCDHelper.bcdToString(b, 0, b.length));
                    }
                    break;
                // The three TAC values must fit their arrays whole, or the record is rejected with
                // -1.
                case 0xDF11:
                    if (!fits(b, appParam.TACDefault, 0))
                        return -1;
                    System.arraycopy(b, 0, appParam.TACDefault, 0, b.length);
                    break;
                case 0xDF12:
                    if (!fits(b, appParam.TACOnline, 0))
                        return -1;
                    System.arraycopy(b, 0, appParam.TACOnline, 0, b.length);
                    break;
                case 0xDF13:
                    if (!fits(b, appParam.TACDenial, 0))
                        return -1;
                    System.arraycopy(b, 0, appParam.TACDenial, 0, b.length);
                    break;
                case 0xDF14:
                    if (!fits(b, appParam.dDOL, 1))
                        return -1;
                    appParam.dDOL[0] = (byte) b.length;
                    System.arraycopy(b, 0, appParam.dDOL, 1, b.length);
                    break;
                // The threshold is parsed in base 16, like the floor limit.
                case 0xDF15:
                    appParam.Threshold = Long.parseLong(BCDHelper.bcdToString(b, 0, b.length), 16);
                    LogUtil.si(LoadParamManage.class, "[0xDF15]" + appParam.Threshold);
                    break;
                // Byte.parseByte accepts only -128..127, so a percentage value whose digits exceed
                // 127 throws NumberFormatException, which is not caught here.
                case 0xDF16:
                    appParam.MaxTargetPer = Byte.parseByte(BCDHelper.bcdToString(b, 0, b.length), 10);
                    break;
                case 0xDF17:
                    appParam.TargetPer = Byte.parseByte(BCDHelper.bcdToString(b, 0, b.length), 10);
                    break;
                // Takes the first byte only; an empty value throws as with DF01.
                case 0xDF18:
                    appParam.OnlinePinSpt = b[0];
                    break;
                case 0xDF19:
                    appParam.IfContactlessOfflineTransMoneyLimitExist = 1;
                    appParam.ContactlessOfflineTransMoneyLimit = Long.parseLong(BCDHelper.bcdToString(b, 0, b.length), 10);
                    LogUtil.si(LoadParamManage.class, "[0xDF19]" + appParam.ContactlessOfflineTransMoneyLimit);
                    break;
                default:
                    break;
            }
            // Jumps past the current value to the next tag; tags not listed in the switch are
            // skipped this way.
            i = info[1] + info[2];
        }
        {
            //非接默认参数
            appParam.RandTransSel = 1;// 默认支持
            // These defaults are applied after the loop and are not parsed from the record, so
            // every loaded AID gets them; the AID-init flag is set even if the struct is never
            // handed to PiccParam.
            appParam.VelocityCheck = 1;// 默认支持
            appParam.FloorLimitCheck = 1;// 默认支持
            appParam.TermLeastTransLimit = 10000;
            GlobalTransData.getInstance().setAidInit(true);
        }

        // Adding to PiccParam happens only inside this branch, so without overseas-card support
        // nothing contactless is stored.
        if (Property.getInstance().isIfSupportOverseaCards()) {
            // A 3-byte ctlscvm overrides any capability taken from the record's 9F33, since it is
            // applied after the loop; other lengths are ignored.
            if (ctlscvm != null && ctlscvm.length == 3 && Property.getInstance().ifSupportSetAidCapability()) {
                appParam.useTC = 1;
                System.arraycopy(ctlscvm, 0, appParam.Capability, 0, ctlscvm.length);
                LogUtil.si(LoadParamManage.class, "appParam.useTC:" + appParam.useTC);
                LogUtil.si(LoadParamManage.class, "appParam.Capability:" + BCDHelper.bcdToString(appParam.Capability, 0, appParam.Capability.length));
            }

            // 保存AID参数内容
            LogUtil.si(LoadParamManage.class, "save aidParam");
            LogUtil.si(LoadParamManage.class, "appParam contactless:" + appParam.toString());
            PiccParam.getInstance().PiccAddAid(appParam);
        }
        return 0;
    }

    /**
     * Same TLV walk as the contactless parser, but it fills a PosEmvAppList and always passes it
     * to the kernel, returning the kernel's result code.
     */
    public int LoadContactAIDParam(byte[] data, int AIDLen, byte[] useTC, byte[] useATC) {
        int i;
        String str = "AID[" + AIDLen + "]" + BCDHelper.hex2DebugHexString(data, AIDLen);
        LogUtil.si(LoadParamManage.class, str);
        PosEmvAppList appParam = new PosEmvAppList();
        i = 0;
        while (i < AIDLen) {
            int[] info = AppUtil.TLVParse_new(data, i);
            if (info == null || info.length != 3 || data.length < (info[1] + info[2]))
                return -1;
            byte[] b = new byte[info[2]];
            System.arraycopy(data, info[1], b, 0, info[2]);
            // info[0] 为 EMV 标签值
            switch (info[0]) {
                case 0x9F08:
                case 0x9F09:
                    if (!fits(b, appParam.Version, 0))
                        return -1;
                    System.arraycopy(b, 0, appParam.Version, 0, b.length);
                    break;
                case 0x9F06:
                    if (!fits(b, appParam.AID, 0))
                        return -1;
                    System.arraycopy(b, 0, appParam.AID, 0, b.length);
                    appParam.AidLen = (byte) b.length;
                    break;
                case 0x97:
                    if (!fits(b, appParam.tDOL, 1))
                        return -1;
                    appParam.tDOL[0] = (byte) b.length;
                    System.arraycopy(b, 0, appParam.tDOL, 1, b.length);
                    break;
                case 0xDF01:
                    appParam.SelFlag = b[0];
                    break;
                case 0x9F7B:
                    String s = BCDHelper.bcdToString(b, 0, b.length);
                    appParam.ucECTSIFlg = 1;
                    appParam.ucECTSIVal = 1;
                    appParam.ucECTTLFlg = 1;
                    // The limits, floor limit and threshold are clamped to Integer.MAX_VALUE
                    // before the int cast, so an oversized value such as 3000000000 becomes
                    // 2147483647 instead of wrapping negative.
                    long temp = Long.parseLong(s, 10);
                    if (temp > 2147483647) {
                        appParam.ulECTTLVal = 2147483647;
                    } else {
                        appParam.ulECTTLVal = (int) temp;
                    }
                    LogUtil.si(LoadParamManage.class, "[0x9F7B]" + appParam.ulECTTLVal);
                    break;
                case 0xDF20:
                    appParam.IfContactlessTransMoneyLimitExist = 1;
                    temp = Long.parseLong(BCDHelper.bcdToString(b, 0, b.length), 10);
                    if (temp > 2147483647) {
                        appParam.ContactlessTransMoneyLimit = 2147483647;
                    } else {
                        appParam.ContactlessTransMoneyLimit = (int) temp;
                    }
                    LogUtil.si(LoadParamManage.class, "[0xDF20]" + appParam.ContactlessTransMoneyLimit);
                    break;
                case 0xDF21:
                    appParam.IfTermDoCvmMoneyLimitExist = 1;
                    temp = Long.parseLong(BCDHelper.bcdToString(b, 0, b.length), 10);
                    if (temp > 2147483647) {
                        appParam.TermDoCvmMoneyLimit = 2147483647;
                    } else {
                        appParam.TermDoCvmMoneyLimit = (int) temp;
                    }
                    LogUtil.si(LoadParamManage.class, "[0xDF21]" + appParam.TermDoCvmMoneyLimit);
                    break;
                // Base-16 parse as on the contactless side, then clamped like the other limits.
                case 0x9F1B:
                    temp = Long.parseLong(BCDHelper.bcdToString(b, 0, b.length), 16);
                    if (temp > 2147483647) {
                        appParam.FloorLimit = 2147483647;
                    } else {
                        appParam.FloorLimit = (int) temp;
                    }
                    LogUtil.si(LoadParamManage.class, "[0x9F1B]" + appParam.FloorLimit);
                    break;
                case 0xDF11:
                    if (!fits(b, appParam.TACDefault, 0))
                        return -1;
                    System.arraycopy(b, 0, appParam.TACDefault, 0, b.length);
                    break;
                case 0xDF12:
                    if (!fits(b, appParam.TACOnline, 0))
                        return -1;
                    System.arraycopy(b, 0, appParam.TACOnline, 0, b.length);
                    break;
                case 0xDF13:
                    if (!fits(b, appParam.TACDenial, 0))
                        return -1;
                    System.arraycopy(b, 0, appParam.TACDenial, 0, b.length);
                    break;
                case 0xDF14:
                    if (!fits(b, appParam.dDOL, 1))
                        return -1;
                    appParam.dDOL[0] = (byte) b.length;
                    System.arraycopy(b, 0, appParam.dDOL, 1, b.length);
                    break;

                case 0xDF15:
                    temp = Long.parseLong(BCDHelper.bcdToString(b, 0, b.length), 16);
                    if (temp > 2147483647) {
                        appParam.Threshold = 2147483647;
                    } else {
                        appParam.Threshold = (int) temp;
                    }

                    LogUtil.si(LoadParamManage.class, "[0xDF15]" + appParam.Threshold);
                    break;
                case 0xDF16:
                    appParam.MaxTargetPer = Byte.parseByte(BCDHelper.bcdToString(b, 0, b.length), 10);
                    break;
                case 0xDF17:
                    appParam.TargetPer = Byte.parseByte(BCDHelper.bcdToString(b, 0, b.length), 10);
                    break;
                case 0xDF18:
                    appParam.OnlinePinSpt = b[0];
                    break;
                case 0xDF19:
                    appParam.IfContactlessOfflineTransMoneyLimitExist = 1;
                    temp = Long.parseLong(BCDHelper.bcdToString(b, 0, b.length), 10);
                    if (temp > 2147483647) {
                        appParam.ContactlessOfflineTransMoneyLimit = 2147483647;
                    } else {
                        appParam.ContactlessOfflineTransMoneyLimit = (int) temp;
                    }
                    LogUtil.si(LoadParamManage.class, "[0xDF19]" + appParam.ContactlessOfflineTransMoneyLimit);
                    break;
                // The contact parser does not handle the TTQ, TMRD, NoCVM or DF8B02 tags; they
                // fall to default and are skipped.
                case 0x9F33:
                    if (Property.getInstance().ifSupportSetAidCapability()) {
                        if (b.length > 3) {
                            System.arraycopy(b, 0, appParam.Capability, 0, 3);
                        } else {
                            System.arraycopy(b, 0, appParam.Capability, 0, b.length);
                        }
                        appParam.useTC = 1;
                        LogUtil.si(LoadParamManage.class, "[0x9F33]" + BCDHelper.bcdToString(b, 0, b.length));
                    }
                    break;
                default:
                    break;
            }
            i = info[1] + info[2];
        }
        // A 5-byte useATC fills the extended capability only when the Property setting allows it;
        // any other length leaves it untouched.
        if (useATC != null && useATC.length == 5 && Property.getInstance().ifSupportSetAidExCapability()) {
            appParam.useATC = 1;
            System.arraycopy(useATC, 0, appParam.ExCapability, 0, useATC.length);
            LogUtil.si(LoadParamManage.class, "appParam.useATC:" + appParam.useATC);
            LogUtil.si(LoadParamManage.class, "appParam.ExCapability:" + BCDHelper.bcdToString(appParam.ExCapability, 0, appParam.ExCapability.length));
        }

        {
            //接触默认参数
            appParam.RandTransSel = 1;// 默认支持
            appParam.VelocityCheck = 1;// 默认支持
            // Same fixed defaults as the contactless side, applied after parsing so the record
            // cannot override them.
            appParam.FloorLimitCheck = 1;
            appParam.TermLeastTransLimit = 10000;
            GlobalTransData.getInstance().setAidInit(true);
        }

        // Applied after the loop, so a 3-byte useTC replaces any capability parsed from 9F33.
        if (useTC != null && useTC.length == 3 && Property.getInstance().ifSupportSetAidCapability()) {
            appParam.useTC = 1;
            System.arraycopy(useTC, 0, appParam.Capability, 0, useTC.length);
            LogUtil.si(LoadParamManage.class, "appParam.useTC:" + appParam.useTC);
            LogUtil.si(LoadParamManage.class, "appParam.Capability:" + BCDHelper.bcdToString(appParam.Capability, 0, appParam.Capability.length));
        }

        // 保存AID参数内容
        LogUtil.si(LoadParamManage.class, "save aidParam");
        LogUtil.si(LoadParamManage.class, "appParam contact:" + appParam.toString());


        // The result of adding the application to the kernel is the method's result.
        int ret = mPosEmv.EmvAddTermSptApp(appParam);
        return ret;
    }

    /**
     * Passes an already-built application struct straight to the kernel, without parsing or
     * defaults.
     */
    public int LoadAIDParam(PosEmvAppList app) {
        return mPosEmv.EmvAddTermSptApp(app);
    }

    /**
     * Parses a CA public key record into a PosEmvCapk, hands it to PiccParam when overseas cards
     * are supported, and always adds it to the kernel.
     */
    public int LoadCAPKParam(byte[] data, int CAPKLen) {
        int i;
        String str = "CAPK[" + CAPKLen + "]" + BCDHelper.hex2DebugHexString(data, CAPKLen);
        LogUtil.si(LoadParamManage.class, str);
        i = 0;
        PosEmvCapk capk = new PosEmvCapk();
        PosEmvCapk capk_r = new PosEmvCapk();
        while (i < CAPKLen) {
            // This parser gives short tags, so two-byte tags above 0x7FFF come back negative,
            // which is why each case label is cast to short.
            short[] info = AppUtil.TLVParse(data, i);
            if (info == null || info.length != 3 || data.length < (info[1] + info[2]))
                return -1;
            byte[] b = new byte[info[2]];
            System.arraycopy(data, info[1], b, 0, info[2]);
            // capk_r is allocated above but never filled or passed on.
            switch (info[0]) {
                case (short) 0x9F06://RID
                    if (!fits(b, capk.RID, 0)) {
                        return -1;
                    }
                    System.arraycopy(b, 0, capk.RID, 0, b.length);
                    break;
                case (short) 0x9F22://CAPKI
                    capk.KeyID = b[0];
                    break;
                case (short) 0xDF06://HASHIND
                    capk.HashInd = b[0];
                    break;
                case (short) 0xDF07://ARITHIND
                    capk.ArithInd = b[0];
                    // 国密算法公钥，转交LoadSm4CAPKParam处理
                    if (capk.ArithInd == 0x04) {
                        // Switches to the SM parser, which re-reads the whole buffer from offset
                        // 0, so anything parsed into capk so far is dropped whatever the tag
                        // order.
                        return LoadSm4CAPKParam(data, CAPKLen);
                    }
                    break;
                // The modulus is limited to 248 bytes and copied without a fits check on the Modul
                // array.
                case (short) 0xDF02://Modul
                    if (b.length > 248) {
                        return -1;
                    }
                    capk.ModulLen = b.length;
                    System.arraycopy(b, 0, capk.Modul, 0, b.length);
                    break;
                case (short) 0xDF04://Exponent
                    if (!fits(b, capk.Exponent, 0)) {
                        return -1;
                    }
                    capk.ExponentLen = b.length;
                    System.arraycopy(b, 0, capk.Exponent, 0, b.length);
                    break;
                case (short) 0xDF03://CheckSum
                    if (!fits(b, capk.CheckSum, 0)) {
                        return -1;
                    }
                    System.arraycopy(b, 0, capk.CheckSum, 0, b.length);
                    break;
                case (short) 0xDF05://ExpDate
                    // An 8-byte ASCII date "YYYYMMDD" drops the two century characters and packs
                    // the remaining six digits into 3 BCD bytes.
                    if (info[2] == 8) {// yyyymmdd
                        byte[] temp = new byte[6];
                        System.arraycopy(b, 2, temp, 0, 6);
                        temp = BCDASCII.fromASCIIToBCD(temp, 0, 6, false);
                        System.arraycopy(temp, 0, capk.ExpDate, 0, temp.length);
                    } else if (info[2] == 4) {// yymmdd
                        // A 4-byte value is taken as already BCD: the first byte is skipped and
                        // the last three are copied. Any other length leaves ExpDate unchanged.
                        byte[] temp = new byte[3];
                        System.arraycopy(b, 1, temp, 0, 3);
                        System.arraycopy(temp, 0, capk.ExpDate, 0, temp.length);
                    }
                    break;
                default:
                    break;
            }
            i = info[1] + info[2];
        }

        // The CAPK-init flag is set before the key is added, so it stays true even if the kernel
        // rejects the key.
        GlobalTransData.getInstance().setCapkInit(true);
        //压入公钥
        if (Property.getInstance().isIfSupportOverseaCards()) {
            LogUtil.si(LoadParamManage.class, "capk结构数据:" + capk.toString());
            PiccParam.getInstance().PiccAddCapk(capk);
        }

        // The kernel's add result is logged and returned; the PiccParam add above has no effect on
        // it.
        int ret = mPosEmv.EmvAddCapk(capk);
        LogUtil.si(LoadParamManage.class, "mPosEmv.EmvAddCapk ret:" + ret);
        return ret;
    }

    /**
     * Adds an already-built key struct straight to the kernel.
     */
    public int LoadCAPKParam(PosEmvCapk c) {
        return mPosEmv.EmvAddCapk(c);
    }

    /**
     * Parses an SM-algorithm key record into a PosEmvSmCapk and adds it with EmvAddSmCapk,
     * returning that result.
     */
    public int LoadSm4CAPKParam(byte[] data, int CAPKLen) {
        int i;
        String str = "LoadSm4CAPKParam[" + CAPKLen + "]" + BCDHelper.hex2DebugHexString(data, CAPKLen);
        LogUtil.si(LoadParamManage.class, str);
        i = 0;
        // As in the RSA parser, capk_r is allocated and left unused.
        PosEmvSmCapk capk = new PosEmvSmCapk();
        PosEmvSmCapk capk_r = new PosEmvSmCapk();
        while (i < CAPKLen) {
            short[] info = AppUtil.TLVParse(data, i);
            if (info == null || info.length != 3 || data.length < (info[1] + info[2])) {
                return -1;
            }
            LogUtil.si(LoadParamManage.class, "tagInfo.length=" + info.length);

            byte[] b = new byte[info[2]];
            LogUtil.si(LoadParamManage.class, "TLVParse tagInfo[0]=" +
                    StringUtil.toHexString(AppUtil.shortToByte2(info[0]), false) + " tagInfo[1]=" + info[1] + " tagInfo[2]=" + info[2]);
            System.arraycopy(data, info[1], b, 0, info[2]);
            LogUtil.si(LoadParamManage.class, "TLVParse buffer[" + StringUtil.toHexString(b) + "]");
            switch (info[0]) {
                case (short) 0x9F06://RID
                    if (!fits(b, capk.RID, 0)) {
                        return -1;
                    }
                    System.arraycopy(b, 0, capk.RID, 0, b.length);
                    break;
                case (short) 0x9F22://CAPKI
                    capk.KeyID = b[0];
                    break;
                case (short) 0xDF06://HASHIND
                    capk.HashInd = b[0];
                    break;
                case (short) 0xDF07://ARITHIND
                    capk.ArithInd = b[0];
                    break;
                case (short) 0xDF02://Modul
                    // The SM public key must be exactly 64 bytes: the first 32 go to Px and the
                    // last 32 go to Py; any other length rejects the record.
                    if (b.length != 64) {
                        return -1;
                    }
                    System.arraycopy(b, 0, capk.Px, 0, 32);
                    System.arraycopy(b, 32, capk.Py, 0, 32);
                    break;
                case (short) 0xDF03://CheckSum
                    if (!fits(b, capk.checkSum, 0)) {
                        return -1;
                    }
                    System.arraycopy(b, 0, capk.checkSum, 0, b.length);
                    break;
                case (short) 0xDF04://Exponent
                    if (!fits(b, capk.Exponent, 0)) {
                        return -1;
                    }
                    capk.ExponentLen = b.length;
                    System.arraycopy(b, 0, capk.Exponent, 0, b.length);
                    break;
                case (short) 0xDF05://ExpDate
                    // Dates are handled the same way as in the RSA parser: 8 ASCII digits are
                    // packed to 3 BCD bytes, a 4-byte value keeps its last 3 bytes, and other
                    // lengths are ignored.
                    if (info[2] == 8) {// yyyymmdd
                        byte[] temp = new byte[6];
                        System.arraycopy(b, 2, temp, 0, 6);
                        temp = BCDASCII.fromASCIIToBCD(temp, 0, 6, false);
                        System.arraycopy(temp, 0, capk.ExpDate, 0, temp.length);
                    } else if (info[2] == 4) {// yymmdd
                        byte[] temp = new byte[3];
                        System.arraycopy(b, 1, temp, 0, 3);
                        System.arraycopy(temp, 0, capk.ExpDate, 0, temp.length);
                    }
                    break;
                default:
                    break;
            }
            i = info[1] + info[2];
            LogUtil.si(LoadParamManage.class, "TLVParse end i=" + i);
        }

        // Unlike the RSA path, this key is not sent to PiccParam.
        GlobalTransData.getInstance().setCapkInit(true);
        int ret = mPosEmv.EmvAddSmCapk(capk);
        return ret;
    }

    /**
     * Reads repeated records of a 2-character ASCII decimal length followed by that many ASCII hex
     * digits, e.g. "06" then "622588", and adds each one as a 12-byte exception-file entry.
     */
    public int LoadBINParam(byte[] data, int BINLen, boolean isadd) {
        int index;
        // When isadd is true, every existing exception file is deleted before loading, so the
        // buffer replaces the list; when false, the entries are appended.
        if (isadd) {
            mPosEmv.EmvDelAllExceptionFile();
        }
        index = 0;
        while (index < BINLen) {
            // At least two bytes are needed for the length prefix; a truncated buffer returns -1,
            // although entries already added stay in the kernel.
            if (index + 2 > data.length) {
                return -1;
            }
            byte[] len = new byte[2];
            System.arraycopy(data, index, len, 0, 2);
            int length;
            try {
                // A non-numeric prefix returns -1. Integer.parseInt accepts a leading '-', which
                // is why a negative length is rejected just below.
                length = Integer.parseInt(new String(len, 0, 2));
            } catch (NumberFormatException e) {
                return -1;
            }
            index += 2;
            // The digits must lie within the real buffer, not just within BINLen.
            if (length < 0 || length > data.length - index) {
                return -1;
            }
            byte[] j = new byte[length];
            System.arraycopy(data, index, j, 0, length);
            LogUtil.si(LoadParamManage.class, "binlen: " + BCDHelper.hex2DebugHexString(len, 2));
            LogUtil.si(LoadParamManage.class, "BIN[" + length + "]" + BCDHelper.hex2DebugHexString(j, j.length));
            index += length;
            // 加入个数
            byte[] k = new byte[12];
            // An odd digit count is rounded down before conversion, e.g. 7 digits convert as 6.
            // The result must leave the last byte of the 12 free.
            byte[] temp = BCDHelper.stringToBcd(new String(j), j.length / 2 * 2);
            if (temp.length > k.length - 1) {
                return -1;
            }
            System.arraycopy(temp, 0, k, 0, temp.length);
            // The final byte holds the digit count halved, e.g. 6 digits give 3 and 7 digits also
            // give 3.
            k[11] = (byte) (length / 2);

            // The kernel's add result is not checked, so the loop goes on regardless.
            mPosEmv.EmvAddExceptionFile(k);
            LogUtil.si(LoadParamManage.class, "index = " + index);
        }
        return 0;
    }

    /**
     * Clears every exception-file entry in the kernel.
     */
    public void DelExceptionFile() {
        mPosEmv.EmvDelAllExceptionFile();
    }

    /**
     * Deletes all CA keys and then all applications; only the application deletion result is
     * returned.
     */
    public int DeleteAllTerParamFile() {
        int ret = 0;
        mPosEmv.EmvDelAllCapk();
        ret = mPosEmv.EmvDelAllTermSptApp();
        return ret;
    }

    /**
     * 将AID参数写入EMV内核中
     */
    public void writeAid() {
        LogUtil.si(LoadParamManage.class, "writeAid() >> ");
        // Calls through the singleton, which makes sure the kernel handle is initialised.
        LoadParamManage loadParamManage = LoadParamManage.getInstance();
        for (int i = 0; i < CUPParam.aid_data.length; i++) {
            //将AID编码值转换为字节数组
            int length = CUPParam.aid_data[i].length() / 2 + CUPParam.aid_data[i].length() % 2;
            byte[] buffer = new byte[length];
            //将字段从ASCII码转换为BCD码
            BCDASCII.fromASCIIToBCD(CUPParam.aid_data[i].getBytes(), 0, CUPParam.aid_data[i].length(), buffer, 0, false);
            // Loads each AID without capability overrides; return codes are ignored, so a rejected
            // entry does not stop the rest.
            LogUtil.si(LoadParamManage.class, "AID[" + i + "]" + BCDASCII.bytesToHexString(buffer, length));
            //将AID参数写入SDK中
            loadParamManage.LoadAIDParam(buffer, length, null, null, null);
        }
        LogUtil.si(LoadParamManage.class, " END writeAid() %%%%%");
    }

    /***
     * 将CAPK参数写入EMV内核中
     */
    public void writeCapk() {
        int i;
        LogUtil.si(LoadParamManage.class, "writeCapk() >> ");
        LoadParamManage loadParamManage = LoadParamManage.getInstance();
        for (i = 0; i < CUPParam.ca_data.length; i++) {
            //将CAPK编码值转换为字节数组
            int length = CUPParam.ca_data[i].length() / 2 + CUPParam.ca_data[i].length() % 2;
            byte[] buffer = new byte[length];
            //将字段从ASCII码转换为BCD码
            BCDASCII.fromASCIIToBCD(CUPParam.ca_data[i].getBytes(), 0, CUPParam.ca_data[i].length(), buffer, 0, false);
            LogUtil.si(LoadParamManage.class, "CAPK[" + i + "]" + BCDASCII.bytesToHexString(buffer, length));
            //将CAPK参数写入SDK中
            loadParamManage.LoadCAPKParam(buffer, length);
        }
        LogUtil.si(LoadParamManage.class, " END writeCapk() %%%%%");
    }

    /**
     * Converts the AID hex string to bytes and removes that application from the kernel, passing
     * the converted length.
     */
    public void DeleteAid(String tag_9F06) {
        LogUtil.si(LoadParamManage.class, " DeleteAid " + tag_9F06);
        // Passes the string's character count to stringToBcd, and the resulting byte array's own
        // length is what goes to the kernel.
        byte[] realAid = BCDHelper.stringToBcd(tag_9F06, tag_9F06.length());
        mPosEmv.EmvDelTermSptApp(realAid, realAid.length);
    }

    /**
     * Checks that src fits into dest after offset reserved bytes, e.g. a 10-byte dest with offset
     * 1 takes at most 9. A null dest never fits.
     */
    private static boolean fits(byte[] src, byte[] dest, int offset) {
        return dest != null && src.length <= dest.length - offset;
    }

    /**
     * Removes the kernel CA key identified by the key index and the RID, given as a hex string and
     * converted to bytes.
     */
    public void DeleteCapk(byte tag_9F22, String rid) {
        LogUtil.si(LoadParamManage.class, " DeleteCapk " + tag_9F22);
        LogUtil.si(LoadParamManage.class, " DeleteCapk " + rid);
        byte[] realRid = BCDHelper.stringToBcd(rid,rid.length());
        mPosEmv.EmvDelCapk(tag_9F22, realRid);
    }
}
