/*
 * Stands in for the terminal's SDK (com.pos.sdk.accessory.PosAccessoryManager): versions, the SP
 * clock, beeper, LEDs and raw SP commands. The beeper and LEDs keep what they were told so a run
 * can look at it. The SP's printer takes dot-row frames (print typesetting mode 1): it answers
 * each with its status (FDA7 no paper when pos.printer.paper=false) and writes the rows of a job
 * (frames from sequence number 1 on) as print-<time>-<n>.png into the folder pos.printer.out, as
 * com.pos.sdk.printer.PosPrinter does for the other modes.
 */
package com.pos.sdk.accessory;

import com.pos.sdk.utils.PosByteArray;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

public class PosAccessoryManager {
    public static final int VERSION_TYPE_SP = 1;
    public static final int VERSION_TYPE_MP = 2;
    public static final int VERSION_TYPE_AP = 3;
    public static final int VERSION_TYPE_HW = 4;
    public static final int VERSION_TYPE_SDK = 5;
    public static final int VERSION_TYPE_PSN = 6;
    public static final int VERSION_TYPE_DSN = 7;
    public static final int VERSION_TYPE_DSN2 = 8;
    public static final int VERSION_TYPE_KERNEL = 9;

    public interface EventListener {
        void onError(PosAccessoryManager manager, int what, int extra);

        void onInfo(PosAccessoryManager manager, int what, int extra);

        void onTransmitRawCmdRet(PosAccessoryManager manager, byte[] cmdResp);
    }

    private static final PosAccessoryManager INSTANCE = new PosAccessoryManager();

    /** What the device holds: version strings by type (a run may change them). */
    public final Map<Integer, String> versions = new HashMap<>();
    /** Each beep: {freq, ms}. */
    public final List<int[]> beeps = Collections.synchronizedList(new ArrayList<>());
    /** LED state by LED mask. */
    public final Map<Integer, Boolean> leds = Collections.synchronizedMap(new HashMap<>());
    /** Each flash request: {led, onMs, totalMs}. */
    public final List<int[]> ledFlashes = Collections.synchronizedList(new ArrayList<>());
    /** Scanner torch state by SP number. */
    public final Map<Integer, Boolean> scannerLeds = Collections.synchronizedMap(new HashMap<>());
    /** Raw commands sent to the SP. */
    public final List<byte[]> rawCmds = Collections.synchronizedList(new ArrayList<>());
    private final List<EventListener> listeners = new CopyOnWriteArrayList<>();
    private long clockOffsetMs = 0;
    private static final AtomicInteger jobNo = new AtomicInteger();
    private final ByteArrayOutputStream jobRows = new ByteArrayOutputStream();
    private File jobFile;

    private PosAccessoryManager() {
        versions.put(VERSION_TYPE_SP, "V3.6.8");
        versions.put(VERSION_TYPE_MP, "V1.0.2");
        versions.put(VERSION_TYPE_AP, "V2.3.1");
        versions.put(VERSION_TYPE_HW, "P8000-H1");
        versions.put(VERSION_TYPE_SDK, "2.1.35_20200529");
        versions.put(VERSION_TYPE_PSN, "PSN0000000001");
        versions.put(VERSION_TYPE_DSN, "8000000000000001");
        versions.put(VERSION_TYPE_DSN2, "FFFF9876543210E00000");
        versions.put(VERSION_TYPE_KERNEL, "4.9.113");
    }

    public static PosAccessoryManager getDefault() {
        return INSTANCE;
    }

    public String getVersion(int type) {
        return versions.get(type);
    }

    public String getSpVersion() {
        return versions.get(VERSION_TYPE_SP);
    }

    public String getSdkVersion() {
        return versions.get(VERSION_TYPE_SDK);
    }

    public int setBeep(boolean on, int freq, int ms) {
        if (on) {
            beeps.add(new int[]{freq, ms});
        }
        return 0;
    }

    public int setLed(int led, boolean on) {
        leds.put(led, on);
        return 0;
    }

    public int setLedFlash(int led, int onMs, int totalMs) {
        ledFlashes.add(new int[]{led, onMs, totalMs});
        return 0;
    }

    public int setScannerLed(int spNum, boolean on) {
        scannerLeds.put(spNum, on);
        return 0;
    }

