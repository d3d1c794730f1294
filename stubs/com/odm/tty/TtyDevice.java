/*
 * Stands in for the terminal's serial driver (com.odm.tty.TtyDevice). Each device path is a line
 * whose far end a run reaches with TtyDevice.farEnd(path): what the far end sends is read here,
 * what is written here the far end receives.
 */
package com.odm.tty;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;

public class TtyDevice {
    /** The other end of a serial line. */
    public static final class FarEnd {
        private final LinkedBlockingQueue<Byte> toDevice = new LinkedBlockingQueue<>();
        private final ByteArrayOutputStream fromDevice = new ByteArrayOutputStream();
        public int baudrate, databit, stopbit, checkbit;
        public boolean usb;

        public void send(byte[] data) {
            for (byte b : data) {
                toDevice.add(b);
            }
        }

        public synchronized byte[] received() {
            return fromDevice.toByteArray();
        }

        synchronized void write(byte[] data) {
            fromDevice.write(data, 0, data.length);
        }
    }

    private static final Map<String, FarEnd> LINES = new HashMap<>();

    public static synchronized FarEnd farEnd(String path) {
        return LINES.computeIfAbsent(path, p -> new FarEnd());
    }

    private final String path;
    private boolean opened;

    public TtyDevice(String path) {
        this.path = path;
    }

    public boolean isOpened() {
        return opened;
    }

    public int ttyOpen(int flags) {
        opened = true;
        return 0;
    }

    public int ttyClose() {
        if (!opened) {
            return -1;
        }
        opened = false;
        return 0;
    }

    public int ttyInit(int baudrate, byte databit, byte stopbit, byte checkbit) {
        if (!opened || baudrate <= 0 || databit < 5 || databit > 8) {
            return -1;
        }
        FarEnd f = farEnd(path);
        f.baudrate = baudrate;
        f.databit = databit;
        f.stopbit = stopbit;
        f.checkbit = checkbit;
        f.usb = false;
        return 0;
    }

    public int ttyUsbInit(boolean usb) {
        if (!opened) {
            return -1;
        }
        farEnd(path).usb = usb;
        return 0;
    }

    /** Reads what has arrived (0 when nothing yet, -1 when closed). */
    public int ttyRead(byte[] buf) {
        if (!opened) {
            return -1;
        }
        LinkedBlockingQueue<Byte> q = farEnd(path).toDevice;
        int n = 0;
        Byte b;
        while (n < buf.length && (b = q.poll()) != null) {
            buf[n++] = b;
        }
        if (n == 0) {
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        return n;
    }

    public int ttyWrite(byte[] data) {
        if (!opened) {
            return -1;
        }
        farEnd(path).write(data);
        return data.length;
    }
}
