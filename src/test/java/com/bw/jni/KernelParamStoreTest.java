/*
 * Exercises the contactless kernel's parameter store, its field 55 assembly and its callback path
 * under Robolectric, with the service manager set up on the test application before each test. The
 * store tests write AIDs through PiccParam and read them back through a fresh LoadParam, so they
 * check the file and not only memory. The callback tests install a dynamic-proxy OnPBOCListener
 * that feeds a one-slot queue. They drive KernelFun.CallbackProcessKernel with ASCII hex TLV and
 * then poll the queue with a timeout. KernelFun.mKernelCommand and the contactless online result
 * are static, so the RuPay test sets the kernel type and puts it back at its end.
 */
package com.bw.jni;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;

import com.tormerix.aidl.OnPBOCListener;
import com.tormerix.define.InputPBOCOnlineData;
import com.tormerix.define.Property;
import com.tormerix.pboc.PbocCallbackHandler;
import com.tormerix.services.ServiceManager;
import com.bw.jni.entity.AidKernel;
import com.bw.jni.entity.CapkKernel;
import com.bw.jni.entity.KernelType;
import com.bw.jni.entity.PiccAid;
import com.bw.jni.message.KernelDataRecord;
import com.bw.jni.util.BCDHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectOutputStream;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The contactless kernel's parameter store (files under the app's folder), the field 55 it builds
 * from a kernel report, and the RuPay online request.
 */
@RunWith(RobolectricTestRunner.class)
public class KernelParamStoreTest {

    /**
     * Renders bytes as the upper-case hex text the assertions compare against; a single byte 0x30
     * gives "30".
     */
    private static String hex(byte[] b) {
        return BCDHelper.bcdToString(b, 0, b.length);
    }

    /**
     * Builds one TLV in hex: the tag, a one-byte length counted as value hex digits over two, then
     * the value. For example, tlv("9F36", "0007") gives "9F36020007". Values need an even number
     * of hex digits and fewer than 256 bytes for the length to stay two digits.
     */
    private static String tlv(String tag, String value) {
        return tag + String.format("%02X", value.length() / 2) + value;
    }

    /**
     * Runs before every test so the store and the kernel classes have the application context; the
     * folder-move test calls init a second time on purpose.
     */
    @Before
    public void setUp() {
        ServiceManager.getInstence().init(RuntimeEnvironment.getApplication());
    }

    /**
     * Linear search by the AID's hex; a missing AID fails the test with its value instead of
     * returning null.
     */
    private static AidKernel find(List<AidKernel> aids, String aid) {
        for (AidKernel k : aids) {
            if (hex(k.getM_pAID()).equals(aid)) {
                return k;
            }
        }
        throw new AssertionError(aid + " not stored");
    }

    /**
     * The BCD bytes of the AID fill the front of the fixed AID array, and AidLen records how many
     * were used. The 20000 limit is the value the read-back test later expects as the maximum
     * contactless amount.
     */
    private static PiccAid aid(String aid) {
        PiccAid a = new PiccAid();
        byte[] b = BCDHelper.StrToBCD(aid);
        System.arraycopy(b, 0, a.AID, 0, b.length);
        a.AidLen = (byte) b.length;
        a.Version[1] = (byte) 0x8C;
        a.ContactlessTransMoneyLimit = 20000;
        return a;
    }

    /**
     * With the relay-resistance flag on, the config byte is 0x30, and with it off it is 0x20. The
     * two differ only in bit 0x10, so the update must clear that one bit and keep 0x20.
     */
    @Test
    public void relayResistanceSwitchedOffIsWrittenBackToTheMastercardKernelConfig() {
        Bundle cvm = new Bundle();
        cvm.putBoolean(PiccParam.FLAG_RRP, true);
        PiccParam.getInstance().UpdateCvmCvp_Mastrt(cvm);
        assertEquals("30", hex(LoadParam.getInstance().getMastrtParameter().getM_KernelConfig()));
        cvm.putBoolean(PiccParam.FLAG_RRP, false);
        PiccParam.getInstance().UpdateCvmCvp_Mastrt(cvm);
        assertEquals("20", hex(LoadParam.getInstance().getMastrtParameter().getM_KernelConfig()));
    }

    /** Scheme parameters read back from their TLV hold their nested entries and stay serializable. */
    @Test
    public void schemeParametersReadFromTheStoreSerialize() throws Exception {
        LoadParam store = LoadParam.getInstance();
        for (Object read : new Object[]{store.getRuPayParameter(), store.getQvsdcParameter(), store.getAmexParameter(), store.getDiscoverParameter()}) {
            // No assertion is needed: writeObject throws NotSerializableException if any nested
            // entry is not serializable, which fails the test.
            new ObjectOutputStream(new ByteArrayOutputStream()).writeObject(read);
        }
    }

