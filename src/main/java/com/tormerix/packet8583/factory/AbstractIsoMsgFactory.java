/*
 * Converts between an IsoPackage of configured fields and the raw bytes of an ISO 8583-style
 * message. To pack, the code deep-clones the package and builds a 64- or 128-bit bitmap from the
 * checked fields with numeric ids. It stores that bitmap in the clone's "bitmap" field, then merge
 * writes each checked field in iteration order as an optional length prefix followed by its byte
 * value. To unpack, it walks the package's fields with a running offset: non-application fields
 * are always read, and application fields are read only after the bitmap and only when their bit
 * is set. Each field's length type picks the prefix encoding ("ascii" decimal text, "hex" binary
 * high byte first, anything else BCD), so subByte and both merge methods must stay in step.
 */
package com.tormerix.packet8583.factory;

import com.tormerix.log.LogUtil;
import com.tormerix.packet8583.model.BitMap;
import com.tormerix.packet8583.model.IsoField;
import com.tormerix.packet8583.model.IsoPackage;
import com.tormerix.packet8583.model.IsoType;
import com.tormerix.utils.BCDHelper;
import com.tormerix.utils.EncodeUtil;
import com.tormerix.utils.SimpleUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/**
 * Has no fields; every method works only on the byte arrays and packages passed in.
 */
public abstract class AbstractIsoMsgFactory {

    protected AbstractIsoMsgFactory() {}

    // 校验域长度是否落在报文范围内
    private static void checkBounds(byte[] pack, int offset, int length) {
        // Written as length > pack.length - offset rather than offset + length > pack.length, so a
        // huge length cannot overflow int and slip past. Example: a 10-byte message, offset 8,
        // length 3 gives 3 > 2 and throws; offset 10 with length 0 passes as an empty field at the
        // end.
        if (length < 0 || offset < 0 || offset > pack.length || length > pack.length - offset) {
            throw new IllegalArgumentException("Field length " + length
                    + " exceeds message size at offset " + offset);
        }
    }

