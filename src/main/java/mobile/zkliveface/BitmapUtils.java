/*
 * Static helpers for Android bitmaps: JPEG encoding, ARGB pixel extraction, rotation, cropping odd
 * dimensions down to even, building a luma-only YUV420 buffer, and decoding NV21 to RGB888. The
 * only shared state is the debug flag that gates log. cropToEven and toYuv420 fit together.
 * toYuv420 walks the image in 2x2 blocks, so an odd width or height leaves the last column or row
 * of Y at zero unless the bitmap is cropped to even size first.
 */
package mobile.zkliveface;

import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.Log;

import java.io.ByteArrayOutputStream;

public class BitmapUtils {
	/**
	 * Static and shared across the process. It is false by default, so log prints nothing until
	 * setDebug(true) is called.
	 */
	static boolean debug = false;
	
	/**
	 * 设置是否输出调试LOG
	 */
	public static void setDebug(boolean debug){
		BitmapUtils.debug = debug;
	}
	
	public static void log(String msg){
		if(debug){
			Log.i("DLog", msg);
		}
	}
	
	/**
	 * 将位图图象压缩成JPEG格式的字节数组缓存
	 */
	public static byte[] compressToJpeg(Bitmap bitmap, boolean recycle) {
		// Quality is fixed at 80. The bitmap is recycled only after compress has written its bytes
		// into the stream, so the returned array stays valid. When recycle is true, the caller
		// must not use the bitmap afterward.
		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress( CompressFormat.JPEG, 80, out );
		if(recycle){
			bitmap.recycle();
		}
		
		byte[] buffer = out.toByteArray();
		try{
			out.close();
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
		
		return buffer;
	}
	
	/**
	 * 将位图图象转成像素点颜色数组<br/>
	 * <ul>
	 * 	<li>点为ARGB格式: 0xAARRGGBB</li>
	 * </ul>
	 */
	public static int[] toPixels(Bitmap bitmap){
		int width = bitmap.getWidth(); 
		int height = bitmap.getHeight();
		// The stride equals the width, so the array is row-major: pixel (x, y) sits at y * width +
		// x, and a 4x3 bitmap yields 12 ints.
		int pixels[] = new int[width * height]; 
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		return pixels;
	}
	
	/**
	 * 判断字串为Blank或null的判断<br/>
	 * @param s 要判断的字串
	 */
	public static boolean isBlank(String s){
		return s == null || s.trim().length() == 0;
	}
	
	/**
	 * 对指定的图象进行旋转
	 * @param source 源位图图象
	 * @param degrees 旋转的角度
	 * @return 返回旋转后的位图对象。如果旋转后的版本与原版相同，当前对象会被返回
	 */
    public static Bitmap rotate(Bitmap source, int degrees) {
    	Matrix m = new Matrix();
        m.postRotate(degrees);
    	return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), m, true); 
    }
    
	/**
	 * 生成YUV420大小的缓存，只写入Y分量，UV分量保持为0
	 */
	public static byte[] toYuv420(Bitmap source){
		int w = source.getWidth();
		int h = source.getHeight();
		// The size covers a full Y plane followed by a half-size chroma area. For 640x480 that is
		// 460800 bytes, and only the first 307200 are written.
		byte[] yuv420 = new byte[w * h * 3 / 2];
		
		for (int i = 0; i < h / 2; i++) {
		    for (int j = 0; j < w / 2; j++) {
		    	// k is the Y index of the top-left pixel of block row i, block column j; the other
		    	// three pixels of the block are k+1, k+w and k+w+1. With w=6, i=1, j=2: k = 2*6 +
		    	// 4 = 16.
		    	int k = ( i << 1 ) * w + ( j << 1 );
		    	
		    	{ // PIXEL-0
		    		int rgb = source.getPixel(j * 2, i * 2);
		    		int r = (rgb >>> 16) & 0xff;
		    		int g = (rgb >>> 8) & 0xff;
		    		int b = (rgb >>> 0) & 0xff;    	
		            
		    		// The weights are scaled by 256, the +128 rounds before the shift, and +16
		    		// raises the floor. For white (255,255,255): (220*255 + 128) >>> 8 = 219, plus
		    		// 16 gives 235; black gives 16.
		    		int y =  ((66 * r + 129 * g + 25 * b + 128) >>> 8) + 16;    	
		    		yuv420[k] = (byte)y; 
		    	}
		    	{ // PIXEL-1
		    		int rgb = source.getPixel(j * 2 + 1, i * 2);
		    		int r = (rgb >>> 16) & 0xff;
		    		int g = (rgb >>> 8) & 0xff;
		    		int b = (rgb >>> 0) & 0xff;    	
		            
		    		int y =  ((66 * r + 129 * g + 25 * b + 128) >>> 8) + 16;    	
		    		yuv420[k + 1] = (byte)y; 
		    	}
		    	{ // PIXEL-2
		    		int rgb = source.getPixel(j * 2, i * 2 + 1);
		    		int r = (rgb >>> 16) & 0xff;
		    		int g = (rgb >>> 8) & 0xff;
		    		int b = (rgb >>> 0) & 0xff;    	
		            
		    		int y =  ((66 * r + 129 * g + 25 * b + 128) >>> 8) + 16;    	
		    		yuv420[k + w] = (byte)y; 
		    	}
		    	{ // PIXEL-3
		    		int rgb = source.getPixel(j * 2 + 1, i * 2 + 1);
		    		int r = (rgb >>> 16) & 0xff;
		    		int g = (rgb >>> 8) & 0xff;
		    		int b = (rgb >>> 0) & 0xff;    	
		            
		    		int y =  ((66 * r + 129 * g + 25 * b + 128) >>> 8) + 16;    	
		    		yuv420[k + w + 1] = (byte)y; 
		    	}
		    }
		}    
		return yuv420;    
	}
	
	
	
	 /**
     * Converts YUV420 NV21 to RGB888. Each output pixel holds 3 bytes.
     * 
     * @param rgbBuf output array for the converted RGB pixels
     * @param yuv420sp byte array in YUV420 NV21 format.
     * @param width pixels width
     * @param height pixels height
     */
    public static void yuv420spToRgb(byte[] rgbBuf, byte[] yuv420sp, int width, int height) {
        final int frameSize = width * height;
        if (rgbBuf == null)
            throw new NullPointerException("buffer 'rgbBuf' is null");

        // Each pixel needs 3 output bytes and 1.5 input bytes, so a 4x2 frame needs 24 RGB bytes
        // and 12 NV21 bytes.
        if (rgbBuf.length < frameSize * 3)
            throw new IllegalArgumentException("buffer 'rgbBuf' size " + rgbBuf.length
                    + " < minimum " + frameSize * 3);

        if (yuv420sp == null)
            throw new NullPointerException("buffer 'yuv420sp' is null");

        if (yuv420sp.length < frameSize * 3 / 2)
            throw new IllegalArgumentException("buffer 'yuv420sp' size " + yuv420sp.length
                    + " < minimum " + frameSize * 3 / 2);

        int i = 0, y = 0;
        int uvp = 0, u = 0, v = 0;
        int y1192 = 0, r = 0, g = 0, b = 0;

        for (int j = 0, yp = 0; j < height; j++) {
            // Two luma rows share one chroma row: rows 0 and 1 both start at frameSize, and rows 2
            // and 3 both start at frameSize + width.
            uvp = frameSize + (j >> 1) * width;
            u = 0;
            v = 0;
            for (i = 0; i < width; i++, yp++) {
                y = (0xff & yuv420sp[yp]) - 16;
                if (y < 0)
                    y = 0;
                // One V,U pair serves two neighbouring pixels. V comes first in each pair, and a
                // new pair is read only on even columns.
                if ((i & 1) == 0) {
                    v = (0xff & yuv420sp[uvp++]) - 128;
                    u = (0xff & yuv420sp[uvp++]) - 128;
                }

                // The coefficients are scaled by 1024, and the clamp to 262143 keeps the >> 10
                // result within 0..255. For a Y byte of 235 with neutral chroma: 1192 * 219 =
                // 261048, which shifts to 254.
                y1192 = 1192 * y;
                r = (y1192 + 1634 * v);
                g = (y1192 - 833 * v - 400 * u);
                b = (y1192 + 2066 * u);

                r = (r < 0) ? 0 : ((r > 262143) ? 262143 : r);
                g = (g < 0) ? 0 : ((g > 262143) ? 262143 : g);
                b = (b < 0) ? 0 : ((b > 262143) ? 262143 : b);

                rgbBuf[yp*3] = (byte) (r >> 10);
                rgbBuf[yp*3+1] = (byte) (g >> 10);
                rgbBuf[yp*3+2] = (byte) (b >> 10);
            }
        }
    }
    
    
    public static Bitmap cropToEven(Bitmap bitmap) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		
		// Drawing at 0,0 into a bitmap one pixel narrower clips off the last column. The copy is
		// RGB_565, so alpha is dropped. When both sizes are even, the same object comes back.
		if(width % 2 == 1){
			width--;
			Bitmap newbitmap;
			newbitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
			
			Canvas cv = new Canvas(newbitmap);
			cv.drawBitmap(bitmap, 0 , 0, new Paint());
			
			bitmap = newbitmap;
		}
		// This uses the width as already narrowed, so an odd-by-odd bitmap is copied twice.
		if(height % 2 == 1) {
			height--;
			Bitmap newbitmap;
			newbitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
			
			Canvas cv = new Canvas(newbitmap);
			cv.drawBitmap(bitmap, 0 , 0, new Paint());
			
			bitmap = newbitmap;
		}
		
		return bitmap;
	}
	
	
}
