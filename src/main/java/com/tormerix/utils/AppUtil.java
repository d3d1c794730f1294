/*
 * Static helpers with no instance state except the public ErrMsg string, which every caller
 * shares. TLVAppend and TLVAppendField46 write tag-length-value records into a caller-supplied
 * buffer and return the next free index, and TLVParse and TLVParse_new read one record header
 * back, so callers chain them by passing that index on. Under both sit numberToBytes and
 * bytesToNumber, which handle byte order for the shorter wrappers. The rest format amounts, padded
 * strings and six-digit serial numbers, and manage files, the system clock and system properties.
 */
package com.tormerix.utils;

import android.content.Context;
import android.os.Environment;

import com.tormerix.log.LogUtil;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Enumeration;

import org.apache.http.conn.util.InetAddressUtils;

/**
 * 应用相关的工具类
 */
@SuppressWarnings("deprecation")
public class AppUtil {

    /**
     * 错误信息
     */
    public static String ErrMsg = "";


    /**
     * TLV解析
     */
    public static short[] TLVParse(byte[] bt, int startpos) {
        // 判断数据的有效性
        if (bt == null || startpos < 0 || bt.length <= startpos + 2)
            return null;

        // 解析tag
        int pos = startpos;
        // Tag form is chosen by the low nibble of the first byte: 0x0F means a two-byte big-endian
        // tag. For example, 9F 26 08 gives tag (short)0x9F26 (negative), value start startpos+3
        // and length 8. The null check only promises three bytes from startpos.
        short tag;

        if ((bt[pos] & 0x0f) == 0x0f) { // tag的长度为2字节
            tag = byte2ToShort(bt, startpos);
            pos++;
        } else {
            tag = (short) (bt[pos] & 0xff);
        }
        pos++;

        // 解析len
        int len_len = 1;
        // A set high bit makes this a length-of-length byte whose low 7 bits give the count, so 81
        // C8 means one length byte, 200.
        if ((bt[pos] & 0x80) == 0x80) {
            len_len = (bt[pos] & 0x7f);
            pos++;
        }
        short len = 0;
        // Only a count of exactly 2 reads two big-endian bytes; every other count reads the single
        // byte at pos.
        if (len_len == 2) {
            len = byte2ToShort(bt, pos);
            pos++;
        } else {
            len = (short) (bt[pos] & 0xff);
        }
        pos++;

        // Result is {tag, index of the first value byte, value length}; the value itself is not
        // copied, and the caller advances by pos + len to reach the next record.
        return new short[]{tag, (short) pos, len};
    }

    /**
     * TLV解析
     */
    public static int[] TLVParse_new(byte[] bt, int startpos) {
        // 判断数据的有效性
        if (bt == null || startpos < 0 || bt.length <= startpos + 2)
            return null;

        // 解析tag
        int pos = startpos;
        int tag;

        // A 0x0F low nibble opens a multi-byte tag, and the second byte's high bit decides between
        // three and two bytes: DF 81 01 gives 0xDF8101 with pos at startpos+3, while 9F 26 gives
        // 0x9F26.
        if ((bt[pos] & 0x0f) == 0x0f) { // tag的长度为2字节或3字节
            pos++;
            if ((bt[pos] & 0x80) == 0x80) {
                tag = byte3ToInt(bt, startpos);
                pos++;
            } else {
                tag = byte2ToInt(bt, startpos);
            }
        } else {
            tag = bt[pos] & 0xff;
        }
        pos++;

        // 解析len
        int len_len = 1;
        // Length rules match TLVParse: 0x81 or any count other than 2 reads one byte, and 0x82
        // reads two.
        if ((bt[pos] & 0x80) == 0x80) {
            len_len = (bt[pos] & 0x7f);
            pos++;
        }
        short len = 0;
        if (len_len == 2) {
            len = byte2ToShort(bt, pos);
            pos++;
        } else {
            len = (short) (bt[pos] & 0xff);
        }
        pos++;

        // pos is narrowed to short before widening back to int, so it wraps for indexes above
        // 32767.
        return new int[]{tag, (short) pos, len};
    }