    /**
     * 
     * @param pack 解开的总报文
     * @param baseIdx 起始位置
     * @param field 要解析的数据
     * @return	本域在报文中占用的字节数
     * @throws UnsupportedEncodingException
     */
    // 从 baseIdx 开始解出一个域并赋值，返回该域占用的字节数，由 unpack 方法调用
    private int subByte(byte[] pack, int baseIdx, IsoField field)
            throws UnsupportedEncodingException {
        // idx ends up as the total bytes this field takes, prefix included, and tmp holds only the
        // body.
        int idx = 0;
        byte[] tmp = null;

        switch (field.getIsoType()) {
            case BINARY:
            case CHAR:
            case NUMERIC:
                // Fixed-length types have no prefix, and the configured length is used directly as
                // the byte count, NUMERIC included.
                idx = field.getLength();
                checkBounds(pack, baseIdx, idx);
                tmp = new byte[field.getLength()];
                LogUtil.si(getClass(), LogUtil.LOG_8583, field.getId());
                System.arraycopy(pack, baseIdx, tmp, 0, idx);
                break;

            case LLVAR:
            case LLBINARY:
                byte[] llvarLen = null;
                // An "ascii" prefix is two digit characters giving the body's byte count, so
                // '1','2' means 12 bytes follow.
                if (field.getLengthType().trim().equals("ascii")) {
                    llvarLen = new byte[2];
                    llvarLen[0] = pack[baseIdx];
                    llvarLen[1] = pack[baseIdx + 1];

                    int firstLen = Integer.valueOf(new String(llvarLen));

                    LogUtil.si(getClass(), LogUtil.LOG_8583, "firstLen:" + firstLen);
                    checkBounds(pack, baseIdx + 2, firstLen);
                    // The configured length is overwritten with the length found in the message,
                    // so a later merge of this package writes the same prefix back.
                    field.setLength(firstLen);

                    idx = firstLen;
                    tmp = new byte[firstLen];
                    System.arraycopy(pack, baseIdx + 2, tmp, 0, firstLen);
                    // Prefix bytes are added after the copy so the caller skips them too: a prefix
                    // of "12" makes this field consume 14 bytes.
                    idx += 2;
                } else {
                    llvarLen = new byte[1];
                    llvarLen[0] = pack[baseIdx];
                    LogUtil.si(getClass(), LogUtil.LOG_8583, "llvarLen:" + llvarLen[0]);

                    int firstLen = 0;
                    if (field.getLengthType().trim().equals("hex")) {
                        // A "hex" prefix is one unsigned binary byte, 0 to 255; the & 0xFF keeps
                        // 0x90 as 144 instead of a negative value.
                        firstLen = llvarLen[0] & 0xFF;
                    } else {
                        // Any other length type is treated as BCD: the byte goes through
                        // EncodeUtil.hex and the text is parsed as decimal, matching the
                        // EncodeUtil.bcd call merge uses for this case.
                        firstLen = Integer.valueOf(EncodeUtil.hex(llvarLen));
                    }
                    LogUtil.si(getClass(), LogUtil.LOG_8583, "field.setLength():" + firstLen);
                    checkBounds(pack, baseIdx + 1, firstLen);
                    field.setLength(firstLen);

                    idx = firstLen;
                    tmp = new byte[firstLen];
                    System.arraycopy(pack, baseIdx + 1, tmp, 0, firstLen);
                    // One prefix byte plus the body.
                    idx += 1;
                }
                break;

            case LLLVAR:
            case LLLBINARY:
                byte[] llllvarLen = null;
                // The three-digit form allows bodies up to 999 bytes, for example "123" read as
                // 123.
                if (field.getLengthType().trim().equals("ascii")) {

                    llllvarLen = new byte[3];
                    llllvarLen[0] = pack[baseIdx];
                    llllvarLen[1] = pack[baseIdx + 1];
                    llllvarLen[2] = pack[baseIdx + 2];

                    int first2Len = Integer.valueOf(new String(llllvarLen));
                    LogUtil.si(getClass(), LogUtil.LOG_8583, "first2Len:" + first2Len);
                    checkBounds(pack, baseIdx + 3, first2Len);
                    field.setLength(first2Len);
                    idx = first2Len;

                    tmp = new byte[first2Len];
                    System.arraycopy(pack, baseIdx + 3, tmp, 0, first2Len); // 2
                    // Three prefix bytes plus the body.
                    idx += 3;
                } else {
                    llllvarLen = new byte[2];
                    llllvarLen[0] = pack[baseIdx];
                    llllvarLen[1] = pack[baseIdx + 1];

                    int first2Len = 0;
                    if (field.getLengthType().trim().equals("hex")) {
                        // Two binary length bytes, high byte first (base 256), so 0x01 0x2C gives
                        // 300; merge writes hex lengths the same way.
                        first2Len = ((llllvarLen[0] & 0xFF) * 256 + (llllvarLen[1] & 0xFF));
                    } else {
                        // The BCD form again goes through EncodeUtil.hex and decimal parsing, here
                        // over two prefix bytes.
                        first2Len = Integer.valueOf(EncodeUtil.hex(llllvarLen));
                    }
                    checkBounds(pack, baseIdx + 2, first2Len);

                    field.setLength(first2Len);
                    idx = first2Len;

                    tmp = new byte[first2Len];
                    System.arraycopy(pack, baseIdx + 2, tmp, 0, first2Len); // 2
                    // Two prefix bytes plus the body.
                    idx += 2;
                }
                break;

            // The prefix counts digits, not bytes, and the body holds the digits packed two per
            // byte.
            case LLVAR_NUMERIC:
                byte[] llvar_numLen = null;
                if (field.getLengthType().trim().equals("ascii")) { // 标记(-:ascii方式长度,numeric类型编码成二进制的长度)
                    llvar_numLen = new byte[2];
                    llvar_numLen[0] = pack[baseIdx];
                    llvar_numLen[1] = pack[baseIdx + 1];
                    int firstNumLen = Integer.valueOf(new String(llvar_numLen));
                    LogUtil.si(getClass(), LogUtil.LOG_8583, "firstNumLen:" + firstNumLen);
                    // The ASCII prefix counts digits, while the body holds two digits per byte, so
                    // the byte count rounds up: 19 digits gives 9+1 = 10 bytes. The field keeps
                    // the digit count as its length.
                    field.setLength(firstNumLen);
                    firstNumLen = firstNumLen / 2 + firstNumLen % 2;
                    checkBounds(pack, baseIdx + 2, firstNumLen);
                    idx = firstNumLen;

                    tmp = new byte[firstNumLen];
                    System.arraycopy(pack, baseIdx + 2, tmp, 0, firstNumLen);
                    // Two ASCII prefix bytes plus the packed body.
                    idx += 2;
                } else { // 标记(-:hex方式长度,numeric类型编码成二进制的长度)

                    // 先获取1个字节,长度占1字节
                    llvar_numLen = new byte[1];
                    llvar_numLen[0] = pack[baseIdx];
                    int numLen;
                    if(field.getLengthType().trim().equals("hex")){
                    	// One unsigned byte holding the digit count, for example 0x13 for 19
                    	// digits.
                    	numLen = llvar_numLen[0] & 0xFF; // 标记(-:按照NUMERIC的长度设置取实际的长度,无该标记时仅用实际的长度)
					}else{
						numLen = Integer.valueOf(EncodeUtil.hex(llvar_numLen));
					}
                    // The same round-up as the ascii branch: 19 digits give 9 + 1 = 10 body bytes,
                    // and 20 digits give 10.
                    idx = numLen/2+numLen%2;
                    
                    // The stored length stays the digit count from the prefix, while idx holds the
                    // byte count, so packing writes the digit count back unchanged.
                    field.setLength(numLen); // hex长度主要是单纯的长度(未编码)

                    // The bounds check uses the byte count in idx, not the digit count stored in
                    // the field.
                    checkBounds(pack, baseIdx + 1, idx);
                    tmp = new byte[idx];
                    System.arraycopy(pack, baseIdx + 1, tmp, 0, idx);
                    // One prefix byte plus the packed body.
                    idx += 1;
                }
                break;

            case LLLVAR_NUMERIC:
                byte[] lllvar_numLen = null;
                // Three ASCII digits give the digit count, up to 999.
                if(field.getLengthType().trim().equals("ascii")){
                	lllvar_numLen = new byte[3];
                	lllvar_numLen[0] = pack[baseIdx];
                	lllvar_numLen[1] = pack[baseIdx + 1];
                	lllvar_numLen[2] = pack[baseIdx + 2];

                  	int first3Len = Integer.valueOf(new String(lllvar_numLen));
                      LogUtil.si(getClass(), LogUtil.LOG_8583, "first3Len:" + first3Len);
                      // Digit count to packed byte count, rounding up: 123 digits gives 61+1 = 62
                      // bytes; the field length stays the digit count.
                      field.setLength(first3Len);
                      first3Len = first3Len/2+first3Len%2;
                      checkBounds(pack, baseIdx + 3, first3Len);
                      idx = first3Len;

                      tmp = new byte[first3Len];
                      System.arraycopy(pack, baseIdx + 3, tmp, 0, first3Len);
                      // Three prefix bytes plus the packed body.
                      idx += 3;
                }else{
                	lllvar_numLen = new byte[2];
                	lllvar_numLen[0] = pack[baseIdx];
                	lllvar_numLen[1] = pack[baseIdx + 1];

                    int numLen;
                  	if(field.getLengthType().trim().equals("hex")){
                      	// Two binary bytes, high byte first: 0x00 0x7B is 123 digits, which rounds
                      	// up to 62 body bytes just below.
                      	numLen = (lllvar_numLen[0] & 0xFF)*256+(lllvar_numLen[1] & 0xFF);
					}else{
						numLen = Integer.valueOf(EncodeUtil.hex(lllvar_numLen));
					}
                    idx = numLen/2+numLen%2;
                      // The field keeps the digit count so merge writes the same prefix back.
                      field.setLength(numLen);
                      
                      checkBounds(pack, baseIdx + 2, idx);
                      tmp = new byte[idx];
                      System.arraycopy(pack, baseIdx + 2, tmp, 0, idx);
                      // Two prefix bytes plus the packed body.
                      idx += 2;
                }

                break;

            case LLTRACK: // 2 byte
                byte[] llTrackLen = null;
                if (field.getLengthType().trim().equals("ascii")) {
                	llTrackLen = new byte[2];
                	llTrackLen[0] = pack[baseIdx];
                	llTrackLen[1] = pack[baseIdx + 1];

                    int firstLen = Integer.valueOf(new String(llTrackLen));
                    // The ascii prefix is the digit count that merge writes; the body is that
                    // many digits packed two to a byte, rounded up.
                    field.setLength(firstLen);
                    // (n + 1) / 2 is the same round-up as n/2 + n%2 in the numeric cases: 37
                    // digits give 19 bytes.
                    firstLen = (firstLen + 1) / 2;
                    checkBounds(pack, baseIdx + 2, firstLen);
                    LogUtil.si(getClass(), LogUtil.LOG_8583, "firstLen:" + firstLen);

                    idx = firstLen;
                    tmp = new byte[firstLen];
                    System.arraycopy(pack, baseIdx + 2, tmp, 0, firstLen);
                    // Two ASCII prefix bytes plus the packed body.
                    idx += 2;
				}else{
					// 先获取1个字节,长度占1字节
					llTrackLen = new byte[1];
					llTrackLen[0] = pack[baseIdx];
					int firstLen = 0;
					if (field.getLengthType().trim().equals("hex")) {
						// One unsigned binary byte holding the digit count, 0 to 255.
						firstLen = llTrackLen[0] & 0xFF;
					} else {
						firstLen = Integer.valueOf(EncodeUtil.hex(llTrackLen));
					}
					field.setLength(firstLen); // the digit count, as merge writes it
					// Digits to bytes, rounding up: 0x25 (37 digits) gives 19 bytes.
					firstLen = (firstLen + 1) / 2;
					checkBounds(pack, baseIdx + 1, firstLen);

					idx = firstLen;
					tmp = new byte[firstLen];
					System.arraycopy(pack, baseIdx + 1, tmp, 0, firstLen);
					// One prefix byte plus the packed body.
					idx += 1;
				}
                break;

            case LLLTRACK: // 3 byte
                byte[] lllTrackLen = null;
                if(field.getLengthType().trim().equals("ascii")){
                	lllTrackLen = new byte[3];
                	lllTrackLen[0] = pack[baseIdx];
                    lllTrackLen[1] = pack[baseIdx + 1];
                    lllTrackLen[2] = pack[baseIdx + 2];

                  	int first5Len = Integer.valueOf(new String(lllTrackLen));
                      LogUtil.si(getClass(), LogUtil.LOG_8583, "first5Len:" + first5Len);
                      field.setLength(first5Len); // digit count, as merge writes it
                      // Digits to bytes, rounding up: 104 digits give 52 bytes, and 105 give 53.
                      first5Len = (first5Len + 1) / 2;
                      checkBounds(pack, baseIdx + 3, first5Len);
                      
                      idx = first5Len;
                      tmp = new byte[first5Len];
                      System.arraycopy(pack, baseIdx+3, tmp, 0, first5Len);
                      idx += 3;
                }else{
                	lllTrackLen = new byte[2];
                	lllTrackLen[0] = pack[baseIdx];
                    lllTrackLen[1] = pack[baseIdx+1];
                    
                    int first2Len = 0;
					if (field.getLengthType().trim().equals("hex")) {
						// Two binary bytes, high byte first, as in the LLLVAR hex case.
						first2Len = ((lllTrackLen[0] & 0xFF) * 256 + (lllTrackLen[1] & 0xFF));
					} else {
						first2Len = Integer.valueOf(EncodeUtil.hex(lllTrackLen));
					}
					field.setLength(first2Len); // the digit count, as merge writes it
					first2Len = (first2Len + 1) / 2;
					checkBounds(pack, baseIdx + 2, first2Len);
					idx = first2Len;

					tmp = new byte[first2Len];
					System.arraycopy(pack, baseIdx + 2, tmp, 0, first2Len); // 2
					// Two prefix bytes plus the packed body.
					idx += 2;
                }
                break;

            case BITMAPCHILD:
            	try {
            		// The child bitmap field parses its own sub-structure from baseIdx and returns
            		// how many bytes it used. Any failure is rethrown as an
            		// IllegalArgumentException carrying the field id, the offset and the original
            		// cause.
            		idx = field.unpackChild(pack, baseIdx);
				} catch (Exception e) {
					throw new IllegalArgumentException("Child bitmap field " + field.getId()
							+ " failed to unpack at offset " + baseIdx, e);
				}
            // A successful BITMAPCHILD falls through to this break, leaving tmp null.
            default:
                break;
        }

        // Child bitmap fields have already set their own contents inside unpackChild, so only the
        // other types store tmp as their value.
        if (field.getIsoType() != IsoType.BITMAPCHILD) {
            field.setByteValue(tmp);
            LogUtil.si(getClass(), LogUtil.LOG_8583, "subByte:"
                    + BCDHelper.hex2DebugHexString(tmp, tmp.length)
                    + "\n" + field.toString());
        }

        // The caller adds this to its running offset, so the next field starts right after this
        // field's prefix and body.
        return idx;
    }

