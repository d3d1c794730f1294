/*
 * Encodes text into QR and Code 128 images with ZXing and decodes image files back to text. There
 * are two output paths. The BufferedImage methods raise small sizes to minimum defaults and write
 * PNG through ImageIO. The Bitmap methods cap the side or width at 400, round it down to a
 * multiple of 8, request no margin and hand the result to SaveBitmap. Every variant builds a ZXing
 * BitMatrix and copies it pixel by pixel into an opaque black-and-white image. Most encoders print
 * a failure and return null, and read returns null when decoding fails.
 */
package com.tormerix.zxing.utils;

import android.graphics.Bitmap;

import com.tormerix.log.LogUtil;
import com.tormerix.utils.SaveBitmap;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.Result;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.google.zxing.client.j2se.BufferedImageLuminanceSource;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.Hashtable;

import javax.imageio.ImageIO;

/**
 * 二维码工具类
 */
public class QRUtil {

	/**
	 * 编码
	 */
	private static final String CODE = "utf-8";
	/**
	 * Opaque ARGB colours for set and unset matrix modules. The FF alpha byte means the images
	 * have no transparency.
	 */
	private static final int BLACK = 0xFF000000;
	private static final int WHITE = 0xFFFFFFFF;
	/**
	 * 格式名称
	 */
	private static final String type = "png";
	