    @Test
    public void contactlessAidIsSavedToItsFileAndReadBackWithItsStatusCheck() throws Exception {
        // DF8B02 with the active status check bit (0x02) clear and the zero-amount bit set
        PiccAid withDf8b02 = aid("A0000000031010");
        withDf8b02.useDF8B02 = 1;
        withDf8b02.DF8B02[0] = 0x04;
        PiccParam.getInstance().PiccAddAid(withDf8b02);
        // The second AID leaves useDF8B02 unset, the case checked at the end.
        PiccParam.getInstance().PiccAddAid(aid("A0000000041010"));

        File file = new File(ILoadParam.AID_FILE_PATH_NAME);
        assertTrue(file.getPath(), file.getPath().endsWith("/EmvParam/aid.ini"));
        List<String> lines = RWIniFile.getFileData(file.getPath());
        // Both AIDs end up on a single line of the file, and that line must hold no lower-case
        // characters.
        assertEquals(1, lines.size());
        assertEquals(lines.get(0).toUpperCase(), lines.get(0));

        // a new store reads the file again
        List<AidKernel> read = new LoadParam().getAidLoadParam().all();
        AidKernel visa = find(read, "A0000000031010");
        // Only the AID saved with useDF8B02 reports the status check as in use. Its flags come
        // from the DF8B02 byte set above, and its amount limit comes from aid().
        assertTrue(visa.isM_useActiveStatusCheck());
        assertFalse(visa.isM_ActiveStatusCheck());
        assertTrue(visa.isM_ActiveZeroAmtCheck());
        assertEquals(20000, visa.getM_ContactlessMaxTransAmount());
        assertFalse(find(read, "A0000000041010").isM_useActiveStatusCheck());
    }

    @Test
    public void everyDefaultCapkCarriesTheChecksumOfItsKey() throws Exception {
        // A fresh store yields the default keys; more than 30 are expected.
        List<CapkKernel> capks = new LoadParam().getCapkLoadParam().all();
        assertTrue(capks.size() > 30);
        for (CapkKernel k : capks) {
            // The checksum is SHA-1 over the RID, key index, modulus and exponent, in that order.
            // A new digest per key keeps one key's input out of the next, and the failure message
            // names the key by RID and index.
            MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
            sha1.update(k.getM_pRID());
            sha1.update(k.getM_pCapkIndex());
            sha1.update(k.getM_pModules());
            sha1.update(k.getM_pExponents());
            assertEquals(hex(k.getM_pRID()) + "/" + hex(k.getM_pCapkIndex()),
                    hex(k.getM_pChecksum()), hex(sha1.digest()));
        }
    }

    @Test
    public void parameterFolderOnExternalStorageIsMovedAtStartUp() throws Exception {
        // The app folder is removed first, so a file found there afterwards can only have come
        // from the move.
        File appFolder = new File(Property.getInstance().getAppPath() + "/EmvParam/");
        deleteAll(appFolder);
        File source = new File(Environment.getExternalStorageDirectory() + "/EmvParam/");
        source.mkdirs();
        Files.write(new File(source, "capk.ini").toPath(), "9F0601AA\n".getBytes());

        // The second init performs the move: afterwards the file is in the app folder with its
        // content and is gone from external storage.
        ServiceManager.getInstence().init(RuntimeEnvironment.getApplication());

        assertEquals("9F0601AA", RWIniFile.getFileData(appFolder + "/capk.ini").get(0));
        assertFalse(new File(source, "capk.ini").exists());
    }

    /**
     * Deletes depth first, children before their parent, since File.delete fails on a directory
     * that still has entries. listFiles gives null for a plain file or a missing path, which ends
     * the recursion.
     */
    private static void deleteAll(File f) {
        File[] children = f.listFiles();
        if (children != null) {
            for (File c : children) {
                deleteAll(c);
            }
        }
        f.delete();
    }