    /**
     * 查找组包的字段的 key、并保存在列表中
     * @param isoPackage
     * @param startKey 起始位置
     * @param endKey 结束位置
     * @return 存储要计算MAC的key
     */
    private List<String> getMacList(IsoPackage isoPackage, String startKey,
            String endKey) {
        // Collects ids in package order, from the first field whose id equals startKey through the
        // next field whose id equals endKey, both included. isChecked is not consulted here. If
        // startKey is never found, the list stays empty. If endKey never follows it, the list runs
        // to the last field.
        List<String> keyTable = new ArrayList<String>();
        boolean isOk = false;

        // 收集从 startKey 到 endKey 的域
        for (int m = 0; m < isoPackage.size(); m++) {
            // A later field with the same id as startKey goes through this branch again and is
            // added again.
            if (isoPackage.get(m).getId().equals(startKey)) {
                isOk = true;
                keyTable.add(isoPackage.get(m).getId());
            } else if (isOk) {
                keyTable.add(isoPackage.get(m).getId());

                // The end test exists only in the else branch. When startKey equals endKey, the
                // start field does not end the scan, and collection runs on to the next field with
                // that id or to the end.
                if (isoPackage.get(m).getId().equals(endKey))
                    return keyTable;
            }
        }

        return keyTable;
    }

