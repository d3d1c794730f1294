/*
 * Models one ISO 8583 message field and turns it between a text value and wire bytes: setValue
 * pads or trims the text through format and then encodes it to byteValue, and setByteValue decodes
 * received bytes back to text. A field may hold child fields; packChild writes a bitmap of the
 * checked children followed by each one's optional length prefix and bytes, and unpackChild walks
 * the same layout to fill the children from a received buffer. The checked flag, set by both
 * setters and reset by clear, decides what gets packed. The length field is shared state: format,
 * unpackChild and clear all rewrite it, so its value depends on the last of these calls.
 */
package com.tormerix.packet8583.model;

import com.tormerix.log.LogUtil;
import com.tormerix.utils.BCDASCII;
import com.tormerix.utils.BCDHelper;
import com.tormerix.utils.EncodeUtil;
import com.tormerix.utils.SimpleUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * <pre>
 * field:
 *   -id 字段编号
 *     value：2
 *   -length 长度
 *     value : 19
 *   -type 类型
 *     value : numeric
 *   -align 内容对齐方式 针对不满足长度的方式
 *     value : right/left
 *   -fill 针对不满足长度的填充内容 默认 0
 *     value : ${content}
 *   -lengthType 长度类型 默认以BCD码解析，可选以hex解析类型
 * </pre>
 */
