/*
 * Process-wide collector of pen strokes and raw Bluetooth packets, saved as text files under an
 * external-storage folder. createStrokeInfo starts a stroke, makes it current and appends it to
 * the list; createStrokeXYInfo and setStrokeInfo then act on that current stroke and do nothing
 * before the first one or after clear. saveToLocal writes strokes as one JSON object per line and
 * packets as hex text on a disk executor, then reports on the main thread; getStrokeListToRawData
 * turns stroke text back into objects.
 */
package com.lanritix.blepen.format;

import android.app.Application;
import android.os.Environment;

import androidx.annotation.RequiresPermission;

import com.clj.fastble.data.BleDevice;
import com.clj.fastble.utils.HexUtil;
import com.lanritix.blepen.AppExecutors;
import com.lanritix.blepen.bean.BleOriginData;
import com.lanritix.blepen.bean.StrokeInfo;
import com.lanritix.blepen.bean.StrokeXYInfo;
import com.lanritix.blepen.helper.BleManagerHelper;
import com.lanritix.blepen.interfaces.CallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * @desc 获取笔记数据
 * getStrokeInfos 获取解析笔记数据
 * saveToLocal 异步存储到本地json文件
 * getStrokeListToRawData 从存储的json文件拿到解析笔记数据
 */
public class StrokeManager {

    public static final String TAG = "StrokeManager";
    public Application context;
    public AppExecutors appExecutors = new AppExecutors();
    public static volatile StrokeManager INSTANCE;
    /**
     * The stroke being built; the same object is also in strokeInfos, so dots added later appear
     * in the list too.
     */
    public StrokeInfo strokeInfo;
    public List<StrokeInfo> strokeInfos;
    public List<BleOriginData> bleOriginDatas;
    public final String DIR_ROOT = "_blepen";
    public final String FILE_STROKE_NOISE = "strokeNoise.json";
    public final String FILE_STROKE_ORIGIN = "strokeOrigin.json";


    /**
     * Stores a fresh BleOriginData holding a copy of byteList, so later changes to the caller's
     * list are not seen here; only byteList is carried over.
     */
    public void addBleOriginData(BleOriginData bleOriginData) {
        if (bleOriginData == null) {
            return;
        }
        if (bleOriginDatas == null) {
            bleOriginDatas = new ArrayList<>();
        }
        BleOriginData bleOriginData1 = new BleOriginData();
        bleOriginData1.byteList = new ArrayList<>(bleOriginData.byteList);
        bleOriginDatas.add(bleOriginData1);
    }

    /**
     * Lists are emptied in place rather than replaced, so lists already handed out by the getters
     * are emptied too; with strokeInfo null, dot and sequence calls are ignored until the next
     * createStrokeInfo.
     */
    public void clear() {
        strokeInfo = null;
        if (strokeInfos != null) {
            strokeInfos.clear();
        }
        if (bleOriginDatas != null) {
            bleOriginDatas.clear();
        }
    }