    /**
     * 组包报文
     *
     * @param isoPackage
     * @return
     * @throws IOException
     */
    // 组包的总流程
    public byte[] pack(IsoPackage isoPackage) throws IOException {
    	// 深克隆
        IsoPackage cli = isoPackage.deepClone();
        // Working on a deep clone means the bitmap value and any setBit64(false) below never
        // change the caller's package.
        List<Integer> digits = new ArrayList<Integer>(isoPackage.getCheckedSize());

        // Only checked fields with numeric ids become bits; fields such as "bitmap" have
        // non-numeric ids and are skipped.
        for (IsoField field : cli) {
            if (field == null || !field.isChecked()) {
                continue;
            }

            // 是否为主域
            if (SimpleUtil.isNumeric(field.getId())) {
                int pos = Integer.valueOf(field.getId());
                // The first checked id above 64 switches the clone to 128-bit mode and adds bit 1.
                // isBit64 is then false, so bit 1 is added only once. Ids 3, 11, 70 give digits
                // [3, 11, 1, 70]. A package already in 128-bit mode gets no bit 1 from this loop.
                if (cli.isBit64() && pos > 64) {
                    cli.setBit64(false);
                    digits.add(1);
                }

                digits.add(pos);
            }
        }

        BitMap bitmap = null;
        // 创建位图对象
        if (cli.isBit64()) {
            bitmap = new BitMap(64);
        } else {
            bitmap = new BitMap(128);
        }

        byte[] tbit = bitmap.addBits(digits);

        // A "bitmap" field configured as CHAR with length 16 carries the bitmap as text, so the
        // binary bitmap goes through BCDHelper.bcdToString and its string bytes are stored. unpack
        // reverses this with StrToBCD. Any other bitmap field gets the raw bits.
        if (cli.getIsoField("bitmap").getIsoType() == IsoType.CHAR
                && cli.getIsoField("bitmap").getLength() == 16) {
            cli.getIsoField("bitmap").setByteValue(BCDHelper.bcdToString(tbit, 0, tbit.length).getBytes());
        } else {
            cli.getIsoField("bitmap").setByteValue(tbit);
        }

        // Merging the clone writes the new bitmap while leaving the caller's package as it was.
        byte[] pack = merge(cli);

        return pack;
    }