    /**
     * 生成QR码(默认200*200)
     * @param content
     * @param height
     * @return
     */
	public static BufferedImage getRQ(String content, Integer height) {
		BufferedImage image = null;
		// 存在图片高度取默认值
		if (null == height || height < 100) {
			// A null height or one under 100 becomes 200. The width is set equal to it, so the QR
			// image is always square.
			height = 200;
		}
		int widthC = height;
		try {
			Hashtable<EncodeHintType, Object> hints = new Hashtable<EncodeHintType, Object>();
			// 指定编码格式
			hints.put(EncodeHintType.CHARACTER_SET, CODE);
			MultiFormatWriter multiFormatWriter = new MultiFormatWriter();
			BitMatrix bm = multiFormatWriter.encode(content, BarcodeFormat.QR_CODE, widthC, height, hints);
			image = toBufferedImage(bm);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return image;
	}
    /**
     * 生成Bar码(默认200*50) 
     * @param content
     * @param width
     * @param height
     * @return
     */
	public static BufferedImage getBarcode(String content, Integer width, Integer height) {
		BufferedImage image = null;
		// 存在图片高度取默认值
		if (null == width || width < 200) {
			// Null values, widths under 200 and heights under 50 are raised to those minimums, so
			// 150 x 80 becomes 200 x 80.
			width = 200;
		}
		if (null == height || height < 50) {
			height = 50;
		}
		try {
			Hashtable<EncodeHintType, Object> hints = new Hashtable<EncodeHintType, Object>();
			// 指定编码格式
			hints.put(EncodeHintType.CHARACTER_SET, CODE);
			MultiFormatWriter multiFormatWriter = new MultiFormatWriter();
			// Same charset hint and conversion path as getRQ, but using CODE_128 with separate
			// width and height.
			BitMatrix bm = multiFormatWriter.encode(content, BarcodeFormat.CODE_128, width, height, hints);
			image = toBufferedImage(bm);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return image;
	}
	
	/**
     * 生成QR码(转化成BMP格式用于打印,默认240,最大400,且高度8的倍数)
	 * @param content  需要生成信息
	 * @param height   二维码的高(固定无边框)
	 * @return
	 */
	public static Bitmap getRQBMP(String content, Integer height) {
		Bitmap image = null;
		// 存在图片高度取默认值
		if (null == height) {
			height = 240;
		}
		// 生成二维码支持的最大的bitmap
		if(height>400) {
			height = 400;
		}
		// Values above 400 were capped first, and the result is then rounded down to a multiple of
		// 8. For example, 250 becomes 248, 240 stays 240 and 500 gives 400.
		int heightC = height - height%8;
		try {
			Hashtable<EncodeHintType, Object> hints = new Hashtable<EncodeHintType, Object>();
			// 指定编码格式
			hints.put(EncodeHintType.CHARACTER_SET, CODE);
			// Margin 0 asks ZXing for no quiet-zone border around the code.
			hints.put(EncodeHintType.MARGIN, 0);
			// 设置纠错等级
			//H  渴望更大的信息承载
			//M  默认等级
			hints.put(EncodeHintType.ERROR_CORRECTION, com.google.zxing.qrcode.decoder.ErrorCorrectionLevel.M);
			LogUtil.si(QRUtil.class, "Generate qr code height = "+heightC);
			MultiFormatWriter multiFormatWriter = new MultiFormatWriter();
			BitMatrix bm = multiFormatWriter.encode(content, BarcodeFormat.QR_CODE, heightC, heightC, hints);
			image = toBufferedImageBMP(bm);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return image;
	}
	
    /**
     * 生成一维码(转化成BMP格式用于打印,默认240,最大400,且宽度8的倍数)
	 * @param content   需要生成的信息
	 * @param width     一维码的宽度(固定无边框)
	 * @param height    一维码的高度(固定无边框)
	 * @return
	 */
	public static Bitmap getBarcodeBMP(String content, Integer width, Integer height) {
		Bitmap image = null;
		// 存在图片高度取默认值
		if (null == width) {
			width = 240;
		}
		// 生成二维码支持的最大的bitmap
		if(width>400) {
			width = 400;
		}
		// Only the width is capped and rounded, so 410 becomes 400 and 243 becomes 240. The height
		// goes to the encoder as given.
		int widthC = width - width%8;
		try {
			Hashtable<EncodeHintType, Object> hints = new Hashtable<EncodeHintType, Object>();
			// 指定编码格式
			hints.put(EncodeHintType.CHARACTER_SET, CODE);
			hints.put(EncodeHintType.MARGIN, 0);
			// 设置纠错等级
			hints.put(EncodeHintType.ERROR_CORRECTION, com.google.zxing.qrcode.decoder.ErrorCorrectionLevel.H);
			LogUtil.si(QRUtil.class, "Generate a one-dimensional code width = "+widthC+" height = "+height);
			MultiFormatWriter multiFormatWriter = new MultiFormatWriter();
			BitMatrix bm = multiFormatWriter.encode(content, BarcodeFormat.CODE_128, widthC, height, hints);
			image = toBufferedImageBMP(bm);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return image;
	}
	
	/**
     * 生成QR码(默认200 * 200),并写入指定文件
     * @param content
     * @param height
     * @param file
     * @throws IOException
     */
	public static void getRQWriteFile(String content, Integer height, File file)  throws IOException{
    	BufferedImage bufferedImage = getRQ(content ,height);
    	// Writes PNG whatever the file's extension. If encoding failed, the image is null and
    	// ImageIO.write throws IllegalArgumentException.
    	ImageIO.write(bufferedImage, type, file);
    }
	
	/**
     * 生成Bar码(默认200 * 50),并写入指定文件
     * @param content
     * @param height
     * @param file
     * @throws IOException
     */
	public static void getBarcodeWriteFile(String content, Integer width, Integer height, File file)  throws IOException{
    	BufferedImage bufferedImage = getBarcode(content, width, height);
    	ImageIO.write(bufferedImage, type, file);
    }
	
	/**
     * 生成QR码,并写入指定文件
     * @param content
     * @param height
     * @param path
     */
	public static void getRQWriteFile(String content, Integer height, String path) throws IOException {
		// Takes its Bitmap from createQRCode rather than getRQBMP, so the multiple-of-8 width
		// check in toBufferedImageBMP is not applied before saving.
		Bitmap bitmap = createQRCode(content, height);
		SaveBitmap s=new SaveBitmap();
		s.saveBmpOptimize(bitmap, path);
	}
	
	/**
     * 生成Bar码,并写入指定文件
     * @param content
     * @param height
     * @param path
     */
	public static void getBarcodeWriteFile(String content, Integer width, Integer height, String path) throws IOException {
		Bitmap bitmap = getBarcodeBMP(content, width, height);
		// A null Bitmap, from a failed encode or a width that is not a multiple of 8, skips both
		// the logging and the save, and no error is reported.
		if(bitmap != null) {
			String str=new StringBuilder("bitmap width of the bitmap = ").append(bitmap.getWidth()).toString();
			LogUtil.si(QRUtil.class, str);
			String str_h=new StringBuilder("bitmap height of the bitmap = ").append(bitmap.getHeight()).toString();
			LogUtil.si(QRUtil.class, str_h);
			SaveBitmap s=new SaveBitmap();
			s.saveBmpOptimize(bitmap, path);
		}
	}

    /**
     * BitMatrix转换成BufferedImage
     * @param matrix
     * @return
     */
    private static BufferedImage toBufferedImage(BitMatrix matrix) {
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        // Walks column by column, but setRGB is addressed by x then y, so the traversal order does
        // not change the image.
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                image.setRGB(x, y, matrix.get(x, y) ? BLACK : WHITE);
            }
        }
        return image;
    }
    /**
     * BitMatrix转换成Bitmap
     * @param matrix
     * @return
     */
    private static Bitmap toBufferedImageBMP(BitMatrix matrix) {
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        String str_w=new StringBuilder("toBufferedImageBMP width  = ").append(width).toString();
        LogUtil.si(QRUtil.class,str_w);
		String str_h=new StringBuilder("toBufferedImageBMP height  = ").append(height).toString();
		LogUtil.si(QRUtil.class,str_h);
        // The check is on the width the encoder actually returned, not on the size the caller
        // requested. The callers round their request down to a multiple of 8 before encoding.
        if(width % 8 != 0) { 
        	return null;
        }
        // Row-major layout: pixel (x, y) sits at y * width + x, which matches the stride of width
        // passed to setPixels.
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
        	for (int x = 0; x < width; x++) {
                if (matrix.get(x, y)) {
                	pixels[y * width + x] = 0xFF000000;
                } else {
                	pixels[y * width + x] = WHITE;
                }
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    /**
     * 解析图片文件中的条码内容
     * @param file
     * @return 解析失败返回null
     */
    public static String read(File file) {
        BufferedImage image;
		try {
			// For a null file, building this message throws NullPointerException. The same catch
			// handles it, so the method still returns null.
			if(file == null || !file.exists()) {
				throw new Exception(" File not found:"+ file.getPath());
			}
			image = ImageIO.read(file);
			BufferedImageLuminanceSource source = new BufferedImageLuminanceSource(image);
			BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
			Hashtable<DecodeHintType, Object> hints = new Hashtable<DecodeHintType, Object>();
			hints.put(DecodeHintType.CHARACTER_SET, CODE);
			// MultiFormatReader tries each format it supports. If none matches it throws, and the
			// method falls through to return null.
			Result result = new MultiFormatReader().decode(bitmap, hints);
			String resultStr = result.getText();
			return resultStr;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
       
    }

	/**
	 * Round-trip demo: passing null sizes to the File overload gives a 200 x 50 Code 128 PNG,
	 * which is then decoded and the text logged.
	 */
	public static void main(String[] args) throws IOException {
		File filez = new File("/sdcard/com.android.cuppos_aidl/sign/sign/sign/sign/ewm.bmp");
		
		getBarcodeWriteFile("12345678900-J_j", null, null, filez);
		LogUtil.si(QRUtil.class, "-----Generate success----");
		String str = read(filez);
		LogUtil.si(QRUtil.class, "-----Parsing the success----");
		LogUtil.si(QRUtil.class, str);
    }
	
	/**
	 * There is no rounding up and no lower bound, so heights of 7 or less give 0.
	 */
	public static Bitmap createQRCode(String content, int height){
		if(height>400) {
			height = 400;
		}
		// After the 400 cap, the side is rounded down, so 130 becomes 128.
		int heightC = height - height % 8;
	    Hashtable<EncodeHintType, Object> hints = new Hashtable<EncodeHintType, Object>();
		hints.put(EncodeHintType.CHARACTER_SET, CODE);
		hints.put(EncodeHintType.MARGIN, 0);
		// 设置纠错等级
		//H  渴望更大的信息承载
		//M  默认等级
		hints.put(EncodeHintType.ERROR_CORRECTION, com.google.zxing.qrcode.decoder.ErrorCorrectionLevel.M);
		BitMatrix matrix = null;
		try {
			matrix = new MultiFormatWriter().encode(content, BarcodeFormat.QR_CODE, heightC, heightC, hints);
		} catch (WriterException e) {
			e.printStackTrace();
		}
	    // The Bitmap takes the matrix's own dimensions, read here, rather than heightC.
	    int width = matrix.getWidth();
	    int height1 = matrix.getHeight();
	    // 二维矩阵转为一维像素数组
	    int[] pixels = new int[width * height1];
	    // Same row-major fill as toBufferedImageBMP, but with no multiple-of-8 check, so any
	    // matrix width is accepted.
	    for (int y = 0; y < height1; y++) {
	      for (int x = 0; x < width; x++) {
	        if (matrix.get(x, y)) {
	          pixels[y * width + x] = 0xff000000;
	        } else {
	        	pixels[y * width + x] = WHITE;
	        }
	      }
	    }

	    Bitmap bitmap = Bitmap.createBitmap(width, height1,
	        Bitmap.Config.ARGB_8888);
	    // 通过像素数组生成bitmap
	    bitmap.setPixels(pixels, 0, width, 0, 0, width, height1);
	    return bitmap;
	}
	
	 /**
	  * The same square size is passed for every format, so one-dimensional formats also get a
	  * heightC by heightC matrix. The hints are passed to encode.
	  */
	 public static Bitmap createQRCode(String content, int height, BarcodeFormat format) {
		 if(height>400) {
			height = 400;
		 }

		 int heightC = height - height%8;
		    Hashtable<EncodeHintType, Object> hints = new Hashtable<EncodeHintType, Object>();
			hints.put(EncodeHintType.CHARACTER_SET, CODE);
			hints.put(EncodeHintType.MARGIN, 0);
			// 设置纠错等级
			//H  渴望更大的信息承载
			//M  默认等级
			if (format == BarcodeFormat.QR_CODE) {
				hints.put(EncodeHintType.ERROR_CORRECTION, com.google.zxing.qrcode.decoder.ErrorCorrectionLevel.M);
			}
			BitMatrix matrix = null;
			try {
				matrix = new MultiFormatWriter().encode(content, format, heightC, heightC, hints);
			} catch (WriterException e) {
				e.printStackTrace();
			}
			// The pixel conversion from here on matches the two-argument overload.
			int width = matrix.getWidth();
		    int height1 = matrix.getHeight();
		    // 二维矩阵转为一维像素数组
		    int[] pixels = new int[width * height1];
		    for (int y = 0; y < height1; y++) {
		      for (int x = 0; x < width; x++) {
		        if (matrix.get(x, y)) {
		          pixels[y * width + x] = 0xff000000;
		        } else {
		        	pixels[y * width + x] = WHITE;
		        }
		      }
		    }

		    Bitmap bitmap = Bitmap.createBitmap(width, height1,
		        Bitmap.Config.ARGB_8888);
		    // 通过像素数组生成bitmap
		    bitmap.setPixels(pixels, 0, width, 0, 0, width, height1);
		    return bitmap;
		  }
}
