/*
 * Shows a local image file in a zoomable view. onCreate takes the file path from the "id" extra
 * and passes it to createBitmapFormSdcardOrData with the screen size. That method reads the bounds
 * and the EXIF rotation, picks a sample size, decodes the image and rotates it upright with
 * rotaingImageView. It returns null when the path is null, the file is missing or decoding throws.
 */
package com.brarator.pub.view.main.fragment.me;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Bundle;
import android.util.DisplayMetrics;

import com.brarator.pub.R;
import com.brarator.pub.common.CiticActivity;
import com.pg.view.ZoomImageView;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class ZoomActivity extends CiticActivity{

    private ZoomImageView zoomImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zoom);

        zoomImageView = (ZoomImageView)findViewById(R.id.activity_zoom_imgview);
        // The "id" extra holds a file path, not an identifier.
        String imagePath = getIntent().getStringExtra("id");

        Bitmap bitmap;
        DisplayMetrics dm = getApplicationContext().getResources().getDisplayMetrics();
        // Passing false picks the larger of the two ratios, so the decoded image is no larger than
        // the screen in either dimension.
        bitmap = createBitmapFormSdcardOrData(imagePath, dm.widthPixels, dm.heightPixels, false);
        zoomImageView.setImageBitmap(bitmap);
    }

    /***
     * 从本地路径加载图片 控制大小和显示模式
     * @param imagePath 图片路径
     * @param screenWidth 目标宽度
     * @param screenHeight 目标高度
     * @param fitScreen 为true时取较小的缩放倍数，否则取较大的
     * @return 加载并旋转后的图片，失败时为null
     */
    public static Bitmap createBitmapFormSdcardOrData(String imagePath, int screenWidth, int screenHeight, boolean fitScreen) {
        Bitmap resultBitmap = null;
        InputStream fIn = null;
        if (imagePath == null) {
            return null;
        }
        try {
            File cache = new File(imagePath);
            // A missing file returns null before any decoding, and the view is then given a null
            // bitmap.
            if (!cache.exists()) {
                return null;
            }
            //bitmap 属性工厂
            BitmapFactory.Options option = new BitmapFactory.Options();
            //只解码边界
            option.inJustDecodeBounds = true;
            //只为得到图片属性 宽 高等
            BitmapFactory.decodeFile(imagePath, option);
            // The rotation is read before sizing because a 90 or 270 degree image is displayed
            // with its width and height swapped.
            final int orientation = readPictureDegree(imagePath);
            int height = option.outHeight;
            int width = option.outWidth;
            int inSampleSize = 1;
            if ((orientation == 90) || (orientation == 270)) {
                final int swap = width;
                width = height;
                height = swap;
            }
            // Example: a 4000x3000 image rotated 90 degrees becomes 3000x4000; on a 1080x1920
            // screen heightRatio is round(2.08)=2 and widthRatio is round(2.78)=3, so fitScreen
            // false gives 3 and true gives 2.
            if ((width > screenWidth) || (height > screenHeight)) {
                int heightRatio = Math.round((float) height / (float) screenHeight);
                int widthRatio = Math.round((float) width / (float) screenWidth);
                if (fitScreen) {
                    // Rounding can give 0, for example a 1200x800 image on a 1080x1920 screen
                    // gives 0 and 1; BitmapFactory treats a sample size below 1 as 1.
                    inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
                } else {
                    inSampleSize = heightRatio > widthRatio ? heightRatio : widthRatio;
                }
            }
            // A new Options object is used so that inJustDecodeBounds from the bounds pass does
            // not carry over and suppress the real decode.
            BitmapFactory.Options fileOption = new BitmapFactory.Options();
            fileOption.inSampleSize = inSampleSize;
            fIn = new FileInputStream(imagePath);
            resultBitmap = BitmapFactory.decodeStream(fIn, null, fileOption);
            // If decodeStream returns null, the rotation throws inside the try, and the method
            // returns null through the catch.
            resultBitmap = ZoomActivity.rotaingImageView(orientation, resultBitmap);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // The stream is closed on every path, including the early returns from the catch.
            if (fIn != null) {
                try {
                    fIn.close();
                    fIn = null;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return resultBitmap;
    }

    /**
     * Builds a new bitmap rotated by angle degrees with filtering on; an angle of 0 still makes a
     * copy.
     */
    public static Bitmap rotaingImageView(int angle, Bitmap bitmap) {
        //旋转图片 动作
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        // 创建新的图片
        return Bitmap.createBitmap(bitmap, 0, 0,
                bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /***
     * 读取图片属性：旋转的角度
     * @param path 图片绝对路径
     * @return degree 旋转的角度
     */
    public static int readPictureDegree(String path) {
        int degree  = 0;
        try {
            ExifInterface exifInterface = new ExifInterface(path);
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            // Only the three plain rotation tags are mapped; normal, undefined and mirrored
            // orientations all give 0.
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
        return degree ;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The page name matches the one in onPause so each visit counts as one "zoom" page
        // session.
        MobclickAgent.onPageStart("zoom");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();

        MobclickAgent.onPageEnd("zoom");
        MobclickAgent.onPause(this);
    }
}