    /**
     * 组包报文
     *
     * @param isoPackage
     * @return
     * @throws IOException
     */
	// 组包的总流程，只打包 startKey 到 endKey 之间的域
    public byte[] pack(IsoPackage isoPackage, String startKey, String endKey)
            throws IOException {
        IsoPackage cli = isoPackage.deepClone();
        // The bitmap step matches the one-argument pack and covers every checked numeric field,
        // even though merge then writes only the fields between startKey and endKey.
        List<Integer> digits = new ArrayList<Integer>(isoPackage.getCheckedSize());

        for (IsoField field : cli) {
            if (field == null || !field.isChecked()) {
                continue;
            }

            // 是否为主域
            if (SimpleUtil.isNumeric(field.getId())) {
                int pos = Integer.valueOf(field.getId());
                if (cli.isBit64() && pos > 64) {
                    cli.setBit64(false);
                    digits.add(1);
                }

                digits.add(pos);
            }
        }

        BitMap bitmap = null;
        if (cli.isBit64()) {
            bitmap = new BitMap(64);
        } else {
            bitmap = new BitMap(128);
        }

        byte[] tbit = bitmap.addBits(digits);

        if (cli.getIsoField("bitmap").getIsoType() == IsoType.CHAR
                && cli.getIsoField("bitmap").getLength() == 16) {
            cli.getIsoField("bitmap").setByteValue(BCDHelper.bcdToString(tbit, 0, tbit.length).getBytes());
        } else {
            cli.getIsoField("bitmap").setByteValue(tbit);
        }

        // Only the range's bytes are returned, so a bitmap field outside the range is not in the
        // output at all.
        byte[] pack = merge(cli, startKey, endKey);

        return pack;
    }

    /**
	 * 总报文解包
     * @param pack
     * @param isoPackage
     * @throws UnsupportedEncodingException
     */
	// 根据一个解包域的容器，处理位图，循环处理位图、解包域，返回 void
    public void unpack(byte[] pack, IsoPackage isoPackage)
            throws UnsupportedEncodingException {
        // With no configured fields there is nothing to drive parsing, so this case fails at once
        // instead of returning silently.
        if (isoPackage == null || isoPackage.size() == 0) {
            throw new IllegalArgumentException(
                    "Configuration is empty，Please check if IsoPackage is empty");
        }
        
        // Running offset into pack, advanced by each field's prefix-plus-body size from subByte.
        int idx = 0;		// 基地址
        BitMap bitMap = null;
        // Application fields that come before the bitmap field in iteration order are skipped and
        // consume no bytes.
        boolean hasBitMap = false;		// 标记 bitmap是否已被赋值

        for (IsoField field : isoPackage) {
            LogUtil.si(getClass(), LogUtil.LOG_8583, field.getId() + "解包数据为:" + field.toString() + "\n");
            LogUtil.si(getClass(), LogUtil.LOG_8583, field.getId() + "Unpack data is:" + field.toString() + "\n");
            
            if (field.isAppData()) {
                if (hasBitMap) {
                    // Application field ids must be numeric; Integer.valueOf throws
                    // NumberFormatException otherwise.
                    int fieldIdx = Integer.valueOf(field.getId());
                    // Id 1 is never read here; its bit is the one pack sets for ids above 64, not
                    // a data field.
                    if (fieldIdx != 1) {
                        // getBit takes a zero-based index, so field 3 tests index 2.
                        if (bitMap.getBit(fieldIdx - 1) == 1) {
                            idx += subByte(pack, idx, field);
                        }
                    }
                }
            } else {
                // Non-application fields, the bitmap among them, are read unconditionally in
                // configured order.
                idx += subByte(pack, idx, field);
                
                if (field.getId().equalsIgnoreCase("bitmap")) {
                	LogUtil.si(getClass(), LogUtil.LOG_8583, "获取到Bitmap数据");
                	LogUtil.si(getClass(), LogUtil.LOG_8583, "Get the Bitmap data.");
                     hasBitMap = true;
                    if (field.getIsoType() == IsoType.CHAR) {
                        // A CHAR bitmap holds text, so it is turned back into bytes with StrToBCD
                        // before the bits are built, mirroring pack.
                        bitMap = BitMap.addBits(BCDHelper.StrToBCD(field.getValue()));
                    } else {
                        bitMap = BitMap.addBits(field.getByteValue());
                    }
                }
            }
        }
        
        LogUtil.si(getClass(), LogUtil.LOG_8583, "解包完pack数据为:" + isoPackage.toString());
        LogUtil.si(getClass(), LogUtil.LOG_8583, "Unpack the pack data for:" + isoPackage.toString());
    }

