/*
 * A process-wide singleton that appends timestamped error lines to a log file per pen. init
 * supplies the Context, and setMac and setBlePenInfo set what each line and file name carry.
 * addLogError builds the line and path on the caller's thread, then hands only the file write to
 * the disk executor.
 */
package com.lanritix.blepen.log;

import android.content.Context;

import com.lanritix.blepen.AppExecutors;
import com.lanritix.blepen.bean.BlePenInfo;
import com.lanritix.blepen.cmd.BleHCUtil;
import com.lanritix.blepen.format.DateFormatUtil;

import java.io.FileOutputStream;

/**
 * 日志记录（BleConfig.isLogDebug 打开时）：把解析异常连同当前笔的名称和信息追加到
 * _blepen/log/ 下的日志文件，一支笔一个文件
 */
public class LogUtils {

    public static volatile LogUtils INSTANCE;

    public Context context;
    public String mac = "";
    public BlePenInfo blePenInfo;
    public AppExecutors appExecutors = new AppExecutors();

    public static LogUtils getInstance() {
        if (INSTANCE == null) {
            synchronized (LogUtils.class) {
                if (INSTANCE == null) {
                    INSTANCE = new LogUtils();
                }
            }
        }
        return INSTANCE;
    }

    public void init(Context context) {
        this.context = context;
    }

    /**
     * 当前连接的笔，日志按它分文件
     */
    public void setMac(String mac) {
        // A null mac is stored as an empty string, so lines never show "null" and the empty check
        // in addLogError picks the shared file.
        this.mac = mac == null ? "" : mac;
    }

    public void setBlePenInfo(BlePenInfo blePenInfo) {
        this.blePenInfo = blePenInfo;
    }

    /**
     * 追加一条错误日志，在磁盘线程写入；未 init 时不记录
     */
    public void addLogError(String msg) {
        if (context == null) {
            return;
        }
        // The line and path are built before the write is queued, so a later setMac or
        // setBlePenInfo cannot change an entry already waiting.
        StringBuilder line = new StringBuilder(DateFormatUtil.getDate(System.currentTimeMillis()));
        line.append(" [").append(mac).append("]");
        if (blePenInfo != null) {
            line.append(" ").append(blePenInfo.getDeviceSeq())
                    .append(" ").append(blePenInfo.getAppVersion())
                    .append(" ").append(blePenInfo.getBleVersion());
        }
        line.append(": ").append(msg).append("\n");
        // With an empty mac the file name falls back to blepen.log.
        String filePath = BleHCUtil.getRootFilePath("log") + (mac.isEmpty() ? "blepen" : mac) + ".log";
        appExecutors.diskIO().execute(new Runnable() {
            @Override
            public void run() {
                // Append mode keeps earlier lines, and a failed write is only printed and never
                // reaches the caller.
                try (FileOutputStream out = new FileOutputStream(filePath, true)) {
                    out.write(line.toString().getBytes("UTF-8"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
