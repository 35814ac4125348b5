/*
 * Reads data from an InputStream, either one CRLF-ended line at a time (readLine) or the whole
 * stream decoded as UTF-8 (inputStreamToString).
 */
package com.lanlevio.tools.transfer.micro_server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 读取输入流中的数据
 */
public class IOStreamUtils {

    /**
     * 读取InputStream中的一行数据（包含行尾的\r\n），如果是空行则返回null. At the end of the
     * stream it returns what was read of the line, or null when nothing was.
     */
    public static String readLine(InputStream inputStream) throws IOException {
        // Each byte becomes one char, so text is taken as single-byte characters. The loop stops
        // when the byte just read is \n and the one before it was \r. For example, "GET /\r\n"
        // comes back with its \r\n, and a line of only "\r\n" comes back as null.
        StringBuilder sb = new StringBuilder();
        int in = 0;
        int preIn = 0;
        while (in != -1 && (preIn != '\r' || in != '\n')) {
            int read = inputStream.read();
            if (read == -1) {
                return sb.length() == 0 ? null : sb.toString();
            }
            sb.append((char) read);
            preIn = in;
            in = read;
        }
        String result = sb.toString();
        if (result == null || result.equals("\r\n")) {
            result = null;
        }
        return result;
    }

    public static String inputStreamToString(InputStream inputStream) {
        if (inputStream == null) {
            return null;
        }
        // The whole content is decoded at once, so a multibyte character split over two 2 KB reads
        // still decodes. The caller's stream is left open.
        ByteArrayOutputStream result = new ByteArrayOutputStream();
        byte[] buffer = new byte[2 * 1024];
        int length;
        try {
            while ((length = inputStream.read(buffer)) != -1) {
                result.write(buffer, 0, length);
            }
            return result.toString("UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }
}
