/*
 * Formats epoch-second strings as compact GMT timestamps and gzip-compresses strings into byte
 * arrays.
 */
package com.welvelia.android.util;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.zip.GZIPOutputStream;

public final class TimeGzipUtil
{
    /**
     * Parses the seconds as a long and multiplies by 1000 for Date, so a non-numeric string throws
     * NumberFormatException.
     */
    public static String formatTimestamp(String sec)
    {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss'Z'");

        sdf.setTimeZone(TimeZone.getTimeZone("gmt"));
        return sdf.format(new Date(Long.parseLong(sec) * 1000));
    }

    public static byte[] gzip(String input) throws IOException
    {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        BufferedOutputStream bos = new BufferedOutputStream(new GZIPOutputStream(baos));

        // getBytes uses the platform default charset.
        bos.write(input.getBytes());
        // Closing first finishes the gzip trailer; reading the buffer earlier would return
        // incomplete data.
        bos.close();
        byte[] result = baos.toByteArray();
        baos.close();

        return result;
    }
}
