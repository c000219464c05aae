/*
 * Appends a message to errorlog.txt in an errorLog folder on external storage and creates the
 * folder and file when they are missing. When storage is not mounted, path stays empty and nothing
 * is written. Any exception is printed and not thrown to the caller.
 */
package com.valranix.ems.utils;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;

//保存错误日志信息到文件
public class FileUtils {


    public static void saveLog(String message) {

        String fileName = "errorlog.txt";
        String path = "";


        try {
    /*判断是否插入SD卡*/
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                String pathUrl = Environment.getExternalStorageDirectory().getAbsolutePath() + "/errorLog/";
                File file = new File(pathUrl);
    /*文件夹不存在，则创建文件夹*/
                if (!file.exists()) {
                    file.mkdirs();
                }
                path = pathUrl + fileName;
            }

            if (path != "") {
            /*不存在文件，则创建文件*/
                File logFile = new File(path);
                if (!logFile.exists()) {
                    logFile.createNewFile();
                }

                // Opening with true appends, so earlier entries are kept. No separator is added,
                // so callers must end each message with a newline themselves.
                FileOutputStream fos = new FileOutputStream(logFile, true);
                try {
                    // getBytes uses the platform default charset.
                    fos.write(message.getBytes());
                } finally {
                    // The stream is closed in finally, so a failed write still releases the file.
                    fos.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
    }
}
