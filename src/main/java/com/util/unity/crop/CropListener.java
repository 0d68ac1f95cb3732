package com.util.unity.crop;

/**
 * 调用脚本类需要实现的接口
 */
public interface CropListener {
    // 当图片保存完毕时回调
    public void OnImageSaved();
}