    /** Sets the SP clock from BCD yyMMddHHmm[ss]. */
    public int setDateTime(byte[] bcd) {
        try {
            String s = bcdString(bcd);
            String fmt = s.length() >= 12 ? "yyMMddHHmmss" : "yyMMddHHmm";
            Date d = new SimpleDateFormat(fmt).parse(s.substring(0, fmt.length()));
            clockOffsetMs = d.getTime() - System.currentTimeMillis();
            return 0;
        } catch (Exception e) {
            return -1;
        }
    }

    /** The SP clock as BCD yyMMddHHmmss. */
    public byte[] getDateTime() {
        String s = new SimpleDateFormat("yyMMddHHmmss").format(new Date(System.currentTimeMillis() + clockOffsetMs));
        byte[] out = new byte[6];
        for (int i = 0; i < 6; i++) {
            out[i] = (byte) (((s.charAt(2 * i) - '0') << 4) | (s.charAt(2 * i + 1) - '0'));
        }
        return out;
    }

    public void registerListener(EventListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unregisterListener(EventListener listener) {
        listeners.remove(listener);
    }

    public int transmitRawCmd(boolean needResp, byte[] cmd, PosByteArray resp) {
        return transmitRawCmdEx(0, needResp, cmd, resp);
    }

    /**
     * Keeps the command. A print frame (02 len len seq 32 rows|80 dots.. 03 LRC) is printed and
     * answered with 02 00 04 seq 32 status status 03 LRC; other commands get an empty
     * acknowledgement when an answer is asked for.
     */
    public int transmitRawCmdEx(int sp, boolean needResp, byte[] cmd, PosByteArray resp) {
        rawCmds.add(cmd == null ? new byte[0] : cmd.clone());
        if (cmd != null && cmd.length >= 8 && cmd[0] == 2 && cmd[4] == 0x32) {
            boolean paper = !"false".equalsIgnoreCase(System.getProperty("pos.printer.paper", "true"));
            if (paper) {
                printRows(cmd[3], Arrays.copyOfRange(cmd, 6, cmd.length - 2));
            }
            byte[] ack = {2, 0, 4, cmd[3], 0x32, paper ? 0 : (byte) 0xFD, paper ? 0 : (byte) 0xA7, 3, 0};
            for (int i = 1; i < 8; i++) {
                ack[8] ^= ack[i];
            }
            if (resp != null) {
                resp.set(ack);
            }
            for (EventListener l : listeners) {
                l.onTransmitRawCmdRet(this, ack.clone());
            }
            return 0;
        }
        if (needResp) {
            if (resp != null) {
                resp.set(new byte[0]);
            }
            for (EventListener l : listeners) {
                l.onTransmitRawCmdRet(this, new byte[0]);
            }
        }
        return 0;
    }

    /** Adds the frame's dot rows to the job (a new one at sequence number 1) and writes the job's strip. */
    private synchronized void printRows(byte seq, byte[] rows) {
        if (seq == 1 || jobFile == null) {
            File dir = new File(System.getProperty("pos.printer.out",
                    new File(System.getProperty("java.io.tmpdir"), "pos-printer").getPath()));
            dir.mkdirs();
            jobFile = new File(dir, "print-" + new SimpleDateFormat("yyyyMMdd-HHmmss-SSS", Locale.US).format(new Date())
                    + "-" + jobNo.incrementAndGet() + ".png");
            jobRows.reset();
        }
        jobRows.write(rows, 0, rows.length - rows.length % 48);
        byte[] dots = jobRows.toByteArray();
        if (dots.length == 0) {
            return;
        }
        BufferedImage paper = new BufferedImage(384, dots.length / 48, BufferedImage.TYPE_BYTE_BINARY);
        for (int y = 0; y < dots.length / 48; y++) {
            for (int x = 0; x < 384; x++) {
                boolean dot = (dots[y * 48 + x / 8] & (0x80 >> (x % 8))) != 0;
                paper.setRGB(x, y, dot ? 0xFF000000 : 0xFFFFFFFF);
            }
        }
        try {
            ImageIO.write(paper, "png", jobFile);
        } catch (IOException e) {
            // the folder can't be written: the paper is lost, the printer goes on
        }
    }

    private static String bcdString(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02X", x & 0xFF));
        }
        return sb.toString();
    }
}
