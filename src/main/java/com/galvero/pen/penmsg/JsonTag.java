/*
 * String constants used as message keys. Most values are the same as their constant's name.
 * BOOL_RESULT holds the lowercase "result" and STRING_PEN_FW_VERSION holds "STRING_FWVER", so code
 * that matches on values must use those literal strings.
 */
package com.galvero.pen.penmsg;

public class JsonTag {
    public static final String INT_ERR_CMD = "INT_ERR_CMD";
    public static final String STRING_ERR_PACKAGE = "STRING_ERR_PACKAGE";
    public static final String BOOL_RESULT = "result";
    public static final String STRING_PEN_FW_VERSION = "STRING_FWVER";          //笔固件版本

    public static final String INT_BATT_VAL = "INT_BATT_VAL";

    public static final String STRING_CALIBPARA = "STRING_CALIBPARA";           //校准值
    public static final String STRING_PEN_BLEVERSION = "STRING_PEN_BLEVERSION";    //蓝牙版本
    public static final String STRING_DEVICE_NAME = "STRING_DEVICE_NAME";
    public static final String STRING_DEVICE_RSSI = "STRING_DEVICE_RSSI";           //信号强度
    public static final String STRING_PEN_MAC_ADDRESS = "STRING_PEN_MAC_ADDRESS";  //笔端的MAC地址

    public static final String LONG_FLASH_USED = "LONG_FLASH_USED";
    public static final String INT_DOTS_MEMORY_OFFSET = "INT_DOTS_MEMORY_OFFSET";
}