    /**
     * TLV组包（46域）
     *
     * @param strTaglen tag字符串，按BCD写入2字节
     * @param data      没有组包的字节数组
     * @param datalen   data中数据的起始位置
     * @param tlvdata   组包后的字节数组
     * @param tlvpos    组包的存放位置
     * @param field     数据的长度
     * @return 组包后的结束位置
     */
    public static int TLVAppendField46(String strTaglen, byte[] data, int datalen, byte[] tlvdata, int tlvpos,
                                       int field) {
        // Only the first two BCD bytes of the tag string are written, so the string should encode
        // to at least two bytes; tlvdata needs room for 4 + field bytes from tlvpos.
        byte[] bts = BCDHelper.stringToBcd(strTaglen, strTaglen.length());
        tlvdata[tlvpos++] = bts[0];
        tlvdata[tlvpos++] = bts[1];
        // Length is always two bytes big-endian, with no 0x81/0x82 prefix: 300 becomes 01 2C.
        tlvdata[tlvpos++] = (byte) (field / 256);
        tlvdata[tlvpos++] = (byte) (field % 256);

        // 复制域
        System.arraycopy(data, datalen, tlvdata, tlvpos, field);
        tlvpos += field;

        return tlvpos;
    }

    /**
     * TLV组包
     *
     * @param tag     域的tag标识符
     * @param data    没有组包的字节数组
     * @param datapos data中数据的起始位置
     * @param tlvdata 组包后的字节数组
     * @param tlvpos  组包存放域的位置
     * @param len     组包前的数据长度
     * @return 组包后的结束位置
     */
    public static int TLVAppend(short tag, byte[] data, int datapos, byte[] tlvdata, int tlvpos, int len) {
        // Tag添加
        byte[] bts = shortToByte2(tag);
        // shortToByte2 is big-endian, so a high byte with low nibble 0x0F keeps both bytes (0x9F26
        // → 9F 26); otherwise only the low byte is written (0x005A → 5A), matching the tag rule
        // TLVParse reads.
        if ((bts[0] & 0x0f) == 0x0f) {
            System.arraycopy(bts, 0, tlvdata, tlvpos, 2);
            tlvpos += 2;
        } else {
            tlvdata[tlvpos++] = bts[1];
        }
        // 长度添加
        if (len <= 127) {
            // Lengths up to 127 take one byte, 128 to 255 take 81 plus one byte (200 → 81 C8), and
            // larger ones take 82 plus two bytes (300 → 82 01 2C), so TLVParse can decode all
            // three.
            tlvdata[tlvpos++] = (byte) (len & 0xff);
        } else if (len <= 0xff) {
            tlvdata[tlvpos++] = (byte) 0x81;
            tlvdata[tlvpos++] = (byte) (len & 0xff);
        } else {
            tlvdata[tlvpos++] = (byte) 0x82;
            tlvdata[tlvpos++] = (byte) (len / 256);
            tlvdata[tlvpos++] = (byte) (len % 256);
        }
        // 复制域
        System.arraycopy(data, datapos, tlvdata, tlvpos, len);
        // Returned index is where the next record can be appended.
        tlvpos += len;
        return tlvpos;
    }

    public static int numberToBytes(long value, byte[] bytes, int offset, int length, boolean highToLow) {
        // Returns -1 without writing when the slice is out of range; bytes of value beyond length
        // are dropped.
        if (bytes == null || offset < 0 || length < 1 || bytes.length < offset + length)
            return -1;

        long v = value;
        // Despite its name, true stores the least significant byte first: 0x1234 in two bytes
        // gives 34 12, while false gives 12 34.
        if (highToLow) {
            for (int i = offset; i < offset + length; i++) {
                bytes[i] = (byte) (v & 0xffL);
                v = v >> 8;
            }
        } else {
            for (int i = offset + length - 1; i >= offset; i--) {
                bytes[i] = (byte) (v & 0xffL);
                v = v >> 8;
            }
        }

        return offset;
    }

    public static byte[] shortToByte2(short num) {
        byte[] bytes = new byte[2];
        // Big-endian two bytes, the layout byte2ToShort reads back.
        AppUtil.numberToBytes(num, bytes, 0, bytes.length, false);
        return bytes;
    }

