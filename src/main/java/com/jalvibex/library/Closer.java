/*
 * Stream helpers that close several resources while ignoring their failures, copy one stream into
 * another and count the bytes, and read a whole stream into a string. copy and readString leave
 * the streams they are given open.
 */
package com.jalvibex.library;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;

public final class Closer {
    private Closer() {
    }

    public static void closeQuietly(Closeable... closeables) {
        for (Closeable closeable : closeables) {
            if (closeable != null) {
                try {
                    // An IOException from one close is swallowed so the rest still get closed;
                    // other exception types are not caught.
                    closeable.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    public static long copy(InputStream input, OutputStream output) throws IOException {
        byte[] buffer = new byte[8192];
        long total = 0;
        int read;
        // read returns -1 at end of stream, and only bytes actually read are written and counted:
        // a 10000-byte stream reads 8192 then 1808, for a total of 10000.
        while ((read = input.read(buffer)) != -1) {
            output.write(buffer, 0, read);
            total += read;
        }
        return total;
    }

    /**
     * Null when the stream can't be read.
     */
    public static String readString(InputStream input, Charset charset) {
        try {
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            copy(input, output);
            // The charset decides how the bytes become text; bytes that are invalid in it are
            // replaced rather than causing an error.
            return new String(output.toByteArray(), charset);
        } catch (IOException e) {
            return null;
        }
    }
}
