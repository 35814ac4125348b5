/*
 * Hashes a string with MD5 and joins the digest bytes as signed decimal numbers; when MD5 is
 * unavailable the input comes back unchanged.
 */
package com.lanlevio.tools.scanner.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

// MD5 加密算法工具类
public class MD5Util
{

    // MD5 加密，失败时原样返回
    public static String getMD5(String text)
    {
        try
        {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(text.getBytes());
            return getString(md.digest());
        }
        catch (NoSuchAlgorithmException e)
        {
        }

        return text;

    }

    // 按十进制有符号字节值拼接
    private static String getString(byte[] b)
    {
        StringBuffer sb = new StringBuffer();

        for (int i = 0; i < b.length; i++)
        {
            // Each byte is appended as a signed decimal, so 0xFF gives "-1" and the output length
            // varies.
            sb.append(b[i]);

        }
        return sb.toString();
    }

}