    @Test
    public void field55FromAKernelReportTakesTheCidFromTheIadWhenTheCardGaveNone() {
        // The report carries the cryptogram, IAD, ATC and amount but no 9F27, so the CID has to be
        // derived.
        KernelDataRecord record = new KernelDataRecord();
        record.setPiccDataRecord(BCDHelper.StrToBCD(tlv("9F26", "1122334455667788")
                + tlv("9F10", "06010A03900000") + tlv("9F36", "0007") + tlv("9F02", "000000001250")), null);
        KernelFun fun = new KernelFun();
        fun.setF55_BILL(record);

        // Only the first contentLen bytes of the buffer belong to field 55.
        String f55 = hex(java.util.Arrays.copyOf(fun.f55Info.content, fun.f55Info.contentLen));
        // The card's tags lead in report order, cryptogram then IAD, each re-encoded with its
        // length.
        assertTrue(f55, f55.startsWith("9F26081122334455667788" + "9F100706010A03900000"));
        // no 9F27 from the card: IAD byte 5 = 0x90, bits 0x30 = 01 -> CID 40 (TC)
        assertTrue(f55, f55.contains("9F270140"));
        assertTrue(f55, f55.contains("9F36020007"));
        assertTrue(f55, f55.contains("9F0206000000001250"));
    }

    @Test
    public void rupayOnlineRequestIsDecodedOnceAndAnsweredWithTheHostsReply() throws Exception {
        // One slot is enough because a single online request is expected.
        BlockingQueue<Intent> online = new ArrayBlockingQueue<>(1);
        InputPBOCOnlineData reply = new InputPBOCOnlineData(new Intent());
        reply.setResponseCode("00");
        // the app answers once it is asked, as CardPaymentActivity does after the host's reply
        PbocCallbackHandler.getInstence().initCallBack((OnPBOCListener) Proxy.newProxyInstance(
                OnPBOCListener.class.getClassLoader(), new Class[]{OnPBOCListener.class}, (p, m, a) -> {
                    // The proxy answers every listener method with null. It captures only the
                    // online request, which it answers at once with the fresh 00 reply.
                    if (m.getName().equals("onAARequestOnlineProcess")) {
                        online.add((Intent) a[0]);
                        KernelFun.setContactlessOnlineResult(reply.getIntent());
                    }
                    return null;
                }));
        // a declined reply left over from an earlier sale is not this request's answer
        InputPBOCOnlineData stale = new InputPBOCOnlineData(new Intent());
        stale.setResponseCode("05");
        KernelFun.setContactlessOnlineResult(stale.getIntent());
        // The callback runs as the RuPay kernel; the type is static and is set back to QuicsKernel
        // at the end so later tests see the default.
        KernelFun.mKernelCommand.setKernelType(KernelType.RupayKernel);

        // the kernel hands the request as the ASCII hex of its TLV list
        String request = tlv("9F72", "3000002000000000") + tlv("57", "6521900000000019D2512201000000000F")
                + tlv("5F34", "01") + tlv("9F26", "0102030405060708");
        byte[] ascii = request.getBytes();
        // The return value is the TLV handed back to the kernel as the online answer.
        String answer = new KernelFun().CallbackProcessKernel(0xD6, ascii, ascii.length);

        // DF0B carries two bytes 0x30 0x30, the ASCII of the fresh reply's 00 rather than the
        // stale 05.
        assertEquals("DF0B023030", answer);
        Intent onlineRequest = online.poll(5, TimeUnit.SECONDS);
        // The PAN is the tag 57 data up to its D separator, the sequence number comes from 5F34,
        // and icData begins with the cryptogram TLV.
        assertEquals("6521900000000019", onlineRequest.getStringExtra("PAN"));
        assertEquals("01", onlineRequest.getStringExtra("cardSeqNum"));
        assertTrue(onlineRequest.getStringExtra("icData").startsWith("9F26080102030405060708"));
        KernelFun.mKernelCommand.setKernelType(KernelType.QuicsKernel);
    }

    @Test
    public void kernelReportWithoutRecordDataEndsTheSaleWithAnError() throws Exception {
        BlockingQueue<Object> results = new ArrayBlockingQueue<>(1);
        PbocCallbackHandler.getInstence().initCallBack((OnPBOCListener) Proxy.newProxyInstance(
                OnPBOCListener.class.getClassLoader(), new Class[]{OnPBOCListener.class}, (p, m, a) -> {
                    if (m.getName().equals("onTransactionResult")) {
                        results.add(a[0]);
                    }
                    return null;
                }));

        // a transaction report (0xD4) with an outcome (9F72) but no record data (9F71)
        byte[] report = tlv("9F72", "1000000000000000").getBytes();
        new KernelFun().CallbackProcessKernel(0xD4, report, report.length);

        // The 5-second poll returns null if no result arrives, which then fails the equality.
        assertEquals(516, results.poll(5, TimeUnit.SECONDS));
    }
}