    public static byte[] intToByte4(int num) {
        byte[] bytes = new byte[4];
        AppUtil.numberToBytes(num, bytes, 0, bytes.length, false);
        return bytes;
    }

    /**
     * Unlike numberToBytes, invalid arguments throw instead of returning a code; lengths above 8
     * shift the earliest bytes out of the long.
     */
    public static long bytesToNumber(byte[] bytes, int offset, int length, boolean highToLow) {
        if (bytes == null || offset < 0 || length < 1)
            throw new NullPointerException("invalid byte array ");

        if (bytes.length < offset + length)
            throw new IndexOutOfBoundsException("invalid len: " + bytes.length);

        long result = 0;
        // true treats the last byte as most significant, the inverse of numberToBytes with true;
        // false reads big-endian, so 12 34 gives 0x1234.
        if (highToLow) {
            result = bytes[offset + length - 1] & 0xff;
            for (int i = offset + length - 1 - 1; i >= offset; i--)
                result = (result << 8) | (bytes[i] & 0xffL);
        } else {
            result = bytes[offset] & 0xff;
            for (int i = offset + 1; i < offset + length; i++)
                result = (result << 8) | (bytes[i] & 0xffL);
        }

        return result;
    }

    public static short byte2ToShort(byte[] bytes, int offset) {
        // Cast keeps the low 16 bits, so values from 0x8000 upward come back negative.
        return (short) bytesToNumber(bytes, offset, 2, false);
    }

    public static int byte3ToInt(byte[] bytes, int offset) {
        return (int) bytesToNumber(bytes, offset, 3, false);
    }

    public static int byte2ToInt(byte[] bytes, int offset) {
        return (int) bytesToNumber(bytes, offset, 2, false);
    }

    /**
     * Strips trailing 0x46 bytes (ASCII 'F'); the same array is returned when nothing is stripped,
     * otherwise a shorter copy.
     */
    public static byte[] removeTailF(byte[] src) {
        int i = src.length;
        while (i > 0 && src[i - 1] == (byte) 0x46)
            i--;

        if (i == src.length)
            return src;
        else {
            byte[] newSrc = new byte[i];
            System.arraycopy(src, 0, newSrc, 0, i);
            return newSrc;
        }
    }

    public static String removeTailF(String str) {
        if (str == null || str.length() < 0)
            return null;

        int i = str.length();
        // Trailing 'F' characters are removed: "1234FF" gives "1234", and "FFF" gives "".
        while (i > 0 && str.charAt(i - 1) == (byte) 'F')
            i--;

        if (i == str.length())
            return str;
        return str.substring(0, i);
    }

    public static String fillZeroLeft(String str, int size) {
        return AppUtil.fillString(str, size, '0', true);
    }

    /**
     * 字符补齐
     *
     * @param str      原字符
     * @param maxLen   最大长度
     * @param c        补齐的字符
     * @param bAddLeft true: 在原字符前面补齐; false: 在原字符后面补齐
     * @return 补齐后的字符
     */
    public static String fillString(String str, int maxLen, char c, boolean bAddLeft) {
        if (str == null) {
            str = "";
        }
        int len = str.length();
        // Too-long input is cut to maxLen, keeping the right end when padding left ("12345", 3 →
        // "345") and the left end otherwise.
        if (len >= maxLen) {
            if (bAddLeft)
                return str.substring(len - maxLen, len);
            return str.substring(0, maxLen);
        } else {
            StringBuffer strBuf = new StringBuffer();
            // maxLen - length pad characters are built first, and the text goes after them for
            // left padding or before them for right padding: fillZeroLeft("42", 6) gives "000042".
            for (int i = 0; i < maxLen - str.length(); i++) {
                strBuf.append(c);
            }
            if (bAddLeft) {
                strBuf.append(str);
            } else {
                strBuf.insert(0, str);
            }
            return strBuf.toString();
        }
    }

