/*
 * Stand-in for Google Play services' stream utility (com.google.android.gms.common.util.IOUtils),
 * which is not served as a jar. readInputStreamFully(InputStream) reads all of a stream's bytes and
 * closes it.
 */
package com.google.android.gms.common.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class IOUtils {

    public static byte[] readInputStreamFully(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int count;
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
        in.close();
        return out.toByteArray();
    }
}
