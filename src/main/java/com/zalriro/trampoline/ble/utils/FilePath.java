/*
 * Builds storage path strings once at class load, all rooted at the external storage directory:
 * SDCARDPATH first, ROOTPATH under it, and per-purpose folders under ROOTPATH. Only strings are
 * built; no folder is created. writeFileToSDCard streams a downloaded body into update.hex at the
 * storage root and returns that file, or null when I/O fails.
 */
package com.zalriro.trampoline.ble.utils;

import android.content.Context;
import android.os.Environment;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.ResponseBody;

public class FilePath {
    /**
     * Static fields initialise in source order, so moving ROOTPATH or a folder above the field it
     * concatenates would put "null" into the path. Example: a root of /sdcard makes SOFT_DOWN_PATH
     * /sdcard/Trampoline/apk/.
     */
    public static String SDCARDPATH = getSDPath() + "/";
    /**
     * 根目录
     */
    public static String
            ROOTPATH = SDCARDPATH + "Trampoline/";
    /**
     * sd卡apk下载路径
     */
    public static String SOFT_DOWN_PATH = ROOTPATH + "apk/";

    /**
     * 图标路径
     */
    public static String IconPATH = ROOTPATH + "icon/";
    /**
     * 视频路径
     */
    public static String VideoPath = ROOTPATH + "video/";
    /**
     * 教练图片
     */
    public static String COACH = ROOTPATH + "coach/";

    /**
     * 模板路径
     */
    public static final String MOULD = ROOTPATH + "mould/";

    /**
     * 设备程序更新路径
     */
    public static final String UPDATEDEVICEPATH = SDCARDPATH;

    /**
     * 分享图片路径
     */
    public static final String SHARE = ROOTPATH + "share/";
    /**
     * 保存PK图片路径
     */
    public static final String PK = ROOTPATH + "pk/";
    /**
     *课程列表视频
     */
    public static final String CourseVideo = ROOTPATH+"CourseVideo/";
    /**
     * 图片
     */
    public static final String IMAGE = ROOTPATH + "images/";

    public static String getSDPath() {
        // 判断sd卡是否存在
        File sdDir = null;
        // Both branches end with getExternalStorageDirectory, so the result is that path whether
        // or not media is mounted; the check only decides which branch supplies it.
        boolean sdCardExist = Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
        if (sdCardExist) {
            sdDir = Environment.getExternalStorageDirectory();// 获取根目录
        }

        if (sdDir == null) {
            // 未挂载时仍返回根目录路径，挂载后可用
            sdDir = Environment.getExternalStorageDirectory();
        }
        return sdDir.toString();

    }

    public static File writeFileToSDCard(Context context, ResponseBody body){
        InputStream is = null;
        byte[] buf = new byte[4096];
        int len = 0;
        FileOutputStream fos = null;
        try {
            File Apk = new File(getSDPath()+"/update.hex");
            // The returned Uri is dropped; FileProvider throws IllegalArgumentException when its
            // configured paths do not cover the file, and that exception is not caught here.
            FileProvider.getUriForFile(context, "com.zalriro.trampoline.fileprovider", Apk);
            try {
                body.contentLength();
                is = body.byteStream();
                // FileOutputStream truncates an existing update.hex, so each call replaces the
                // previous download.
                fos = new FileOutputStream(Apk);
                // Copies in 4096-byte chunks until read returns -1 at end of stream.
                while ( (len=is.read(buf)) != -1) {
                    fos.write(buf,0,len);
                }
                fos.flush();
                // 下载完成
            } finally {
                // Both streams are closed even when copying throws; a failed close also becomes an
                // IOException, which yields null.
                if (is!=null){
                    is.close();
                }
                if (fos!=null){
                    fos.close();
                }
            }
            return Apk;
        } catch (IOException e) {
            // download failed, fall through to null
        }
        return null;
    }

}
