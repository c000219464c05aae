/*
 * Turns a byte count into text with two decimals in binary units (1024 steps). For example, 1536
 * gives 1536/1024 = 1.5 and shows as "1.50KB". Values below 1024 print as whole bytes, including
 * negatives such as "-5byte". Sizes of 1024 GB or more give "size : error".
 */
package com.valranix.ems.utils;

import java.text.DecimalFormat;

public class TextFormater {

    public static String dataSizeFormat(long size) {

        String result;
        // The pattern always shows two decimals, and the float division limits precision for large
        // values.
        DecimalFormat format = new DecimalFormat("####.00");

        if (size < 1024) {
            result = size + "byte";
        } else if (size < 1048576) {
            float KSize = size / 1024f;
            result = format.format(KSize) + "KB";
        } else if (size < 1073741824) {
            float MSize = size / 1048576f;
            result = format.format(MSize) + "MB";
        } else if (size < 1099511627776L) {
            float GSize = size / 1073741824f;
            result = format.format(GSize) + "GB";
        } else {
            result = "size : error";
        }

        return result;
    }
}