    /**
     * 格式化成金额
     *
     * @param strAmount 原始金额字符串
     * @param bSeperate 是否分隔
     * @return 格式化后字符串
     */
    public static String formatAmount(String strAmount, boolean bSeperate) {
        if (strAmount == null) {
            strAmount = "";
        }
        // 补前导0，使金额的长度至少3位
        if (strAmount.length() < 3) {
            strAmount = StringUtils.fillZero(strAmount, 3);
        }

        // 添加圆点和分隔符
        StringBuffer buf = new StringBuffer();
        int len = strAmount.length();
        // Digits are prepended from the right; after the second one a '.' goes in front, and when
        // separators are on, every third digit past the third gets a ',' after it. "123456789"
        // becomes "1,234,567.89", and "5" (padded to "005") becomes "0.05".
        for (int i = 1; i <= len; i++) {
            buf.insert(0, strAmount.charAt(len - i));
            if (i == 2) {
                buf.insert(0, '.');
            }
            if ((i > 3) && (i % 3 == 0) && bSeperate) {
                buf.insert(1, ',');
            }
        }
        return buf.toString();
    }

    /**
     * 格式化成金额
     *
     * @param l long类型的金额
     * @return 格式化后字符串
     */
    public static String formatAmount(long l) {
        // The long is taken as minor units with no separators: 12345 gives "123.45".
        return formatAmount(l + "", false);
    }

    /**
     * 字节转化为整型，解析失败返回-1
     */
    public static int toAmount(byte[] b) {
        int n = -1;
        try {
            // The hex text of the bytes is parsed as a decimal int, so any NumberFormatException,
            // including values past int range, leaves -1.
            n = Integer.parseInt(StringUtils.toHexString(b, false));
        } catch (NumberFormatException e) {
            // error, but return default
        }
        return n;
    }

    /**
     * @param strRaw 原始的交易金额，以元为单位
     * @return java.lang.String 返回结果为以分为单位的交易金额
     * @Description 去掉交易金额字符串中小数点后的小数位(小数点后只支持0位或者2位，不支持1位的特殊情况)，默认以元为单位
     */
    public static String transAmtFormat2(String strRaw) {
        //校验
        if ((strRaw == null) || (strRaw.length() == 0)) {
            return "0";
        }

        //去小数点
        int index = strRaw.indexOf(".");
        // Only the first '.' is dropped, and only when it is not at index 0: "12.34" becomes
        // "1234".
        if (index > 0) {
            strRaw = new StringBuilder(String.valueOf(strRaw.substring(0, index))).append(strRaw.substring(index + 1)).toString();
        }

        //小于4位,则不处理,直接返回
        if (strRaw.length() < 4) {
            // Short results keep their leading zeros: "0.50" becomes "050".
            return strRaw;
        }
        //去金额数字前端无效的0
        int i = 0;
        while (i < strRaw.length() && strRaw.charAt(i) == '0') {
            i++;
        }

        // Longer ones lose all leading zeros: "0012.00" gives "1200", and "0000" gives "".
        return strRaw.substring(i);
    }

    public static String transAmtFormat(String strRaw) // 主要处理元，角，分的显示问题
    {
        // Text already holding a '.' after its first character is returned unchanged.
        if (strRaw.indexOf(".") > 0) {
            return strRaw;
        }

        int i = 0;
        String strAmt = "";
        while (i < strRaw.length() && strRaw.charAt(i) == '0') {
            i++;
        }
        while (i < strRaw.length()) {
            strAmt = new StringBuilder(String.valueOf(strAmt)).append(strRaw.charAt(i)).toString();
            i++;
        }
        // Leading zeros are gone, so results under three digits are left-padded to three: "5"
        // gives "005", and "" gives "000".
        if (strAmt.length() < 3) {
            strAmt = new StringBuilder("000").append(strAmt).toString();
            strAmt = strAmt.substring(strAmt.length() - 3);
        }
        // A '.' goes before the last two digits: "000123" gives "1.23", and "005" gives "0.05".
        String strReturn = new StringBuilder(String.valueOf(strAmt.substring(0, strAmt.length() - 2))).append(".")
                .append(strAmt.substring(strAmt.length() - 2)).toString();
        return strReturn;
    }

    /**
     * 格式化日期时间
     */
    public static String formatDateTime(String strDateTime) {
        if (strDateTime == null || strDateTime.length() < 10) {
            return "";
        }

        StringBuffer buf = new StringBuffer();
        buf.append(strDateTime.substring(0, 4));
        buf.append("-");
        buf.append(strDateTime.substring(4, 6));
        buf.append("-");
        buf.append(strDateTime.substring(6, 8));
        // Everything after the eighth character follows the date directly with no separator:
        // "YYYYMMDDhhmmss" becomes "YYYY-MM-DDhhmmss".
        buf.append(strDateTime.substring(8));

        return buf.toString();
    }