public class IsoField implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * String keys that match the attribute names listed in the class comment (id, type, length,
     * align, lengthType, fill).
     */
    public final static String ID = "id";
    public final static String TYPE = "type";
    public final static String LENGTH = "length";
    public final static String ALIGN = "align";//对齐方式 left ,right
    public final static String LENGTHTYPE = "lengthType";
    public final static String FILL = "fill";//补足方式
    private String id;
    private String type;
    /**
     * Its unit depends on the type: a byte count for fixed, character and binary fields, a digit
     * count for the numeric and track variable types, and the bitmap size in bytes for a field
     * that holds children.
     */
    private int length = 0;
    /**
     * Only the exact strings "left" and "right" are tested, so the empty default takes the
     * non-left branch for numeric and binary padding and the non-right branch for CHAR padding.
     */
    private String align = "";
    /**
     * Any value other than "hex" (after trimming) makes the length prefixes be written and read in
     * the BCD form.
     */
    private String lengthType = "bcd";
    /**
     * Stored and printed by toString only; the padding in format uses supplementaryCharacter
     * instead.
     */
    private String fill = "0";
    /**
     * value is the text form and byteValue the wire form; each setter derives the other one from
     * the value it is given.
     */
    private String value;
    private byte[] byteValue;
    /**
     * Resolved lazily from type and then cached, so changing type after the first lookup has no
     * effect on it.
     */
    private IsoType isoType;

    /**
     * Holds the child fields in wire order; packChild and unpackChild both walk it in that order,
     * so that order must match the layout of the message.
     */
    private IsoPackageChild child;
    /**
     * Set by addChild and never reset, so it stays true once any child has been added.
     */
    private boolean hasChild = false;
    /**
     * Marks the field for packing; setValue and setByteValue set it, and clear or an unsupported
     * type resets it.
     */
    private boolean checked = false;
    //补位字符
    private String supplementaryCharacter = "0";

    public int getLength() {
        return length;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public String getFill() {
        return fill;
    }

    public void setFill(String fill) {
        this.fill = fill;
    }


    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * IsoType.valueOf throws IllegalArgumentException when type is not the exact name of a
     * constant, and NullPointerException when type is null.
     */
    public IsoType getIsoType() {
        if (this.isoType == null) {
            this.isoType = IsoType.valueOf(this.type);
        }
        return isoType;
    }

    public String getValue() {
        return value;
    }

    public String getSupplementaryCharacter() {
        return supplementaryCharacter;
    }

    public void setSupplementaryCharacter(String supplementaryCharacter) {
        this.supplementaryCharacter = supplementaryCharacter;
    }

    /**
     * 判断是否需要打包
     */
    public boolean isChecked() {
        LogUtil.si(IsoField.class, LogUtil.LOG_8583, new StringBuilder("获取").append(this.id).append("的isChecked = ").append(this.checked).append("\n").toString());
        LogUtil.si(IsoField.class, LogUtil.LOG_8583, new StringBuilder("Get ").append(this.id).append(" isChecked = ").append(this.checked).append("\n").toString());

        // A parent counts as checked if any child is checked; a child that has children of its own
        // is judged by its children's isChecked, which recurses further down. If none match, the
        // field's own flag decides.
        if (hasChild) {
            for (IsoField field : child) {
                if (field.ifHasChild()) {
                    for (IsoField iso : field.getChild()) {
                        if (iso.isChecked()) {
                            return true;
                        }
                    }
                }else {
                    if (field.isChecked()) {
                        return true;
                    }
                }
            }
        }
        return checked;
    }

    public byte[] getByteValue() {
        return byteValue;
    }

    /**
     * 子域
     */
    public byte[] packChild() throws IOException {
        // The result is the bitmap followed by the bytes of each checked child, or null when the
        // field has no children.
        if (hasChild) {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(1024);
            // Only checked children with numeric ids are entered in the bitmap; a checked child
            // whose id is not numeric is left out of the bitmap but its bytes are still written
            // below.
            List<Integer> bits = new ArrayList<>(child.getCheckedSize());
            for (IsoField iso : this.child) {
                if (iso.isChecked() && SimpleUtil.isNumeric(iso.getId())) {
                    bits.add(Integer.valueOf(iso.getId()));
                }
            }

            // The bitmap is cut to the number of bytes needed for the children, rounded up: 12
            // children need 12 / 8 = 1 byte plus 1 for the remainder, so 2 bytes.
            byte[] bmpBytes = new BitMap(child.size()).addBits(bits);
            byte[] bitmap = new byte[child.size() / 8 + ((child.size() % 8 > 0) ? 1 : 0)];
            System.arraycopy(bmpBytes, 0, bitmap, 0, bitmap.length);
            byteArrayOutputStream.write(bitmap);

            //每个域的内容
            for (IsoField iso : child) {
                if (iso.isChecked()) {

                    // Variable types get a length prefix here before their bytes; BINARY, NUMERIC
                    // and CHAR fall through with no prefix, since their size is fixed by
                    // configuration.
                    switch (iso.getIsoType()) {
                        case LLVAR:
                        case LLVAR_NUMERIC:
                        case LLBINARY:
                            byte[] len = new byte[1];
                            // The prefix carries getLength(), which format set from the value: the
                            // byte count for LLVAR and LLBINARY, the digit count for
                            // LLVAR_NUMERIC.
                            if(iso.getLengthType().trim().equals("hex"))
                                len[0] = (byte) iso.getLength();
                            else
                               len = EncodeUtil.bcd(iso.getLength(), 1);
                            byteArrayOutputStream.write(len);
                            break;
                        case LLLVAR:
                        case LLLVAR_NUMERIC:
                        case LLLBINARY:
                            byte[] lll = new byte[2];
                            if(iso.getLengthType().trim().equals("hex")) {
                                // In hex form the two bytes hold the length as a big-endian count,
                                // so 300 becomes 0x01 then 0x2C (1 * 256 + 44).
                                lll[0] = (byte) (iso.getLength() / 256);
                                lll[1] = (byte) (iso.getLength() % 256);
                            } else
                                lll = EncodeUtil.bcd(iso.getLength(), 2);
                            byteArrayOutputStream.write(lll);
                            break;
                        case LLTRACK:
                            byte[] len2 = new byte[1];
                            if(iso.getLengthType().trim().equals("hex")) {
                                len2[0] = (byte) iso.getLength(); // the digit count
                            } else {
                                len2 = EncodeUtil.bcd(iso.getLength(), 1);
                            }
                            byteArrayOutputStream.write(len2);

                            LogUtil.si(IsoField.class, LogUtil.LOG_8583, new StringBuilder("2磁道设置包长度:").append(EncodeUtil.hex(len2)).append("\n").toString());
                            LogUtil.si(IsoField.class, LogUtil.LOG_8583, new StringBuilder("Length of the track2 setting:").append(EncodeUtil.hex(len2)).append("\n").toString());

                            break;
                        case LLLTRACK:
                            byte[] lltrack3 = new byte[2];
                            if(iso.getLengthType().trim().equals("hex")) {
                                lltrack3[0] = (byte) (iso.getLength() / 256);
                                lltrack3[1] = (byte) (iso.getLength() % 256);
                            } else
                                lltrack3 = EncodeUtil.bcd(iso.getLength(), 2);
                            byteArrayOutputStream.write(lltrack3);

                            LogUtil.si(IsoField.class, LogUtil.LOG_8583, new StringBuilder("3磁道打包设置包长度:").append(EncodeUtil.hex(lltrack3)).append("\n").toString());
                            LogUtil.si(IsoField.class, LogUtil.LOG_8583, new StringBuilder("Package length of track3 package:").append(EncodeUtil.hex(lltrack3)).append("\n").toString());

                            break;
                        // A nested block packs its own bitmap and children recursively; its bytes
                        // are written here and not again below.
                        case BITMAPCHILD:
                            try {
                                byteArrayOutputStream.write(iso.packChild());
                            } catch (Exception e) {
                                e.printStackTrace();
                                throw e;
                            }
                            break;
                    }
                    LogUtil.si(IsoField.class, LogUtil.LOG_8583, new StringBuilder(String.valueOf(iso.getId())).append(":").append(EncodeUtil.hex(iso.getByteValue())).toString());

                    // byteValue must already be set for every other checked child, which setValue
                    // or setByteValue do.
                    if (iso.getIsoType() != IsoType.BITMAPCHILD)
                        byteArrayOutputStream.write(iso.getByteValue());
                }else {
                    LogUtil.si(IsoField.class, LogUtil.LOG_8583, new StringBuilder("不是需要打包的key:").append(iso.getId()).append("\n").toString());
                    LogUtil.si(IsoField.class, LogUtil.LOG_8583, new StringBuilder("Not the key that needs to be packaged:").append(iso.getId()).append("\n").toString());
                }
            }
            return byteArrayOutputStream.toByteArray();
        }
        return null;
    }

    /**
     * 解析子域
     */
    public int unpackChild(byte[] value , int position) throws UnsupportedEncodingException {
        LogUtil.si(IsoField.class, LogUtil.LOG_8583, "uppackChild >>>>");
        // With no children, nothing is read and the configured length is returned as the byte
        // count.
        if (hasChild) {
            LogUtil.si(IsoField.class, LogUtil.LOG_8583, "uppackChild >>>>haschild");
            // Here length is the size of this block's bitmap in bytes, and the bitmap starts at
            // position.
            checkRange(value, position, length);
            byte[] bitmap = new byte[length];
            System.arraycopy(value, position, bitmap, 0, length);
            LogUtil.si(IsoField.class, LogUtil.LOG_8583, new StringBuilder("uppackChild >>>>bitmap  ").append(BCDHelper.bcdToString(bitmap, 0,length)).toString());

            BitMap bitMap = new BitMap(bitmap);
            // 相对 position 的偏移，先跳过位图
            int offset = length;
            LogUtil.si(IsoField.class, LogUtil.LOG_8583, new StringBuilder("uppackChild >>>>position ").append(offset).toString());
            for (IsoField field : child) {
                // Every child id is parsed as an integer, so a non-numeric id throws
                // NumberFormatException here.
                int index = Integer.valueOf(field.getId());
                LogUtil.si(IsoField.class, LogUtil.LOG_8583, new StringBuilder("uppackChild >>>>index ").append(index).toString());
                // Bit index - 1 is tested, so the child with id 1 maps to bit 0 of the bitmap.
                if (bitMap.getBit(index - 1) == 1) {
                    LogUtil.si(IsoField.class, LogUtil.LOG_8583, "uppackChild >>>>hasbit");

                    byte[] subByte = null;
                    int subLen = 0;
                    byte[] llvarLen;
                    // Each case sets subByte to the field data and subLen to the total bytes it
                    // took, prefix included, so offset can be moved past it.
                    switch (field.getIsoType()){
                        case BINARY:
                        case NUMERIC:
                        case CHAR:
                            // Fixed types read exactly the configured length with no prefix.
                            subLen = field.getLength();
                            checkRange(value, position + offset, subLen);
                            subByte = new byte[field.getLength()];
                            LogUtil.si(IsoField.class, LogUtil.LOG_8583, field.getId());
                            System.arraycopy(value, position + offset, subByte, 0, subLen );
                            break;
                        case LLVAR:
                        case LLBINARY:
                            checkRange(value, position + offset, 1);
                            llvarLen = new byte[1];
                            llvarLen[0] = value[position + offset];
                            LogUtil.si(IsoField.class, LogUtil.LOG_8583, new StringBuilder("llvarLen:").append(llvarLen[0]).toString());
                            // In hex form the byte is read unsigned, so 0xC8 gives 200; otherwise
                            // the hex text of the byte is read as decimal digits, so the BCD byte
                            // 0x19 gives 19.
                            if(field.getLengthType().trim().equals("hex"))
                                subLen = llvarLen[0] & 0xFF;
                            else
                                subLen = Integer.valueOf(EncodeUtil.hex(llvarLen));
                            LogUtil.si(IsoField.class, LogUtil.LOG_8583, new StringBuilder("field.setLength():").append( subLen).toString());
                            checkRange(value, position + offset + 1, subLen);
                            field.setLength(subLen);
                            subByte = new byte[subLen];
                            System.arraycopy(value, position + offset + 1, subByte, 0, subLen);
                            // Adds the one prefix byte so offset skips both the prefix and the
                            // data.
                            subLen++;
                            break;
                        case LLVAR_NUMERIC:
                            checkRange(value, position + offset, 1);
                            llvarLen = new byte[1];
                            llvarLen[0] = value[position + offset];
                            if(field.getLengthType().trim().equals("hex")) {
                                int numLen = llvarLen[0] & 0xFF;
                                // Two digits share one byte, so the byte count is the digit count
                                // halved and rounded up: 19 digits take 9 + 1 = 10 bytes.
                                subLen = numLen/2 +numLen%2;
                                checkRange(value, position + offset + 1, subLen);
                                field.setLength(numLen);
                            } else {
                                // Same rounding as the hex branch, with the digit count read from
                                // the BCD prefix.
                                subLen = Integer.valueOf(EncodeUtil.hex(llvarLen))/2 +Integer.valueOf(EncodeUtil.hex(llvarLen))%2;
                                checkRange(value, position + offset + 1, subLen);
                                field.setLength(Integer.valueOf(EncodeUtil.hex(llvarLen)));
                            }
                            subByte = new byte[subLen];
                            System.arraycopy(value, position + offset + 1, subByte, 0, subLen);
                            subLen++;
                            break;
                        case LLLVAR:
                        case LLLBINARY:
                            checkRange(value, position + offset, 2);
                            byte[] lllvarLen = new byte[2];
                            lllvarLen[0] = value[position + offset];
                            lllvarLen[1] = value[position + offset + 1];

                            // Two hex bytes give a big-endian count (0x01 0x2C gives 300); two BCD
                            // bytes such as 0x01 0x23 are read as the decimal 123.
                            if(field.getLengthType().trim().equals("hex"))
                                subLen = (lllvarLen[0] & 0xFF)*256+(lllvarLen[1] & 0xFF);
                            else
                             subLen = Integer.valueOf(EncodeUtil.hex(lllvarLen));
                            checkRange(value, position + offset + 2, subLen);
                            field.setLength(subLen);
                            subByte = new byte[subLen];
                            System.arraycopy(value, position + offset + 2, subByte, 0, subLen);
                            // Two prefix bytes are added so offset moves past the prefix as well.
                            subLen+=2;
                            break;
                        case LLLVAR_NUMERIC:
                            checkRange(value, position + offset, 2);
                            byte[] lllvarLen2 = new byte[2];
                            lllvarLen2[0] = value[position + offset];
                            lllvarLen2[1] = value[position + offset + 1];
                            if(field.getLengthType().trim().equals("hex")) {
                                // Here the prefix is a digit count, so the bytes read are half of
                                // it rounded up, as in the LLVAR_NUMERIC case.
                                int numLen = (lllvarLen2[0] & 0xFF)*256+(lllvarLen2[1] & 0xFF);
                                subLen = numLen /2+ numLen %2;
                                checkRange(value, position + offset + 2, subLen);
                                field.setLength(numLen);
                            } else {
                                subLen = Integer.valueOf(EncodeUtil.hex(lllvarLen2))/2 +Integer.valueOf(EncodeUtil.hex(lllvarLen2))%2;
                                checkRange(value, position + offset + 2, subLen);
                                field.setLength(Integer.valueOf(EncodeUtil.hex(lllvarLen2)));
                            }
                            subByte = new byte[subLen];
                            System.arraycopy(value, position + offset + 2, subByte, 0, subLen);
                            subLen+=2;
                            break;
                        case LLTRACK:
                            checkRange(value, position + offset, 1);
                            llvarLen = new byte[1];
                            llvarLen[0] = value[position + offset];
                            if(field.getLengthType().trim().equals("hex"))
                                subLen = llvarLen[0] & 0xFF;
                            else
                                subLen = Integer.valueOf(EncodeUtil.hex(llvarLen));
                            field.setLength(subLen); // the digit count, as packChild writes it
                            // Rounds the digit count up to whole bytes: 37 digits take (37 + 1) /
                            // 2 = 19 bytes.
                            subLen = (subLen + 1) / 2;
                            checkRange(value, position + offset + 1, subLen);
                            subByte = new byte[subLen];
                            System.arraycopy(value, position + offset + 1, subByte, 0, subLen);
                            subLen++;
                            break;
                        case LLLTRACK:
                            checkRange(value, position + offset, 2);
                            byte[] lllvarLen3 = new byte[2];
                            lllvarLen3[0] = value[position + offset];
                            lllvarLen3[1] = value[position + offset + 1];

                            if(field.getLengthType().trim().equals("hex"))
                                subLen = (lllvarLen3[0] & 0xFF)*256+(lllvarLen3[1] & 0xFF);
                            else
                                subLen = Integer.valueOf(EncodeUtil.hex(lllvarLen3));
                            field.setLength(subLen); // the digit count, as packChild writes it
                            // Same rounding as for LLTRACK, after a two-byte prefix.
                            subLen = (subLen + 1) / 2;
                            checkRange(value, position + offset + 2, subLen);
                            subByte = new byte[subLen];
                            System.arraycopy(value, position + offset + 2, subByte, 0, subLen);
                            subLen+=2;
                            break;
                        case BITMAPCHILD:
                            try {
                                // A nested child block returns the bytes it used, bitmap included.
                                // If it throws, the error is passed on to the caller.
                                subLen = field.unpackChild(value, position + offset);
                            } catch (Exception e) {
                                e.printStackTrace();
                                throw e;
                            }
                            break;
                    }
                    // setByteValue stores the bytes, marks the child checked and rebuilds its text
                    // value with the length set above.
                    if (field.getIsoType() != IsoType.BITMAPCHILD) {
                        field.setByteValue(subByte);
                        LogUtil.si(IsoField.class, LogUtil.LOG_8583, new StringBuilder("subByte:").append(BCDHelper.hex2DebugHexString(subByte, subByte.length)).append("\n").append(field.toString()).toString());

                    }
                    // offset now points at the next child's prefix or data.
                    offset += subLen;
                    LogUtil.si(IsoField.class, LogUtil.LOG_8583, new StringBuilder("uppackChild >>>>position ").append(offset).toString());

                }
            }
            LogUtil.si(IsoField.class, LogUtil.LOG_8583, new StringBuilder("uppackChild >>>>position end ").append(offset).toString());
            // The total bytes taken from position, bitmap included; a parent block adds this to
            // its own offset.
            return offset;
        }
        LogUtil.si(IsoField.class, LogUtil.LOG_8583, new StringBuilder("uppackChild >>>>length end ").append(length).toString());
        return length;
    }

    private static void checkRange(byte[] data, int start, int count) {
        // count is compared with data.length - start instead of adding start + count, so a very
        // large count cannot overflow into a passing check.
        if (data == null || start < 0 || count < 0 || start > data.length || count > data.length - start) {
            throw new IllegalArgumentException("Data out of range: start=" + start + ", length=" + count
                    + ", available=" + (data == null ? 0 : data.length));
        }
    }

    /**
     * 设置新的byte
     */
    public void setByteValue(byte[] value) throws UnsupportedEncodingException {
        // The bytes are kept as given, and the text value is rebuilt from them according to the
        // type.
        this.byteValue = value;
        checked = true;
        switch (getIsoType()) {
            case BINARY:
            case LLBINARY:
            case LLLBINARY:
                this.value = EncodeUtil.binary(this.byteValue);
                break;
            case CHAR:
            case LLVAR:
            case LLLVAR:
                this.value = new String(this.byteValue, "GBK");
                break;
            case NUMERIC:
                this.value = EncodeUtil.hex(this.byteValue);
                break;
            case LLVAR_NUMERIC:
            case LLLVAR_NUMERIC:
            case LLTRACK:
            case LLLTRACK:
                this.value = EncodeUtil.hex(this.byteValue);
                // An odd digit count leaves one padding nibble: 19 digits arrive as 10 bytes, or
                // 20 hex characters. Left-aligned values had the pad added on the right, so the
                // last character is dropped; otherwise the first one is.
                if (this.value.length() == length + 1){
                    if(this.align.equals("left"))
                        this.value = this.value.substring(0, this.value.length()-1);
                    else
                        this.value = this.value.substring(1, this.value.length());
                }

                break;
            // BITMAPCHILD and any other type without a text form leave the field unchecked.
            default:
                checked = false;
                break;
        }
    }

    /**
     * 设置新值
     */
    public void setValue(String value) throws UnsupportedEncodingException {
        // Set before formatting, so the field counts as checked even if format throws.
        checked = true;
        this.value = value;
        LogUtil.si(IsoField.class, LogUtil.LOG_8583, new StringBuilder("before format id = ").append(this.id).append(" value = ").append(value).append(" length = ").append(this.length).toString());

        // format works on this.value and this.length in place and may change both, so the encoding
        // below uses the formatted value.
        format(this.value, this.length);
        LogUtil.si(IsoField.class, LogUtil.LOG_8583, new StringBuilder("after format id = ").append(this.id).append(" value = ").append(value).append(" length = ").append(this.length).toString());

        // A null value leaves byteValue unchanged, since the encoding below would need a value to
        // read.
        if (this.value != null) {
            switch (getIsoType()) {
                case BINARY:
                case LLBINARY:
                case LLLBINARY:
                    this.byteValue = EncodeUtil.binary(this.value);
                    break;
                case CHAR:
                case LLVAR:
                case LLLVAR:
                    this.byteValue = this.value.getBytes("GBK");
                    break;
                case NUMERIC:
                case LLVAR_NUMERIC:
                case LLLVAR_NUMERIC:
                case LLTRACK:
                case LLLTRACK:
                    // Numeric and track values are packed two digits per byte, which is why format
                    // pads them to an even digit count first.
                    this.byteValue = BCDASCII.fromASCIIToBCD(this.value, 0, this.value.length(), true);
                    break;
                default:
                    // Types without an encoding, such as BITMAPCHILD, are unmarked so packChild
                    // does not treat them as data.
                    checked = false;
                    break;
            }
        }
        LogUtil.si(IsoField.class, LogUtil.LOG_8583, new StringBuilder("id = ").append(this.id).append(" value = ").append(EncodeUtil.hex(this.byteValue)).toString());

    }

    /**
     * value格式化成长度
     */
    public void format(String value, int length) throws UnsupportedEncodingException {
        // The same lazy lookup as getIsoType, so an unknown type name fails here with
        // IllegalArgumentException.
        if (isoType == null) {
            isoType = IsoType.valueOf(this.type);
        }
        switch (isoType) {
            case BINARY: // 二进制位串
                LogUtil.si(IsoField.class, LogUtil.LOG_8583, new StringBuilder("format ------- binary").toString());
                LogUtil.si(IsoField.class, LogUtil.LOG_8583, new StringBuilder("this.value.length() = ").append(this.value.length()).toString());
                // A BINARY value is a string of bit characters, eight per configured byte: length
                // 8 needs 64 characters, and shorter values are padded with
                // supplementaryCharacter.
                if (this.value.length() < this.length*8) {
                    if(this.align.equals("left"))
                        this.value = EncodeUtil.addBlankRight(this.value, (length * 8 - this.value.length()),supplementaryCharacter);
                    else
                        this.value = EncodeUtil.addBlankLeft(this.value, (length * 8 - this.value.length()),supplementaryCharacter);
                } else if (this.value.length() > this.length*8) {
                    // Over-long bit strings keep their first length * 8 characters.
                    this.value = this.value.substring(0, this.length*8);
                }
                break;
            case CHAR: // GBK 字符
                // Truncation and padding both count GBK bytes, so the field keeps its configured size.
                if (value.getBytes("GBK").length > length) {
                    // Cutting to length characters first means a string of one-byte characters
                    // needs no loop; multi-byte characters are then dropped one at a time. With
                    // length 5, three two-byte characters take 6 bytes, so one is dropped, leaving
                    // 4 bytes, and one space is added below.
                    this.value = this.value.substring(0, Math.min(length, this.value.length()));
                    while (this.value.getBytes("GBK").length > length)
                        this.value = this.value.substring(0, this.value.length() - 1);
                }
                // CHAR padding is always with spaces; right alignment pads on the left, and any
                // other align pads on the right.
                if (this.value.getBytes("GBK").length < length) {
                    if (this.align.equals("right"))
                        this.value = EncodeUtil.addBlankLeft(this.value, (this.length - this.value.getBytes("GBK").length), " ");
                    else
                        this.value = EncodeUtil.addBlankRight(this.value, (this.length - this.value.getBytes("GBK").length), " ");
                }
                // After trimming and padding this equals the configured byte count, except when a
                // single character is wider than that count.
                this.length =  this.value.getBytes("GBK").length;
                break;
            case NUMERIC:
                // Two digits fit in one byte, so length 3 allows up to 6 digits: "123"
                // right-aligned with the default "0" becomes "000123".
                if (this.value.length() <= length*2) {
                    if(this.align.equals("left"))
                        this.value = EncodeUtil.addBlankRight(this.value, length*2 - this.value.length(),supplementaryCharacter);
                    else
                        this.value = EncodeUtil.addBlankLeft(this.value, length*2 - this.value.length(),supplementaryCharacter);
                }else {
                    // Values longer than the field are rejected instead of being cut.
                    throw new IllegalArgumentException("Data fields " + this.id + "outlength，A value of:" + this.value + "，the convention length is" + length);
                }
                break;
            case LLVAR:// GBK code，In its form, the length is equal to the length of the byte array
            case LLLVAR:
                // Variable text fields take their length from the encoded value, which becomes the
                // prefix in packChild.
                this.length = this.value.getBytes("GBK").length;
                break;
            case LLVAR_NUMERIC:// 长度为数字位数，奇数位时补足一位
            case LLLVAR_NUMERIC:
                // The digit count is taken before padding, so "12345" gives length 5 and becomes
                // "123450" if left-aligned or "012345" otherwise.
                this.length = this.value.length();
                if (this.value.length() % 2 == 1)
                    if(this.align.equals("left"))
                        this.value = EncodeUtil.addBlankRight(this.value, 1,supplementaryCharacter);
                    else
                        this.value = EncodeUtil.addBlankLeft(this.value, 1,supplementaryCharacter);

                break;
            case LLBINARY:
                // The LLBINARY length is the value length divided by 8, rounded up to the padded
                // byte count.
                this.length = (this.value.length() + 7)/8;
                LogUtil.si(IsoField.class, LogUtil.LOG_8583,new StringBuilder("format ------- lllbinary").toString());
                LogUtil.si(IsoField.class, LogUtil.LOG_8583,new StringBuilder("this.value.length() = ").append(this.value.length()).toString());
                LogUtil.si(IsoField.class, LogUtil.LOG_8583,new StringBuilder("this.length = ").append(this.length).toString());

                // Pads the bit string to a whole number of bytes: 12 bit characters give length 2
                // and get 4 padding characters to reach 16.
                if (this.value.length() % 8 !=0) {
                    if (this.align.equals("left"))
                        this.value = EncodeUtil.addBlankRight(this.value, 8-(this.value.length()%8),supplementaryCharacter);
                    else
                        this.value = EncodeUtil.addBlankLeft(this.value, 8-(this.value.length()%8),supplementaryCharacter);
                }
                break;
            case LLTRACK:
            case LLLTRACK:
                // The track length is the digit count before padding; the prefix carries it.
                this.length = this.value.length();
                // An odd digit count gets one padding character so the digits fill whole bytes.
                if (this.value.length() % 2 == 1)
                    if(this.align.equals("left"))
                        this.value = EncodeUtil.addBlankRight(this.value, 1,supplementaryCharacter);
                    else
                        this.value = EncodeUtil.addBlankLeft(this.value, 1,supplementaryCharacter);
                break;
            case LLLBINARY:
                // The LLLBINARY length is derived the same way as for LLBINARY.
                this.length =  (this.value.length() + 7)/8;
                LogUtil.si(IsoField.class, LogUtil.LOG_8583,new StringBuilder("format ------- lllbinary").toString());
                LogUtil.si(IsoField.class, LogUtil.LOG_8583,new StringBuilder("this.value.length() = ").append(this.value.length()).toString());
                LogUtil.si(IsoField.class, LogUtil.LOG_8583,new StringBuilder("this.length = ").append(this.length).toString());

                // Same padding as LLBINARY, up to the next multiple of eight bit characters.
                if (this.value.length() % 8 != 0) {
                    if(this.align.equals("left"))
                        this.value = EncodeUtil.addBlankRight(this.value, 8-(this.value.length()%8),supplementaryCharacter);
                    else
                        this.value = EncodeUtil.addBlankLeft(this.value, 8-(this.value.length()%8),supplementaryCharacter);
                }
                break;
            default:
                // BITMAPCHILD, or any type without a case, cannot be formatted and is rejected
                // here.
                throw new IllegalArgumentException("Parameter types that are not supported：" + this.isoType);
        }

    }

    @Override
    public String toString() {
        return "IsoField [id=" + id + ", type=" + type + ", length=" + length
                + ", align=" + align + ", lengthType=" + lengthType
                + ", fill=" + fill + ", value=" + value + ", byteValue="
                + Arrays.toString(byteValue) + ", isoType=" + isoType
                + ", child=" + child + ", hasChild=" + hasChild + ", checked="
                + checked + ",supplementaryCharacter=" + supplementaryCharacter +"]";
    }

    /**
     * True when the id is numeric, the same test packChild uses to place a child in the bitmap.
     */
    public boolean isAppData() {
        return SimpleUtil.isNumeric(this.id);
    }

    public String getAlign() {
        return align;
    }

    public void setAlign(String align) {
        this.align = align;
    }

    public String getLengthType() {
        return lengthType;
    }

    public void setLengthType(String lengthType) {
        this.lengthType = lengthType;
    }

    /**
     * The container is created on the first add, so getChild returns null until a child has been
     * added.
     */
    public void addChild(IsoField subField) {
        if(child==null)
            child = new IsoPackageChild();
        this.child.add(subField);
        hasChild = true;
    }

    public IsoPackageChild getChild() {
        return child;
    }

    public boolean ifHasChild() {
        return hasChild;
    }

    /**
     * Resets this field and all its descendants so a structure can be reused for the next message;
     * the field's own length is not reset here.
     */
    public void clear() {
        this.value=null;
        this.byteValue=null;
        this.checked = false;
        if(child !=null){
            for(IsoField field : child){
                field.clear();
                // Variable-length children had their length overwritten by format or unpackChild,
                // so it is set back to 0; fixed types keep their configured length.
                switch (field.getIsoType()){
                    case LLVAR:
                    case LLLVAR :
                    case LLVAR_NUMERIC :
                    case LLLVAR_NUMERIC:
                    case LLBINARY :
                    case LLLBINARY :
                    case LLTRACK:
                    case LLLTRACK :
                        field.setLength(0);
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