    /**
     * Returns the path even when no directory was made, because it already exists, resolves
     * outside the base folder, or mkdirs failed; saveFileContent then fails on its own check or on
     * the write.
     */
    public String createFileDir() {
        String rootFilePath = getRootFilePath();
        File file = new File(rootFilePath);
        try {
            if (!file.exists() && isInsideBaseDir(file)) {
                file.mkdirs();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rootFilePath;
    }

    /**
     * A count of zero or less leaves StrokeInfo's own default; a positive long above
     * Integer.MAX_VALUE keeps only its low 32 bits in the cast, so 4294967301 becomes 5.
     */
    public void createStrokeInfo(long strokeId, long startTime, long numberHistoryStroke) {
        strokeInfo = new StrokeInfo(startTime, strokeId);
        if (numberHistoryStroke > 0) {
            int numberHistoryStrokeInt = (int) numberHistoryStroke;
            strokeInfo.setNumberHistoryStroke(numberHistoryStrokeInt);
        }
        if (strokeInfos == null) {
            strokeInfos = new ArrayList<>();
        }
        strokeInfos.add(strokeInfo);
    }

    public void createStrokeXYInfo(int x, int y, int deltaX, int deltaY) {
        if (strokeInfo == null) {
            return;
        }
        strokeInfo.getDotArray().add(new StrokeXYInfo(x, y, deltaX, deltaY));
    }

    public List<BleOriginData> getBleOriginDatas() {
        if (bleOriginDatas == null) {
            bleOriginDatas = new ArrayList<>();
        }
        return bleOriginDatas;
    }

    public static StrokeManager getInstance() {
        if (INSTANCE == null) {
            synchronized (StrokeManager.class) {
                if (INSTANCE == null) {
                    INSTANCE = new StrokeManager();
                }
            }
        }
        return INSTANCE;
    }

    /**
     * Builds the external storage root plus _blepen and a separator, then the connected device's
     * name and a separator when one is connected; the trailing separator lets saveFileContent
     * append a bare file name.
     */
    public String getRootFilePath() {
        String external = Environment.getExternalStorageDirectory().getAbsolutePath() +
                File.separator + DIR_ROOT + File.separator;
        BleDevice bleDeviceConnected = BleManagerHelper.getInstance().getBleDeviceConnected();
        if (bleDeviceConnected != null) {
            external = external + bleDeviceConnected.getName() + File.separator;
        }
        return external;
    }

    public List<StrokeInfo> getStrokeInfos() {
        if (strokeInfos == null) {
            strokeInfos = new ArrayList<>();
        }
        return strokeInfos;
    }


    /**
     * 转换本地存的笔记数据
     */
    public List<StrokeInfo> getStrokeListToRawData(String rawData) {
        List<StrokeInfo> strokeInfos = new ArrayList<>();
        try {
            String[] split = rawData.split("\n");
            for (int i = 0; i < split.length; i++) {
                try {
                    StrokeInfo strokeInfo = GsonFactory.getGson().fromJson(split[i], StrokeInfo.class);
                    strokeInfos.add(strokeInfo);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return strokeInfos;
    }

    /**
     * Inverse of getStrokeListToRawData: one JSON object per line, with newlines only between
     * items, and null or empty input gives an empty string. This relies on the default Gson
     * writing compact JSON with no line breaks.
     */
    public String strokeListToRawData(List<StrokeInfo> list) {
        StringBuilder rawDataSb = new StringBuilder();
        if (list == null || list.size() == 0) {
            return "";
        }
        for (int i = 0; i < list.size(); i++) {
            if (i != 0) {
                rawDataSb.append("\n");
            }
            rawDataSb.append(GsonFactory.getGson().toJson(list.get(i)));
        }
        return rawDataSb.toString();
    }

    public void init(Application context) {
        this.context = context;
    }


    /**
     * 保存到本地
     *
     * @return whether the file was written
     */
    public boolean saveFileContent(String rawData, String fileName) {
        // Writes rawData encoded as GBK, replacing earlier content because the stream is not
        // opened for appending, so readers must decode with the same charset. Returns false for a
        // path outside the base folder or any I/O error.
        String rootFilePath = createFileDir();
        String filePath = rootFilePath + fileName;
        File f = new File(filePath);
        try {
            if (!isInsideBaseDir(f)) {
                return false;
            }
            // 查看文件是否存在
            if (!f.exists()) {
                f.createNewFile();// 不存在则创建
            }
            FileOutputStream fileOutputStream = new FileOutputStream(f);
            try {
                fileOutputStream.write(rawData.getBytes("gbk"));
                fileOutputStream.flush();
            } finally {
                fileOutputStream.close();
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @RequiresPermission("android.permission.WRITE_EXTERNAL_STORAGE")
    public void saveToLocal(CallBack callBack) {
        if (strokeInfos == null || strokeInfos.size() == 0) {
            return;
        }
        appExecutors.diskIO().execute(new Runnable() {
            @Override
            public void run() {
                BleDevice bleDeviceConnected = BleManagerHelper.getInstance().getBleDeviceConnected();
                String filePrefixName = "";
                if (bleDeviceConnected != null) {
                    filePrefixName = bleDeviceConnected.getName() + "_";
                }
                boolean saved = saveFileContent(strokeListToRawData(strokeInfos), filePrefixName + FILE_STROKE_NOISE);
                if (bleOriginDatas != null && bleOriginDatas.size() > 0) {
                    // saveFileContent runs before the && so the packet file is still written when
                    // the stroke file failed.
                    saved = saveFileContent(bleOriginDataToString(bleOriginDatas), filePrefixName + FILE_STROKE_ORIGIN) && saved;
                }
                final boolean isSuccess = saved;
                if (callBack != null) {
                    appExecutors.mainThread().execute(new Runnable() {
                        @Override
                        public void run() {
                            callBack.callBack(isSuccess);
                        }
                    });
                }
            }
        });
    }

    /**
     * Both paths are made canonical, resolving .. and links, then the target must equal the base
     * or start with base plus a separator; the separator keeps a sibling such as _blepen2 from
     * matching.
     */
    private boolean isInsideBaseDir(File file) throws IOException {
        File base = new File(Environment.getExternalStorageDirectory().getAbsolutePath() +
                File.separator + DIR_ROOT).getCanonicalFile();
        File target = file.getCanonicalFile();
        return target.equals(base) || target.getPath().startsWith(base.getPath() + File.separator);
    }

    public void setStrokeInfo(int penStrokeSeq, int strokeSeq) {
        if (strokeInfo == null) {
            return;
        }
        strokeInfo.setPenStrokeSeq(penStrokeSeq);
        strokeInfo.setStrokeSequence(strokeSeq);
    }

    /**
     * Each packet becomes one line: its bytes are hex-formatted, then the regex takes
     * two-character groups and writes each as 0x, the group and a space, so 1aff becomes 0x1a 0xff
     * with a trailing space. A null list gives an empty string.
     */
    public String bleOriginDataToString(List<BleOriginData> bleOriginDatas) {
        if (bleOriginDatas == null) {
            return "";
        }
        StringBuilder rawDataSb = new StringBuilder();
        for (int i = 0; i < bleOriginDatas.size(); i++) {
            byte[] bytes = new byte[bleOriginDatas.get(i).byteList.size()];
            for (int j = 0; j < bleOriginDatas.get(i).byteList.size(); j++) {
                bytes[j] = bleOriginDatas.get(i).byteList.get(j);
            }
            String formatHexString = HexUtil.formatHexString(bytes, false);
            formatHexString = formatHexString.replaceAll("(.{2})", "0x$1 ");
            if (i != 0) {
                rawDataSb.append("\n");
            }
            rawDataSb.append(formatHexString);
        }
        return rawDataSb.toString();
    }
}