    /**
     * 设置系统时间
     */
    public static void setCurSystemDateTime(String strTime) {
        Process process;
        DataOutputStream dos;

        try {
            // Commands go to a root shell's input: set the timezone property to GMT, set the date
            // from strTime, write the clock with clock -w, then exit; the method does not wait for
            // the shell or check its result, and IO errors are only printed.
            process = Runtime.getRuntime().exec("su");
            dos = new DataOutputStream(process.getOutputStream());
            dos.writeBytes("setprop persist.sys.timezone GMT\n");
            dos.writeBytes("/system/bin/date -s " + strTime + "\n");
            dos.writeBytes("clock -w\n");
            dos.writeBytes("exit\n");
            dos.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 判断系统是否支持指定的收单行，始终返回true
     */
    public static boolean bNoBusiiness(Context con, String strSystemName) {
        // Arguments are ignored.
        return true;
    }

    /**
     * 获取本机IP
     */
    public static String getLocalHostIp() {
        try {
            // Returns the first non-loopback IPv4 address in interface enumeration order, or ""
            // when none is found or listing fails.
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface ni = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = ni.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    // 非回环地址且为ipv4地址
                    if (!inetAddress.isLoopbackAddress()
                            && InetAddressUtils
                            .isIPv4Address(inetAddress.getHostAddress())) {
                        return inetAddress.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
            LogUtil.se(AppUtil.class, "Failed to obtain local IP address");
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 流水号 a+1
     */
    public static String addOne(String a) {
        int ia = Integer.parseInt(a);
        StringBuilder sb = new StringBuilder();
        String sa;
        // 999999 wraps to 0 before the increment, so "999999" gives "000001"; "000123" gives
        // "000124", and unparsable input throws NumberFormatException.
        if (ia == 999999) {
            ia = 0;
        }
        sa = String.valueOf(1 + ia);
        if (sa.length() < 6) {
            for (int i = 0; i < (6 - sa.length()); i++) {
                sb.append("0");
            }
        }
        sb.append(sa);
        return sb.toString();
    }

    /**
     * 流水号 a-1
     */
    public static String subOne(String a) {
        int ia = Integer.parseInt(a);
        StringBuilder sb = new StringBuilder();
        String sa;
        // Values below 2 are raised to 2, so the result never drops below "000001": "000100" gives
        // "000099", and "000000" gives "000001".
        if (ia < 2) {
            ia = 2;
        }
        sa = String.valueOf(ia - 1);
        if (sa.length() < 6) {
            for (int i = 0; i < (6 - sa.length()); i++) {
                sb.append("0");
            }
        }
        sb.append(sa);
        return sb.toString();
    }

    public static void createSDCardDir() {
        String path;
        File path1;
        // The signImages folder is made under external storage only when media is mounted; the
        // mkdirs result is not checked.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            File sdRoot = Environment.getExternalStorageDirectory();
            path = sdRoot.getPath();
            String strPath = new StringBuilder(String.valueOf(path)).append("/signImages").toString();
            path1 = new File(strPath);
            if (!path1.exists()) {
                path1.mkdirs();
            }
        }
    }

    public static String formatPhoneNum(String orignal) {
        // Keeps the first three and last three characters with five '*' between, whatever the
        // length: "abcdefghijk" gives "abc*****ijk".
        String a = orignal.substring(0, 3);
        String b = orignal.substring(orignal.length() - 3);
        return new StringBuilder(String.valueOf(a)).append("*****").append(b).toString();
    }

    public static String readeleSignFile(String filePath) {
        FileInputStream inputStream = null;
        int count = 0;
        File file = new File(filePath);
        byte[] data = new byte[1024];
        if (file.exists()) {
            try {
                inputStream = new FileInputStream(file);
                DataInputStream dis = new DataInputStream(inputStream);
                // Only one read call is made, so at most 1024 bytes, as many as that call returns,
                // are decoded.
                count = dis.read(data);

            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // After a caught exception count is still 0, so decoding runs over zero bytes.
            return BCDHelper.bcdToString(data, 0, count);
        } else {
            return null;
        }
    }

    public static boolean isIn(int currentCode, ArrayList<Integer> code) {
        // currentCode is boxed, and contains compares by Integer value.
        return code.contains(currentCode);
    }

    public static void deleteAllFile(String path) {
        File pathFile = new File(path);
        File[] files = pathFile.listFiles();
        if (files == null) {
            return;
        }
        // Only direct children are deleted; the directory itself stays, and File.delete does not
        // remove non-empty subdirectories. A path that cannot be listed returns quietly.
        for (File f : files) {
            f.delete();
        }
    }

    public static boolean isFileExit(String path, String zoomName) {
        // Exact, case-sensitive name match among direct children of the sign/OrignalFile
        // subfolder; a missing folder gives false.
        String nPath = path + "/sign/OrignalFile/";
        File pathFile = new File(nPath);
        File[] files = pathFile.listFiles();
        if (files != null) {
            for (File f : files) {
                if (zoomName.equals(f.getName())) {
                    return true;
                }
            }
        } else {
            return false;
        }

        return false;

    }

    public static String getFileNameFromPath(String path) {
        File filePath = new File(path);
        File[] files = filePath.listFiles();
        if (files == null) {
            return null;
        }

        if (files.length > 0) {
            // File.listFiles has no guaranteed order, so "first" depends on the file system; an
            // entry starting with "scale" is skipped in favour of the second, and null is returned
            // when none is left.
            if (files[0].getName().startsWith("scale")) {
                return files.length > 1 ? files[1].getName() : null;
            }
            return files[0].getName();
        }
        return null;

    }

    public static void setProp(String name, String value) {
        String str = "setprop " + name + " " + value;

        try {
            // A static system(String) method is looked up by reflection and passed a setprop
            // command; any failure, including a missing class, is swallowed and nothing changes.
            Class c = Class.forName("android.os.Tools");
            Method m = c.getMethod("system", new Class[]{String.class});
            m.invoke(c, new Object[]{str});
        } catch (Exception e) {
        }
    }

    public static String getProp(String name, String defaultValue) {
        String value = defaultValue;

        try {
            Class c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", new Class[]{String.class, String.class});
            // The hidden SystemProperties.get is passed "unknown" as its default, so an unset
            // property gives "unknown"; defaultValue comes back only when the reflective call
            // throws.
            value = (String) get.invoke(c, new Object[]{name, "unknown"});
        } catch (Exception e) {
        }
        return value;
    }

    public static boolean ifSpVersionDown356(String spversion) {
        if (spversion == null){
           return false;
        }
        LogUtil.si(AppUtil.class, "spversion = " + spversion);
        // The token before the first space loses its dots, and the digits after the last 'V' are
        // parsed: "V3.5.8 x" gives "V358", then 358.
        String code1 = spversion.split(" ")[0];
        int index = 0;
        LogUtil.si(AppUtil.class, "code1 = " + code1);
        String code2 = code1.replace(".", "");
        LogUtil.si(AppUtil.class, "code2 = " + code2);
        for (int i = 0; i < code2.length(); i++) {
            if (code2.charAt(i) == 'V') {
                index = i;
            }
        }
        // With no 'V', index stays 0 and the first character is skipped; a non-numeric remainder
        // throws NumberFormatException.
        String code3 = code2.substring(index+1);
        LogUtil.si(AppUtil.class, "code3 = " + code3);
        int code = Integer.parseInt(code3);
        // 359 is the cut-off: 358 returns true, and 359 returns false.
        if(code < 359) {
            LogUtil.si(AppUtil.class,"Spversion less than 359");
            return true;
        }else{
            LogUtil.si(AppUtil.class,"Spversion is greater than or equal to 359");
            return false;
        }
    }

    /**
     * TransStart and TransEnd only write marker lines to the log.
     */
    public static void TransStart() {
        LogUtil.si(AppUtil.class,"TransStart");
    }

    public static void TransEnd() {
        LogUtil.si(AppUtil.class,"TransEnd");
    }

}
