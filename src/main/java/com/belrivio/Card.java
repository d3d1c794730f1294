/*
 * Gathers the card data of one transaction from whichever reader result is set, and turns it into
 * the strings the host messages need. getTrack2 tries the swiped track first, then the chip's
 * track, then tag 0x57 read back from the kernel. getPan falls back on getTrack2 when the reader
 * gave no number, and getMaskPan builds on getPan. The field 55 helpers are static and ask the
 * kernel directly, so they read the kernel's current transaction rather than this object.
 */
package com.belrivio;

import com.belrivio.utils.BCDHelper;
import com.tormerix.define.CardType;
import com.tormerix.define.OutputCardInfoData;
import com.tormerix.define.OutputMagCardInfo;
import com.tormerix.define.OutputPBOCAAData;
import com.tormerix.define.OutputQPBOCResult;
import com.tormerix.services.ServiceManager;

/**
 * The card of the transaction in progress as the kernel reported it: swipe (258), chip (259) or
 * tap (260), and the PIN block the PIN pad returned.
 */
public class Card {

    /** Tags sent to the host in field 55. */
    private static final int[] ICC_TAGS = {0x9F26, 0x9F27, 0x9F10, 0x9F37, 0x9F36, 0x95, 0x9A, 0x9C, 0x9F02,
            0x5F2A, 0x82, 0x9F1A, 0x9F03, 0x9F33, 0x9F34, 0x9F35, 0x9F1E, 0x84, 0x9F09, 0x9F41, 0x5F34};
    /** RuPay adds these to the tags it already sent with its online request. */
    private static final int[] RUPAY_TAGS = {0x5F34, 0x9F6E, 0xDF33};

    public byte[] password;
    public OutputMagCardInfo magCardInfo;
    public OutputCardInfoData icCardInfo;
    public OutputPBOCAAData icAAData;
    public OutputQPBOCResult qicCard;
    /**
     * Set through setType and 0 until then; isSwipe treats 0 as a swipe when swipe data exists.
     */
    private int type;

    public void setType(int type) {
        this.type = type;
    }

    /** A swiped card; the type may still be unset while the swipe is being handled. */
    private boolean isSwipe() {
        return magCardInfo != null && (type == CardType.MAG_CARD || type == 0);
    }

    /** Track 2 equivalent data: '=' separated for a swipe, 'D' separated for chip and tap. */
    public String getTrack2() {
        String track2 = null;
        if (isSwipe()) {
            track2 = magCardInfo.getTrack(2);
            // An empty track 2 string counts as missing, so the hex form of the track is tried
            // next.
            if (track2 == null || track2.isEmpty()) {
                track2 = magCardInfo.getTrack2HexString();
            }
            // A swipe never falls through to the chip sources below, even when both tracks are
            // empty.
            return track2 == null ? "" : track2;
        }
        if (icCardInfo != null) {
            track2 = icCardInfo.getTrack();
        }
        // When the chip reported no track, tag 0x57 is read back from the kernel. A failure there
        // is only printed and leaves track2 null, which gives an empty result.
        if (track2 == null || track2.isEmpty()) {
            try {
                byte[] tag57 = ServiceManager.getInstence().getPboc().getEmvTlvData(0x57);
                if (tag57 != null) {
                    track2 = BCDHelper.bcdToString(tag57);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (track2 == null) {
            return "";
        }
        // Upper-casing first makes the 'F' trim below catch lower-case 'f' too. For example,
        // "1234=5678ff" becomes "1234D5678".
        track2 = track2.toUpperCase().replace('=', 'D');
        // All trailing 'F' characters are removed, not only one.
        while (track2.endsWith("F")) {
            track2 = track2.substring(0, track2.length() - 1);
        }
        return track2;
    }

    public String getPan() {
        String pan = null;
        if (isSwipe()) {
            pan = magCardInfo.getPAN();
        } else if (icCardInfo != null) {
            pan = icCardInfo.getPAN();
        } else if (qicCard != null) {
            pan = qicCard.getPAN();
        }
        // With no number from the reader, the part of track 2 before the first '=' or 'D' is used.
        // An empty track gives an empty PAN, so the result is never null.
        if (pan == null || pan.isEmpty()) {
            String track2 = getTrack2();
            pan = track2.split("[=D]")[0];
        }
        return pan;
    }

    /** First six and last four digits shown, the rest as '*'. */
    public String getMaskPan() {
        String pan = getPan();
        // Ten digits or fewer come back unmasked, because showing six plus four would leave
        // nothing to hide. A 16-digit PAN gives six digits, six '*' and four digits.
        if (pan.length() <= 10) {
            return pan;
        }
        StringBuilder masked = new StringBuilder(pan.substring(0, 6));
        for (int i = 6; i < pan.length() - 4; i++) {
            masked.append('*');
        }
        return masked.append(pan.substring(pan.length() - 4)).toString();
    }

    /**
     * cardType is not read; the two helpers differ only in the tag list they pass.
     */
    public static String getICCDataForChip(String cardType) {
        return field55(ICC_TAGS);
    }

    public static String getICCDataForChipRupay(String cardType) {
        return field55(RUPAY_TAGS);
    }

    private static String field55(int[] tags) {
        try {
            // A null reply or any exception from the kernel gives an empty string, so callers
            // always get a non-null field 55.
            String f55 = ServiceManager.getInstence().getPboc().getF55Filed(tags);
            return f55 == null ? "" : f55;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
