/*
 * Copies a fixed set of EXIF tags from one image file to another. getExifInfo reads a file's tags
 * and yields null when reading fails. saveExifInfo copies each listed tag that is non-empty in the
 * source onto a freshly read destination, then rewrites the destination's EXIF block. copyExif
 * chains the two, reading the source first.
 */
package com.cyrotec.app.mass.util;

import android.media.ExifInterface;
import android.text.TextUtils;

import java.io.IOException;

/**
 * Exif类拓展
 */
public class ExifUtil {

    /**
     * 获取指定图片的exif信息
     */
    public static ExifInterface getExifInfo(String path){
        // An unreadable file yields null instead of an exception, and the stack trace is printed.
        ExifInterface exifInfo = null;
        try {
            exifInfo = new ExifInterface(path);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return exifInfo;
    }

    /**
     * 保存exif到指定图片上
     */
    public static void saveExifInfo(String path, ExifInterface exifInfo){
        ExifInterface destExifInfo = getExifInfo(path);
        // If either side could not be read, nothing is copied or written.
        if(destExifInfo != null && exifInfo != null){
            // Tags that are missing or empty in the source are skipped, so the destination's own
            // value for that tag stays in place.
            if (!TextUtils.isEmpty(exifInfo.getAttribute("FNumber"))) {
                destExifInfo.setAttribute("FNumber", exifInfo.getAttribute("FNumber"));
            }

            if (!TextUtils.isEmpty(exifInfo.getAttribute("DateTime"))) {
                destExifInfo.setAttribute("DateTime", exifInfo.getAttribute("DateTime"));
            }

            if (!TextUtils.isEmpty(exifInfo.getAttribute("ExposureTime"))) {
                destExifInfo.setAttribute("ExposureTime", exifInfo.getAttribute("ExposureTime"));
            }

            if (!TextUtils.isEmpty(exifInfo.getAttribute("Flash"))) {
                destExifInfo.setAttribute("Flash", exifInfo.getAttribute("Flash"));
            }

            if (!TextUtils.isEmpty(exifInfo.getAttribute("FocalLength"))) {
                destExifInfo.setAttribute("FocalLength", exifInfo.getAttribute("FocalLength"));
            }

            if (!TextUtils.isEmpty(exifInfo.getAttribute("GPSAltitude"))) {
                // Each GPS value and its Ref tag are checked separately, so a value can be copied
                // without its Ref when the source Ref is empty.
                destExifInfo.setAttribute("GPSAltitude", exifInfo.getAttribute("GPSAltitude"));
            }

            if (!TextUtils.isEmpty(exifInfo.getAttribute("GPSAltitudeRef"))) {
                destExifInfo.setAttribute("GPSAltitudeRef", exifInfo.getAttribute("GPSAltitudeRef"));
            }

            if (!TextUtils.isEmpty(exifInfo.getAttribute("GPSDateStamp"))) {
                destExifInfo.setAttribute("GPSDateStamp", exifInfo.getAttribute("GPSDateStamp"));
            }

            if (!TextUtils.isEmpty(exifInfo.getAttribute("GPSLatitude"))) {
                destExifInfo.setAttribute("GPSLatitude", exifInfo.getAttribute("GPSLatitude"));
            }

            if (!TextUtils.isEmpty(exifInfo.getAttribute("GPSLatitudeRef"))) {
                destExifInfo.setAttribute("GPSLatitudeRef", exifInfo.getAttribute("GPSLatitudeRef"));
            }

            if (!TextUtils.isEmpty(exifInfo.getAttribute("GPSLongitude"))) {
                destExifInfo.setAttribute("GPSLongitude", exifInfo.getAttribute("GPSLongitude"));
            }

            if (!TextUtils.isEmpty(exifInfo.getAttribute("GPSLongitudeRef"))) {
                destExifInfo.setAttribute("GPSLongitudeRef", exifInfo.getAttribute("GPSLongitudeRef"));
            }

            if (!TextUtils.isEmpty(exifInfo.getAttribute("GPSProcessingMethod"))) {
                destExifInfo.setAttribute("GPSProcessingMethod", exifInfo.getAttribute("GPSProcessingMethod"));
            }

            if (!TextUtils.isEmpty(exifInfo.getAttribute("GPSTimeStamp"))) {
                destExifInfo.setAttribute("GPSTimeStamp", exifInfo.getAttribute("GPSTimeStamp"));
            }

            // The source's dimensions are written as they are, even if the destination image has a
            // different size.
            if (!TextUtils.isEmpty(exifInfo.getAttribute("ImageLength"))) {
                destExifInfo.setAttribute("ImageLength", exifInfo.getAttribute("ImageLength"));
            }

            if (!TextUtils.isEmpty(exifInfo.getAttribute("ImageWidth"))) {
                destExifInfo.setAttribute("ImageWidth", exifInfo.getAttribute("ImageWidth"));
            }

            if (!TextUtils.isEmpty(exifInfo.getAttribute("ISOSpeedRatings"))) {
                destExifInfo.setAttribute("ISOSpeedRatings", exifInfo.getAttribute("ISOSpeedRatings"));
            }

            if (!TextUtils.isEmpty(exifInfo.getAttribute("Make"))) {
                destExifInfo.setAttribute("Make", exifInfo.getAttribute("Make"));
            }

            if (!TextUtils.isEmpty(exifInfo.getAttribute("Model"))) {
                destExifInfo.setAttribute("Model", exifInfo.getAttribute("Model"));
            }

            if (!TextUtils.isEmpty(exifInfo.getAttribute("Orientation"))) {
                // Copying Orientation makes viewers rotate the destination the same way as the
                // source.
                destExifInfo.setAttribute("Orientation", exifInfo.getAttribute("Orientation"));
            }

            if (!TextUtils.isEmpty(exifInfo.getAttribute("WhiteBalance"))) {
                destExifInfo.setAttribute("WhiteBalance", exifInfo.getAttribute("WhiteBalance"));
            }

            //exif信息保存到图片上
            try {
                // Changes are held in memory until this call writes them to the file. A failure is
                // only printed, so callers cannot tell whether the save succeeded.
                destExifInfo.saveAttributes();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 拷贝exif信息
     */
    public static void copyExif(String srcPath, String destPath){
        saveExifInfo(destPath, getExifInfo(srcPath));
    }
}
