/*
 * Reassembles bytes arriving from a pen, per device address, into whole frames and hands each one
 * to PackageData for parsing and handler dispatch. It also holds small helpers: an MD5 hex digest,
 * little-endian byte merging, hex-string decoding, debug logging, a storage folder path, a file
 * writer and JSON storage of PaperInfo lists. covertBluData feeds bytes one at a time into a
 * buffer kept in the shared static mpBleData map. After each byte it calls convertPackageData,
 * which parses the buffer and removes it once it is complete. Both methods are synchronized on the
 * class, so notifications for different addresses pass through the map one at a time.
 */
package com.lanritix.blepen.cmd;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.lanritix.blepen.BleConfig;
import com.lanritix.blepen.BleSPUtil;
import com.lanritix.blepen.bean.BleOriginData;
import com.lanritix.blepen.decode.PaperInfo;
import com.lanritix.blepen.exception.PackageWrongException;
import com.lanritix.blepen.exception.ParseDataException;
import com.lanritix.blepen.format.GsonFactory;
import com.lanritix.blepen.format.StrokeManager;
import com.lanritix.blepen.interfaces.OnBlePenDataCallBack;
import com.lanritix.blepen.log.LogUtils;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileOutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BleHCUtil {
  public static final String TAG = "HcBleLog";

  /**
   * Partial frame buffer per device address: covertBluData creates an entry at a 0xA5 header byte,
   * and convertPackageData removes it once the frame completes or is rejected.
   */
  public static Map<String, BleOriginData> mpBleData = new HashMap<>();

  /**
   * Returns the digest as 32 lower-case hex characters, two per byte, or the input unchanged if
   * MD5 is unavailable; the string is encoded with the platform default charset.
   */
  public static String MD5(String s) {
    try {
      MessageDigest md = MessageDigest.getInstance("MD5");
      md.update(s.getBytes());
      StringBuffer buf2 = new StringBuffer();
      byte b[] = md.digest();
      int i;
      for (int offset = 0; offset < b.length; offset++) {
        i = b[offset];
        // Bytes are signed, so 0xF0 reads as -16 and adding 256 gives 240; values below 16 get a
        // leading 0, so 0x0A prints as 0a, not a.
        if (i < 0) i += 256;
        if (i < 16) {
          buf2.append("0");
        }
        buf2.append(Integer.toHexString(i));
      }
      return buf2.toString();
    } catch (NoSuchAlgorithmException e) {
      e.printStackTrace();
      return s;
    }
  }

  /**
   * 合并多个byte成一个int
   *
   * @param bytes      byte
   * @param beginIndex 起始
   * @param length     范围
   * @param m          运算值
   * @return int
   * @throws ParseDataException ParseDataException
   */
  public static int convertByteData(byte[] bytes, int beginIndex, int length, int m)
      throws ParseDataException {
    // Merges bytes[beginIndex..length] little-endian into m, where length is the last index,
    // inclusive, not a count. Example: bytes {0x34, 0x12}, beginIndex 0, length 1 and m 0 give
    // 0x34 | 0x12 << 8 = 0x1234.
    int index = -1;
    int t = m;
    try {
      // If either index is past the array end, no byte is merged and m comes back as given.
      if (bytes.length > beginIndex && bytes.length > length) {
        for (int i = beginIndex; i <= length; i++) {
          index++;
          if (index == 0) {
            t = t | (bytes[i] & 0xff);
          } else {
            t = t | ((bytes[i] & 0xff) << 8 * index);
          }
        }
      }
      return t;
    } catch (Exception e) {
      throw new ParseDataException("解析数据异常：" + e.getMessage());
    }
  }

  /**
   * 转换成包
   *
   * @param address   String
   * @param bleData   BleOriginData
   * @param callBack callBack
   */
  public static synchronized void convertPackageData(String address, BleOriginData bleData,
      OnBlePenDataCallBack callBack) {
    // The buffer counts as complete only when its size equals the frame's length byte plus 5, so
    // until then each call returns without effect.
    if (PackageData.isCompletePage(bleData.byteList)) {
      //说明已经是一包数据了。
      try {
        // Copies the List<Byte> into a byte array for PackageData, which parses the frame and
        // picks a CmdHandler from its command byte, or throws PackageWrongException.
        byte[] bytes = new byte[bleData.byteList.size()];
        for (int i = 0; i < bleData.byteList.size(); i++) {
          bytes[i] = bleData.byteList.get(i);
        }

        // 解析数据包
        PackageData packageData = new PackageData(address, bytes, callBack);

        //开启了原始数据保存时记录这一包数据
        if (BleConfig.saveBleOriginData) {
          StrokeManager.getInstance().addBleOriginData(bleData);
        }

        // The buffer is cleared and dropped from the map before the handler runs, so the next byte
        // from this address has to open a new frame with 0xA5.
        bleData.byteList.clear();
        bleData = null;
        mpBleData.remove(address);

        // Command bytes with no handler, such as SEND, leave this null, and the frame is simply
        // discarded.
        if (packageData.getCmdHandler() != null) {
          packageData.getCmdHandler().execute();
        }
      } catch (PackageWrongException e) {
        e.printStackTrace();
        if (BleConfig.isLogDebug) {
          LogUtils.getInstance().addLogError(e.getMessage());
        }
        // A rejected frame is dropped the same way, and the error goes to the caller's
        // onExceptionEvent.
        if (bleData.byteList != null) {
          bleData.byteList.clear();
          mpBleData.remove(address);
          callBack.onExceptionEvent(e);
        }
      }
    }
  }

  /**
   * 把新收到的数据组装成完整一包数据
   *
   * @param address   String
   * @param value     byte[]
   * @param callBack callBack
   */
  public static synchronized void covertBluData(String address, byte[] value,
      OnBlePenDataCallBack callBack) {
    //按设备地址缓存的当前数据
    BleOriginData bleData = mpBleData.get(address);

    // While no buffer exists for the address, every byte other than 0xA5 is skipped. Example: A5
    // 00 01 00 56 opens a buffer at A5; after the fifth byte the length byte 0 gives 0 + 5 = 5, so
    // the frame is parsed and the buffer removed.
    for (int i = 0; i < value.length; i++) {
      //检测包头： 每包数据必须 包含包头，即：[0]=0xA5
      if (bleData == null // 缓存的当前数据为空 ，证明是首次进入
          && value[i] == (byte) 0xA5) { // 且当前位的数据是 包头(可能是每包数据的包头)
        //是第一次的包头
        bleData = new BleOriginData();
        bleData.byteList = new ArrayList<>();
        //把当前缓存的设备数据放到共享变量里面
        mpBleData.put(address, bleData);
      }

      //经过上面的赋值 如果bleData不为空，说明是收到的数据包头，需要缓存这一包完整的数据
      if (bleData != null) {
        //把这一包中的每次的数据拷贝出来
        bleData.byteList.add(value[i]);
        //把这包数据先去解析一下，看是不是一包完整的数据，如果是完整的，会按照包的不同转换成不同的cmd，回调到app
        convertPackageData(address, bleData, callBack);
        // A completed or rejected frame leaves the map, so the bytes after it wait for a new header.
        bleData = mpBleData.get(address);
      }
    }
  }

  /**
   * 获取对应key保存的纸张配置
   *
   * @param context Context
   * @param userId  String
   * @return List
   */
  public static List<PaperInfo> getPaperResource(Context context, String userId) {
    // Reads the JSON that savePaperResource stores under the same key; a null or empty stored
    // string gives an empty list.
    return parsePaperData(BleSPUtil.getString(context, userId));
  }

  public static String getRootFilePath(String fileName) {
    // Builds <external storage>/_blepen/<fileName>/ with a trailing separator and creates the
    // folders if needed; the path is returned whether or not creation succeeded.
    String rootPath = Environment.getExternalStorageDirectory() + "/_blepen" + "/" + fileName
        + File.separator;
    //如果文件夹不存在 创建文件夹
    File file = new File(rootPath);
    try {
      if (!file.exists()) {
        file.mkdirs();
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return rootPath;
  }

  public static void log(String msg) {
    log(TAG, msg);
  }

  public static void log(String tag, String msg) {
    // All three log helpers print only when BleConfig.isDebug is set.
    if (BleConfig.isDebug) {
      Log.i(tag, msg);
    }
  }

  public static void loge(String msg) {
    if (BleConfig.isDebug) {
      Log.e(TAG, msg);
    }
  }

  public static void logw(String msg) {
    if (BleConfig.isDebug) {
      Log.w(TAG, msg);
    }
  }

  public static byte[] parseHexStr2Byte(String hexStr) {
    // Reads two hex digits per byte, high digit first: "A5" gives 10 * 16 + 5 = 165, stored as
    // (byte) 0xA5. An empty string returns null, and with an odd length the last digit is ignored
    // because length / 2 rounds down.
    if (hexStr.length() < 1) return null;
    byte[] result = new byte[hexStr.length() / 2];
    for (int i = 0; i < hexStr.length() / 2; i++) {
      int high = Integer.parseInt(hexStr.substring(i * 2, i * 2 + 1), 16);
      int low = Integer.parseInt(hexStr.substring(i * 2 + 1, i * 2 + 2), 16);
      result[i] = (byte) (high * 16 + low);
    }
    return result;
  }

  /**
   * 解析Json
   */
  public static List<PaperInfo> parsePaperData(String paperData) {
    ArrayList<PaperInfo> result = new ArrayList<>();
    // Null or empty input returns an empty list without calling Gson.
    if (TextUtils.isEmpty(paperData)) {
      return result;
    }

    try {
      return (List<PaperInfo>) GsonFactory.getGson().fromJson(paperData,
          new TypeToken<List<PaperInfo>>() {
          }.getType());
    } catch (Exception e) {
      // Parse failures are rethrown unchanged to the caller.
      throw e;
    }
  }

  public static void saveFileContent(String filePath, String content) {
    File file = new File(filePath);
    try {
      // 如果文件不存在则新建一个
      if (!file.exists()) {
        file.createNewFile();
      }
      // The stream truncates any existing content, so the file ends up holding only content,
      // encoded as GBK; any error is printed and swallowed.
      FileOutputStream out = new FileOutputStream(file);
      try {
        out.write(content.getBytes("gbk"));
        out.flush();
      } finally {
        out.close();
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * 保存配置
   *
   * @param context    Context
   * @param userInfoId String
   * @param papers     List
   */
  public static void savePaperResource(Context context, List<PaperInfo> papers, String userInfoId) {
    // An empty list is not stored, so an earlier saved list stays in place; otherwise the JSON
    // goes under userInfoId, the key getPaperResource reads.
    if (papers == null || papers.size() == 0) {
      //纸张为空不存
      return;
    }

    String paperJson = GsonFactory.getGson().toJson(papers);
    //如果json是null 就不存了
    if (TextUtils.isEmpty(paperJson)) {
      return;
    }
    BleSPUtil.putString(context, userInfoId, paperJson);
  }
}
