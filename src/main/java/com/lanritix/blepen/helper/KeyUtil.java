/*
 * A lazily created singleton that decrypts Base64 text, using AES in CBC mode with PKCS5 padding,
 * into raw bytes. init must run before decrypt, because decrypt reuses the key and IV specs it
 * stores. Each decrypt call builds its own Cipher, so concurrent calls share only those specs.
 */
package com.lanritix.blepen.helper;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 解密点阵资源的授权 key（Base64 编码的 AES/CBC/PKCS5Padding 密文），
 * 使用 init 传入的密钥和向量。解不开的 key 由调用方按过期处理。
 */
public class KeyUtil {

    public static volatile KeyUtil INSTANCE;

    public SecretKeySpec keySpec;
    public IvParameterSpec ivSpec;

    public static KeyUtil getInstance() {
        if (INSTANCE == null) {
            synchronized (KeyUtil.class) {
                if (INSTANCE == null) {
                    INSTANCE = new KeyUtil();
                }
            }
        }
        return INSTANCE;
    }

    /**
     * @param key 密钥
     * @param iv  初始向量
     */
    public void init(String key, String iv) {
        // AES needs a key of 16, 24 or 32 bytes and CBC needs a 16-byte IV. Both are counted after
        // UTF-8 encoding, so 16 ASCII characters give 16 bytes.
        keySpec = new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES");
        ivSpec = new IvParameterSpec(iv.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * 密钥或向量长度不对、密文不对时抛出异常
     */
    public byte[] decrypt(String content) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);
        return cipher.doFinal(Base64.decode(content, Base64.DEFAULT));
    }
}
