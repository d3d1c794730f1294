package com.bw.jni.entity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bw.jni.util.BCDHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * Kernel parameters written with build() and read back with parser(), as LoadParam hands them to
 * the contactless kernel as hex text.
 */
@RunWith(RobolectricTestRunner.class)
public class KernelParamTlvTest {

    private static String hex(byte[] b) {
        return BCDHelper.bcdToString(b, 0, b.length);
    }

    /** 35 CAPKs with 248-byte moduli: long lengths (81 F8, 82 01 1x) and more than 5 KB in all. */
    @Test
    public void capkListRoundTripsThroughTlv() {
        CapkListKernel list = new CapkListKernel();
        for (int i = 0; i < 35; i++) {
            StringBuilder modulus = new StringBuilder();
            for (int j = 0; j < 248; j++) {
                modulus.append(String.format("%02X", (i * 7 + j) & 0xFF));
            }
            list.add(new CapkKernel("A0000000" + String.format("%02d", i % 10), String.format("%02X", 0x90 + i),
                    modulus.toString(), "03", "0123456789ABCDEF0123456789ABCDEF01234567"));
        }
        list.add(new CapkKernel(true, "A000000333", "0B", "C0FFEE", "", ""));
        byte[] built = list.build();
        assertTrue(built.length > 5120);

        CapkListKernel read = new CapkListKernel();
        List<CapkKernel> keys = read.parser(hex(built));
        assertEquals(36, keys.size());
        assertEquals("A000000004", hex(keys.get(4).getM_pRID()));
        assertEquals("A2", hex(keys.get(18).getM_pCapkIndex()));
        assertArrayEquals(list.all().get(34).getM_pModules(), keys.get(34).getM_pModules());
        assertEquals("03", hex(keys.get(34).getM_pExponents()));
        assertEquals("0123456789ABCDEF0123456789ABCDEF01234567", hex(keys.get(0).getM_pChecksum()));
        // the SM key carries its type tag and no exponent
        assertEquals("C0FFEE", hex(keys.get(35).getM_pModules()));
        assertEquals(null, keys.get(35).getM_pExponents());
        assertEquals(hex(built), hex(read.build()));
    }

    /** Amounts are packed from their decimal text; odd digit counts (15000, 5) must read back. */
    @Test
    public void aidListAmountsWithOddDigitCountsReadBack() {
        AidListKernel list = new AidListKernel();
        for (int i = 0; i < 2; i++) {
            AidKernel aid = new AidKernel();
            aid.setM_pAID(BCDHelper.StrToBCD("A00000000310" + (10 + i)));
            aid.setM_pAppVer(BCDHelper.StrToBCD("008C"));
            aid.setM_Default_DDOL(BCDHelper.StrToBCD("9F3704"));
            aid.setM_Default_TDOL(BCDHelper.StrToBCD("9F0802"));
            aid.setM_TAC_Denial(BCDHelper.StrToBCD("0010000000"));
            aid.setM_TAC_Online(BCDHelper.StrToBCD("DC4004F800"));
            aid.setM_TAC_Default(BCDHelper.StrToBCD("DC4000A800"));
            aid.setM_TerminalFloorLimit(15000 + i);
            aid.setM_TresholdValue(5);
            aid.setM_TargetPercentage(20);
            aid.setM_EC_Trans_Limit(100000);
            aid.setM_ContactlessMaxTransAmount(9999999);
            aid.setM_ContactlessFloorLimit(0);
            aid.setM_ContactlessCVMAmount(500000);
            list.add(aid);
        }
        String built = hex(list.build());
        assertTrue(built, built.contains("9F0803015000"));

        List<AidKernel> read = new AidListKernel().parser(built);
        assertEquals(2, read.size());
        AidKernel second = read.get(1);
        assertEquals("A0000000031011", hex(second.getM_pAID()));
        assertEquals(15001, second.getM_TerminalFloorLimit());
        assertEquals(5, second.getM_TresholdValue());
        assertEquals(20, second.getM_TargetPercentage());
        assertEquals(0, second.getM_MaxTargetPercentage());
        assertEquals(100000, second.getM_EC_Trans_Limit());
        assertEquals(9999999, second.getM_ContactlessMaxTransAmount());
        assertEquals(0, second.getM_ContactlessFloorLimit());
        assertEquals(500000, second.getM_ContactlessCVMAmount());
        assertEquals("DC4004F800", hex(second.getM_TAC_Online()));
    }
}
