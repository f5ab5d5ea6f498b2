/*
 * Converts a decoded point into another library's format, chosen by class. getInstance uses
 * double-checked locking on a volatile field, so threads calling it at the same time share one
 * instance. formatData compares the class by identity, so only WeldadexBean itself matches and not
 * its subclasses. Any other class throws IllegalArgumentException.
 */
package com.lanritix.blepen.format;

import com.lanritix.blepen.decode.PaperXYInfo;
import com.lanritix.blepen.format.bean.WeldadexBean;

/**
 * 把解码后的点转换成其他点阵笔库的数据格式
 */
public class DataFormatDao {

    public static volatile DataFormatDao INSTANCE;

    public static DataFormatDao getInstance() {
        if (INSTANCE == null) {
            synchronized (DataFormatDao.class) {
                if (INSTANCE == null) {
                    INSTANCE = new DataFormatDao();
                }
            }
        }
        return INSTANCE;
    }

    /**
     * @param paperXYInfo 解码后的点
     * @param cls         目标格式，目前支持 WeldadexBean
     * @return cls 类型的对象
     */
    public Object formatData(PaperXYInfo paperXYInfo, Class<?> cls) {
        if (cls == WeldadexBean.class) {
            return new WeldadexBean(paperXYInfo);
        }
        throw new IllegalArgumentException("不支持的数据格式：" + cls.getName());
    }
}