    /**
     * 包组成报文
     *
     * @param isoPackage：要组装的场集合
     */
    // 根据给定的表，拼装成 byte[]报文
    @SuppressWarnings("resource")
	public byte[] merge(IsoPackage isoPackage) throws IOException {
    	byte[] msg = null;
        byte[] tmp = null;
        // The capacity of 300 is only a starting size, and the stream grows as fields are written.
        // Closing a ByteArrayOutputStream has no effect, which is why the resource warning is
        // suppressed.
        ByteArrayOutputStream baos = new ByteArrayOutputStream(300);
        LogUtil.si(getClass(), LogUtil.LOG_8583, "merge(IsoPackage isoPackage)\n");
        
        // 遍历所有的被检测过的场，拼装成报文
        for (IsoField field : isoPackage) {
            // Unchecked fields add neither prefix nor body. Fixed-length types fall to default
            // below and write only their bytes.
            if (!field.isChecked()) {
                continue;
            }

            LogUtil.si(getClass(), LogUtil.LOG_8583, "组包：" + field.toString());
            switch (field.getIsoType()) {
                case LLVAR:
                case LLVAR_NUMERIC:
                case LLBINARY: {
                	// 默认
                	tmp = new byte[1];
                	if(field.getLengthType().trim().equals("ascii")){
                		// Two ASCII digits, the form subByte parses as decimal text, for example
                		// 12 written as "12".
                		tmp = EncodeUtil.ascii(field.getLength(), 2);
                  	}else{
                  		if(field.getLengthType().trim().equals("hex")){
                  			// The length must be 0 to 255, because the (byte) cast keeps only the
                  			// low 8 bits. For LLVAR_NUMERIC this is the digit count, as subByte
                  			// stores it.
                  			tmp[0] = (byte) field.getLength();
                  		}else{
                  			LogUtil.si(getClass(), LogUtil.LOG_8583, "field.getLength():" + field.getLength()+"\n");
                  			// bcd
                  			tmp = EncodeUtil.bcd(field.getLength(), 1); 
    					}
                  	}
                    
                    // The prefix is written before the body, which is appended after the switch.
                    baos.write(tmp);
                    LogUtil.si(getClass(), LogUtil.LOG_8583, "LL设置包长度:"+EncodeUtil.hex(tmp)+"\n");
                    LogUtil.si(getClass(), LogUtil.LOG_8583, "LL Length of the package:"+EncodeUtil.hex(tmp)+"\n");
                    break;
                }
                case LLLVAR:
                case LLLVAR_NUMERIC:
                case LLLBINARY: {
                	tmp = new byte[2];
                	if(field.getLengthType().trim().equals("ascii")){
                		// Three ASCII digits, 0 to 999, read back by the ascii LLL branches of
                		// subByte.
                		tmp = EncodeUtil.ascii(field.getLength(), 3);
                	}else{
                		if(field.getLengthType().trim().equals("hex")){
                			// Hex lengths are two binary bytes, high byte first, matching what
                			// subByte reads back: 300 is written as 0x01 0x2C.
                			tmp[0] = (byte) (field.getLength()/256);
                			tmp[1] = (byte) (field.getLength()%256);
                		}else{
                			// Two BCD bytes, which subByte reads back through EncodeUtil.hex.
                			tmp =  EncodeUtil.bcd(field.getLength(), 2);
                		}
                	}
                	
                    baos.write(tmp);
                    LogUtil.si(getClass(), LogUtil.LOG_8583, "LLL设置包长度:"+EncodeUtil.hex(tmp)+"\n");
                    LogUtil.si(getClass(), LogUtil.LOG_8583, "LLL Length of the package:"+EncodeUtil.hex(tmp)+"\n");
                	break;
                }
                case LLTRACK: { // 2
                	tmp = new byte[1];
                	if(field.getLengthType().trim().equals("ascii")){
                		// The LLTRACK length is a digit count; subByte divides it by two, rounding
                		// up, to find the body size.
                		tmp = EncodeUtil.ascii(field.getLength(), 2);
                	}else{
                		if(field.getLengthType().trim().equals("hex")){
                			tmp[0] =  (byte) field.getLength(); // the digit count, like LLVAR_NUMERIC
                		}else{
                			tmp =  EncodeUtil.bcd(field.getLength(), 1);
                		}
                	}
                	
                    baos.write(tmp);
                    LogUtil.si(getClass(), LogUtil.LOG_8583,"2磁道设置包长度:"+EncodeUtil.hex(tmp)+"\n");
                    LogUtil.si(getClass(), LogUtil.LOG_8583,"Length of the track2 setting:"+EncodeUtil.hex(tmp)+"\n");
                    break;
                }
                case LLLTRACK: { // 3
                	tmp = new byte[2];
                	if(field.getLengthType().trim().equals("ascii")){
                		tmp = EncodeUtil.ascii(field.getLength(), 3);
                	}else{
                		if(field.getLengthType().trim().equals("hex")){ //标记(-:hex或bcd后,校验时判断实际数据长度=长度/2)
                			// The digit count, high byte first like the other two-byte prefixes.
                			tmp[0] =  (byte) (field.getLength()/256);
                			tmp[1] =  (byte) (field.getLength()%256);
                		}else{
                			// Two BCD bytes holding the digit count, for example up to 9999 if
                			// both bytes are full BCD.
                			tmp =  EncodeUtil.bcd(field.getLength(), 2);
                		}
                	}
                	
                    baos.write(tmp);
                    LogUtil.si(getClass(), LogUtil.LOG_8583,"3磁道打包设置包长度:"+EncodeUtil.hex(tmp)+"\n");
                    LogUtil.si(getClass(), LogUtil.LOG_8583,"Package length of track3 package:"+EncodeUtil.hex(tmp)+"\n");
                    break;
                }
                case BITMAPCHILD:{
                	try {
						// The child field serializes itself entirely. Any exception is printed and
						// rethrown unchanged, which aborts the whole merge.
						tmp = field.packChild();
                  		baos.write(tmp);
					} catch (Exception e) {
                		e.printStackTrace();
                		throw e;
					}
                	break;
                }
                default:
                    break;
            }

            LogUtil.si(getClass(), LogUtil.LOG_8583, "设置数据:"+EncodeUtil.hex(field.getByteValue())+"\n");
            // Every other type appends its stored byte value after any prefix written above;
            // fixed-length types get no prefix at all.
            if(field.getIsoType()!=IsoType.BITMAPCHILD){
            	LogUtil.si(getClass(), LogUtil.LOG_8583, "Set the data:"+EncodeUtil.hex(field.getByteValue())+"\n");
            	baos.write(field.getByteValue());
            }
        }

        tmp = baos.toByteArray();

        msg = new byte[tmp.length];
        // msg is a separate array with the stream's contents, returned to the caller.
        System.arraycopy(tmp, 0, msg, 0, tmp.length);
        tmp = null;

        return msg;
    }

