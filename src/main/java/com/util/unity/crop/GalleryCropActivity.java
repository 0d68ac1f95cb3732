/*
 * Lets a caller pick an image from the device gallery and save it as a PNG, under a name the
 * caller gives, in the app's external files directory, then notifies a CropListener. A static
 * starter stores the file name, target size, crop flag and listener in static fields and launches
 * this activity, which reads them later. A second start before the first finishes overwrites them.
 * onCreate opens the gallery picker. onActivityResult then either hands the picked image to a crop
 * activity that writes to the target file or, when none is installed, decodes the image and saves
 * a centered crop or the whole image itself.
 */
package com.util.unity.crop;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;

import com.safedk.android.utils.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * 调用相册并裁剪的Activity
 */
public class GalleryCropActivity extends Activity {
    //请求相册
    private static final int REQUEST_GALLERY = 1;
    //请求裁剪
    private static final int REQUEST_CROP = 2;

    // 保存文件名
    private static String _fileName;
    // 保存文件的宽度
    private static int _width;
    // 保存文件的高度
    private static int _height;
    // 是否剪裁
    private static boolean _isCrop;
    // 回调类
    private static CropListener _cropListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // No layout is set; the activity only hosts the picker and crop results.
        super.onCreate(savedInstanceState);
        // 启动Gallery的Action，用于选取照片
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // 请求Gallery
        startActivityForResultSafely(this, intent, REQUEST_GALLERY);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("CROP", "[GalleryCropActivity#onActivityResult]requestCode: " + requestCode + ", resultCode: " + resultCode + ", data: " + data);
        super.onActivityResult(requestCode, resultCode, data);
        System.out.println("requestCode: " + requestCode + ", resultCode: " + resultCode + ", data: " + data);
        if (requestCode == REQUEST_GALLERY && resultCode == Activity.RESULT_OK && null != data) {
            Log.d("CROP", "[GalleryCropActivity#onActivityResult] 1");
            // 从相册选中的Image数据
            Uri uri = data.getData();
            // 调用图像裁剪系统
            if (isCropSupported()) {
                Log.d("CROP", "[GalleryCropActivity#onActivityResult] 1.1");
                Intent intent = new Intent("com.android.camera.action.CROP");
                // 设置剪裁的图片数据、格式等
                intent.setDataAndType(uri, "image/*");
                // 是否将信息保存在剪裁过的图片中，或调用者指定需要输出到的图片
                intent.putExtra("crop", "true");
                // 在保持宽高比的前提下，指定要被剪出的图片的宽度
                intent.putExtra("aspectX", _width);
                // 在保持宽高比的前提下，指定要被剪出的图片的高度
                intent.putExtra("aspectY", _height);
                // 指定输出的x轴像素
                intent.putExtra("outputX", _width);
                // 指定输出到y轴像素
                intent.putExtra("outputY", _height);
                // 是否通过输出data来返回裁剪后的图片，但得到的图有可能过大
                intent.putExtra("return-data", false);
                // 同时输出图片格式
                // The crop app writes the same fixed-name PNG file in the app's external files
                // directory as the fallback below, so the caller knows where to find it.
                intent.putExtra("output", Uri.fromFile(
                        new File(getExternalFilesDir(null), _fileName + ".png")));
                intent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString());
                // 请求图像裁剪
                startActivityForResultSafely(this, intent, REQUEST_CROP);
                Log.d("CROP", "[GalleryCropActivity#onActivityResult] 1.1.1");
            } else  // 如果不支持调用图像裁剪系统，则调整图片大小保存到目录
            {
                try {
                    Log.d("CROP", "[GalleryCropActivity#onActivityResult] 1.2");
                    // 获取选取文件的Bitmap对象
                    Bitmap bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), uri);
                    // 保存调整后的文件名
                    File outputFile = new File(getExternalFilesDir(null), _fileName + ".png");
                    // The stream is opened before the branch is chosen. If decoding or writing
                    // throws IOException, the catch only logs it, the listener is not called, and
                    // the activity still finishes.
                    FileOutputStream fileOutputStream = new FileOutputStream(outputFile);
                    // 是否剪裁
                    if (_isCrop) {
                        Log.d("CROP", "[GalleryCropActivity#onActivityResult] 2.1");
                        System.out.println("action.CROP not support, automatically crop proportionally");
                        // 按目标宽高比计算可截取的最大宽高
                        int cropWidth = Math.min(bitmap.getWidth(), bitmap.getHeight() * _width / _height);
                        int cropHeight = Math.min(bitmap.getHeight(), bitmap.getWidth() * _height / _width);
                        // 取居中的部分图片
                        int x = (bitmap.getWidth() - cropWidth) / 2;
                        // For a 4000x3000 image at 1:1, x = (4000 - 3000) / 2 = 500 and y = 0.
                        // The crop stays inside the bitmap because cropWidth and cropHeight never
                        // exceed its size.
                        int y = (bitmap.getHeight() - cropHeight) / 2;
                        // The centered region is taken at its source pixel size and is not scaled
                        // to _width by _height.
                        Bitmap croppedBitmap = Bitmap.createBitmap(bitmap, x, y, cropWidth, cropHeight);
                        // 创建PNG格式的输出文件
                        croppedBitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
                    } else {
                        Log.d("CROP", "[GalleryCropActivity#onActivityResult] 1.2.2");
                        System.out.println("action.CROP not support, save source file");
                        // 不进行剪裁，直接保存原图
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
                    }
                    // The listener is reached only after compress and close both succeed, so the
                    // file is complete when it is notified.
                    fileOutputStream.close();
                    // 回调
                    _cropListener.OnImageSaved();
                } catch (IOException e) {
                    Log.d("CROP", "[GalleryCropActivity#onActivityResult] 1.2.3");
                    System.out.println("Crop is not supported, an exception occurs");
                    e.printStackTrace();
                }
                // 结束该Activity
                finish();
            }
        } else if (requestCode == REQUEST_CROP && resultCode == Activity.RESULT_OK) {
            // The listener gets no path. The image is in the file passed as the output extra, and
            // a crop app that writes there may answer with no intent.
            Log.d("CROP", "[GalleryCropActivity#onActivityResult] 2");
            System.out.println("Save the crop image");
            _cropListener.OnImageSaved();
            finish();
        } else if ((requestCode == REQUEST_CROP || requestCode == REQUEST_GALLERY)
                && resultCode != Activity.RESULT_OK) {
            // The gallery or crop app returned without RESULT_OK, for example because the user
            // backed out; the activity closes and the listener is never called.
            Log.d("CROP", "[GalleryCropActivity#onActivityResult] 3");
            finish();
        }
    }

    /**
     * 启动该Activity
     */
    public static void startGalleryCropActivity(Activity act, String fileName, int width, int height,
                                                CropListener callback) {
        // The values go into static fields because the new activity instance has no other link to
        // this call; onActivityResult reads them later.
        _fileName = fileName;
        _width = width;
        _height = height;
        _isCrop = true;
        _cropListener = callback;
        Intent intent = new Intent(act, GalleryCropActivity.class);
        System.out.println("启动Activity");
        startActivitySafely(act, intent);
    }

    /**
     * 启动该Activity
     */
    public static void startGalleryCropActivity(Activity act, String fileName, CropListener callback) {
        // This overload leaves _width and _height at whatever an earlier call set. With _isCrop
        // false, the fallback path saves the full image.
        _fileName = fileName;
        _isCrop = false;
        _cropListener = callback;
        Intent intent = new Intent(act, GalleryCropActivity.class);
        System.out.println("启动Activity");
        startActivitySafely(act, intent);
    }

    /**
     * 用于判断系统是否支持调用裁剪
     */
    public boolean isCropSupported() {
        // Only the action and MIME type are matched, so any installed app that handles the crop
        // action counts.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setType("image/*");
        List<ResolveInfo> list = getPackageManager().queryIntentActivities(intent, 0);
        int size = list.size();
        System.out.println("找到的Intent数: " + size);
        return size > 0;
    }

    /**
     * 记录日志后启动Activity，Intent为空时不启动
     */
    public static void startActivitySafely(Activity activity, Intent intent) {
        // The log line is written even when the intent is null and nothing starts.
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        activity.startActivity(intent);
    }

    /**
     * 记录日志后以请求码启动Activity，Intent为空时不启动
     */
    public static void startActivityForResultSafely(GalleryCropActivity activity, Intent intent, int requestCode) {
        // The request code is passed through so onActivityResult can tell gallery results from
        // crop results.
        Logger.d("SafeDK-Special|SafeDK: Call> Lcom/util/unity/crop/GalleryCropActivity;->startActivityForResult(Landroid/content/Intent;I)V");
        if (intent == null) {
            return;
        }
        activity.startActivityForResult(intent, requestCode);
    }

}
