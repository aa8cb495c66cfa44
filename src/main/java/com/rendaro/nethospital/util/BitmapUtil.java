package com.rendaro.nethospital.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * bitmap 操作工具类
 */
public class BitmapUtil {

    /**
     * 位图解码<br/>
     * 避免 OOM
     *
     * @param path      路径
     * @param reqWidth  请求宽度
     * @param reqHeight 请求高度
     * @return 采样的位图数据
     */
    public static Bitmap decodeSampledBitmap(String path, int reqWidth, int reqHeight) {
        // Returns null if the file is missing, either size is 0 or less, or decoding fails.
        Bitmap bitmap = null;

        if (new File(path).exists() && reqWidth > 0 && reqHeight > 0) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass reads only the image size into outWidth and outHeight, with no pixel
            // memory.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
            options.inJustDecodeBounds = false;
            bitmap = BitmapFactory.decodeFile(path, options);
        }

        return bitmap;
    }

    /**
     * 计算显示图片的采样大小
     * 取高度比例与宽度比例中较小者
     *
     * @param options   bitmap 相关设置
     * @param reqWidth  待采样宽度
     * @param reqHeight 待采样高度
     * @return 采样大小，默认返回 1 若不满足条件
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            // Example: a 3000-high, 1000-wide image with a 600×800 request gives round(5.0)=5 and
            // round(1.25)=1. The smaller value 1 is used, so neither side drops well below the
            // request. The decoder rounds the sample size down to a power of two.
            inSampleSize = Math.round((float) height / (float) reqHeight);
            int widthRatio = Math.round((float) width / (float) reqWidth);
            // 取较小者
            inSampleSize = inSampleSize < widthRatio ? inSampleSize : widthRatio;
        }
        return inSampleSize;
    }

    /**
     * 保存 bitmap 至文件<br/>
     * 默认进行压缩<br/>
     * 参数无效时, 不写入文件.
     *
     * @param bmp         bitmap 对象
     * @param file        文件名
     * @param size        期望文件大小
     * @param needRecycle 传入的 bitmap 是否需要回收
     * @return 如果保存成功，返回 true，否则返回 false
     */
    public static boolean saveBitmap(Bitmap bmp, String file, int size, boolean needRecycle) {
        // Invalid input returns false before compressing, so the bitmap is not recycled even if
        // needRecycle is set.
        if (bmp == null || bmp.isRecycled() || size <= 0) {
            return false;
        }
        boolean success = false;
        ByteArrayOutputStream baos = compressBitmap(bmp, size, needRecycle); // 压缩
        if (baos != null) {
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(file);
                fos.write(baos.toByteArray());
                fos.flush();
                // Write errors are swallowed and leave success false. Success only means the file
                // exists after the write.
                success = new File(file).exists();
            } catch (FileNotFoundException e) {
            } catch (IOException e) {
            } finally {
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return success;
    }

    /**
     * 压缩 bitmap 至期望大小<br/>
     * 参数无效时返回 null.
     *
     * @param bmp         bitmap 对象
     * @param size        期望文件大小
     * @param needRecycle bmp 对象是否需要回收
     * @return ByteArrayOutputStream 对象
     */
    private static ByteArrayOutputStream compressBitmap(Bitmap bmp, int size, boolean needRecycle) {
        if (bmp == null || bmp.isRecycled() || size <= 0) {
            return null;
        }
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        int quality = 100;
        bmp.compress(Bitmap.CompressFormat.JPEG, quality, bos); // 默认 quality 为 100
        // Size is in KB by integer division, so 2047 bytes counts as 1. The loop tries quality
        // 100, 90, … 10 and stops after 10, so the output can still exceed size.
        while (bos.toByteArray().length / 1024 > size && quality > 0) {
            bos.reset();
            bmp.compress(Bitmap.CompressFormat.JPEG, quality, bos);
            quality -= 10;
        }
        // After this the caller's bitmap is unusable.
        if (needRecycle) {
            bmp.recycle();
        }
        return bos;
    }

}