    /**
     * 取出 指定开始和结束 key里的域
     * @param isoPackage 要组装的场集合
     * @param startKey 起始域
     * @param endKey 结束域
     * @return 组包成byte[]
     * @throws IOException
     */
	// 另一个根据给定的表，拼装成 byte[]报文，只是多了 标记范围
    @SuppressWarnings("resource")
    public byte[] merge(IsoPackage isoPackage, String startKey, String endKey) throws IOException {
        byte[] msg = null;
        byte[] tmp = null;
        ByteArrayOutputStream baos = new ByteArrayOutputStream(300);
        LogUtil.si(getClass(), LogUtil.LOG_8583, "merge(IsoPackage isoPackage, String start, String end)\n");
        LogUtil.si(getClass(), LogUtil.LOG_8583, "start = "+startKey+" end = "+endKey+"\n");
        
        // Fields are selected by id, not position, so a field outside the start/end run is left
        // out even if checked.
        List<String> macFieldList = getMacList(isoPackage, startKey, endKey);
        
        if(LogUtil.LOG_8583) {
        	for (int i = 0; i < macFieldList.size(); i++) {
            	LogUtil.si(getClass(), LogUtil.LOG_8583, "第"+(i+1)+"个key = "+macFieldList.get(i)+"\n");
                LogUtil.si(getClass(), LogUtil.LOG_8583, "The "+(i+1)+" key = "+macFieldList.get(i)+"\n");
    		} 
        }
        
        for (IsoField field : isoPackage) {
        	// A field is written only if it is both checked and in the range list; an unchecked
        	// field inside the range contributes nothing.
        	if(!field.isChecked() || !macFieldList.contains(field.getId())){
        		LogUtil.si(getClass(), LogUtil.LOG_8583, "不是需要打包的key:"+field.getId()+"\n");
        		LogUtil.si(getClass(), LogUtil.LOG_8583, "Not the key that needs to be packaged:"+field.getId()+"\n");
        		continue;
        	}
        	
            LogUtil.si(getClass(), LogUtil.LOG_8583, "是需要打包的key:"+field.getId()+"\n");
            LogUtil.si(getClass(), LogUtil.LOG_8583, "It's the key that needs to be packaged:"+field.getId()+"\n");
            
            switch (field.getIsoType()) {
                case LLVAR:
                case LLVAR_NUMERIC:
                case LLBINARY: { // 1
                	
                	// 默认
                	tmp = new byte[1];
                	// Same prefixes as the full merge, so the MAC input matches the bytes sent.
                	if(field.getLengthType().trim().equals("ascii")){
                		tmp = EncodeUtil.ascii(field.getLength(), 2);
                	}else if(field.getLengthType().trim().equals("hex")){
                		tmp[0] = (byte) field.getLength();
                  	}else{
                  		tmp = EncodeUtil.bcd(field.getLength(), 1);
                  	}
                    
                    baos.write(tmp);
                    break;
                }
                case LLLVAR:
                case LLLVAR_NUMERIC:
                case LLLBINARY: { // 2
                	tmp = new byte[2];
                	if(field.getLengthType().trim().equals("ascii")){
                		tmp = EncodeUtil.ascii(field.getLength(), 3);
                	}else if(field.getLengthType().trim().equals("hex")){
                		// High byte first, matching the hex two-byte prefixes of the full merge.
                		tmp[0] = (byte) (field.getLength()/256);
                		tmp[1] = (byte) (field.getLength()%256);
                 	}else{
                  		tmp = EncodeUtil.bcd(field.getLength(), 2);
                  	}
                	
                    baos.write(tmp);
                	break;
                }
                case LLTRACK: { // 2
                	// 默认
                	tmp = new byte[1];
                	if(field.getLengthType().trim().equals("ascii")){
                		tmp = EncodeUtil.ascii(field.getLength(), 2);
                	}else if(field.getLengthType().trim().equals("hex")){
                		tmp[0] = (byte) field.getLength();
                 	}else{
                 		// One BCD byte holding the digit count, as in the full merge.
                 		tmp = EncodeUtil.bcd(field.getLength(), 1); 
                 	}
                	
                    baos.write(tmp);
                    LogUtil.si(getClass(), LogUtil.LOG_8583, "2磁道设置包长度:"+EncodeUtil.hex(tmp)+"\n");
                    LogUtil.si(getClass(), LogUtil.LOG_8583, "Length of the track2 setting:"+EncodeUtil.hex(tmp)+"\n");
                    break;
                }
                case LLLTRACK: { // 3
                	tmp = new byte[2];
                	if(field.getLengthType().trim().equals("ascii")){
                		tmp = EncodeUtil.ascii(field.getLength(), 3);
                	}else if(field.getLengthType().trim().equals("hex")){
                		tmp[0] =  (byte) (field.getLength()/256);
            			tmp[1] =  (byte) (field.getLength()%256);
                 	}else{
                  		tmp = EncodeUtil.bcd(field.getLength(), 2);
                  	}
                	
                    baos.write(tmp);
                    LogUtil.si(getClass(), LogUtil.LOG_8583, "3磁道打包设置包长度:"+EncodeUtil.hex(tmp)+"\n");
                    LogUtil.si(getClass(), LogUtil.LOG_8583, "Package length of track3 package:"+EncodeUtil.hex(tmp)+"\n");
                    break;
                }
                case BITMAPCHILD:{
                	try {
						// The child field writes its own bytes, and a failure stops the range
						// merge just as in the full merge.
						tmp = field.packChild();
                  		baos.write(tmp);
					} catch (Exception e) {
                		e.printStackTrace();
                		throw e;
					}
                	break;
                }
                default:
                    break;
            }

            if(field.getIsoType()!=IsoType.BITMAPCHILD){
            	LogUtil.si(getClass(), LogUtil.LOG_8583, field.getId()+":" + EncodeUtil.hex(field.getByteValue()));
            	// Body bytes follow the prefix, so the range output is a contiguous slice of what
            	// the full merge would produce for the same fields.
            	baos.write(field.getByteValue());
            }
        }

        // The result holds only the selected fields, in package order.
        tmp = baos.toByteArray();

        msg = new byte[tmp.length];
        System.arraycopy(tmp, 0, msg, 0, tmp.length);
        tmp = null;

        return msg;
    }

