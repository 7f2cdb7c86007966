/*
 * Builds timestamp-named image file paths inside the external storage pptv/image directory.
 */
package com.tv189.gplz.utils;

import android.os.Environment;

/**
 * 图像存储工具类
 *
 */
public class ImageFile {
    public static final String DIR = Environment.getExternalStorageDirectory() + "/pptv/image/";

    public static String getFileName() {
        // Calls made within the same millisecond return the same path.
        return DIR + System.currentTimeMillis();
    }

}