    /**
     *
     * @param isoPackage
     * @throws UnsupportedEncodingException
     */
	// 给一个解包容器，设置其 bitmap
    public void addBitmap(IsoPackage isoPackage)
            throws UnsupportedEncodingException {
        // Unlike pack, this works on the caller's package directly, so setBit64(false) and the new
        // bitmap stay on it.
        List<Integer> digits = new ArrayList<Integer>(
                isoPackage.getCheckedSize());

        // Every field with a numeric id sets a bit here, checked or not.
        for (IsoField field : isoPackage) {
            // 是否为主域
            if (SimpleUtil.isNumeric(field.getId())) {
                int pos = Integer.valueOf(field.getId());
                // As in pack, the first id above 64 switches to 128-bit mode and adds bit 1 once.
                if (isoPackage.isBit64() && pos > 64) {
                    isoPackage.setBit64(false);
                    digits.add(1);
                }
                digits.add(pos);
            }
        }

        BitMap bitmap = null;

        if (isoPackage.isBit64()) {
            bitmap = new BitMap(64);
        } else {
            bitmap = new BitMap(128);
        }

        byte[] tbit = bitmap.addBits(digits);

        // Always stores the raw bitmap bytes, with no text conversion even for a CHAR bitmap
        // field.
        isoPackage.getIsoField("bitmap").setByteValue(tbit);
    }
}
