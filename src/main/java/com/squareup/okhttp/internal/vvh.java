/*
 * Static helpers for range checks, closing streams and sockets without checked exceptions,
 * read-only copies of lists and maps, matching elements between arrays, digests and
 * printable-ASCII text. The three constants are shared empty arrays and the UTF-8 charset, and the
 * class keeps no other state. vvh wraps vvt, which drains an okio Source under a bounded deadline
 * and then restores the source's own deadline. vve relies on vvp to decide which AssertionError
 * from closing a socket to swallow. vvo builds its typed array from the list vvn returns.
 */
package com.squareup.okhttp.internal;

import com.squareup.okhttp.HttpUrl;

import java.io.Closeable;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Array;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import okio.Source;

public final class vvh {
    /**
     * Shared zero-length byte array; with no elements it cannot be changed, so one instance serves
     * every caller.
     */
    public static final byte[] vva = new byte[0];
    /**
     * Shared zero-length String array, used the same way as vva.
     */
    public static final String[] vvb = new String[0];
    /**
     * UTF-8 charset, looked up once when the class loads.
     */
    public static final Charset vvc = Charset.forName("UTF-8");

    /**
     * Private, so the class is used only through its static members.
     */
    private vvh() {
    }

    // Throws when offset and count do not describe a range inside an array of the given size.
    public static void vva(long size, long offset, long count) {
        // OR-ing offset and count sets the sign bit if either is negative, so one test covers
        // both. Comparing size - offset with count, instead of offset + count with size, cannot
        // overflow. Example: size 10, offset 4, count 7 gives 6 < 7 and throws; count 6 passes.
        if ((offset | count) < 0 || offset > size || size - offset < count) {
            throw new ArrayIndexOutOfBoundsException();
        }
    }

    // Closes both, then rethrows the first failure, if any.
    public static void vvb(Closeable closeable, Closeable closeable2) throws IOException {
        // The second close runs even when the first fails, and a later failure never replaces an
        // earlier one.
        Throwable thrown;
        try {
            closeable.close();
            thrown = null;
        } catch (Throwable e) {
            thrown = e;
        }
        try {
            closeable2.close();
        } catch (Throwable e) {
            if (thrown == null) {
                thrown = e;
            }
        }
        if (thrown != null) {
            if (thrown instanceof IOException) {
                throw ((IOException) thrown);
            }
            if (thrown instanceof RuntimeException) {
                throw ((RuntimeException) thrown);
            } else if (thrown instanceof Error) {
                throw ((Error) thrown);
            } else {
                // Only a checked Throwable other than IOException gets here, and the signature
                // allows no such exception, so it is wrapped.
                throw new AssertionError(thrown);
            }
        }
    }

    public static void vvc(Closeable closeable) {
        // Null is accepted and ignored, so this can be called on a resource that was never opened.
        if (closeable != null) {
            try {
                closeable.close();
            } catch (RuntimeException e) {
                // Runtime exceptions still propagate; only checked exceptions from close are
                // dropped.
                throw e;
            } catch (Exception ignored) {
            }
        }
    }

    public static void vvd(ServerSocket serverSocket) {
        // Same rule as vvc, for server sockets.
        if (serverSocket != null) {
            try {
                serverSocket.close();
            } catch (RuntimeException e) {
                throw e;
            } catch (Exception ignored) {
            }
        }
    }

    public static void vve(Socket socket) {
        if (socket != null) {
            try {
                socket.close();
            } catch (AssertionError e) {
                // An AssertionError is rethrown unless vvp recognizes it as the getsockname
                // failure, which is then dropped like a checked exception.
                if (!vvp(e)) {
                    throw e;
                }
            } catch (RuntimeException e) {
                throw e;
            } catch (Exception ignored) {
            }
        }
    }

    public static String[] vvf(String[] array, String value) {
        // Always allocates a new array one slot longer and leaves the input unchanged. Example:
        // {"a","b"} with "c" gives {"a","b","c"}.
        String[] result = new String[(array.length + 1)];
        System.arraycopy(array, 0, result, 0, array.length);
        result[result.length - 1] = value;
        return result;
    }

    public static boolean vvg(String[] array, String value) {
        // Linear search with equals; a null value matches a null element.
        return Arrays.asList(array).contains(value);
    }

    // Like vvt, but an I/O failure counts as not discarded.
    public static boolean vvh(Source source, int timeout, TimeUnit timeUnit) {
        try {
            return vvt(source, timeout, timeUnit);
        } catch (IOException ignored) {
            return false;
        }
    }

    public static boolean vvi(Object first, Object second) {
        // Two nulls are equal, and null never equals a non-null object.
        return first == second || (first != null && first.equals(second));
    }

    public static String vvj(HttpUrl url) {
        // The port is appended only when it differs from the scheme's default. Example: https on
        // port 443 gives just the host; on port 8443 it gives the host plus ":8443".
        return url.port() != HttpUrl.defaultPort(url.scheme()) ? url.host() + ":" + url.port() : url.host();
    }

    public static <T> List<T> vvk(List<T> list) {
        // The list is copied first, so later changes to the caller's list do not show through the
        // returned read-only view.
        return Collections.unmodifiableList(new ArrayList(list));
    }

    public static <T> List<T> vvl(T... elements) {
        // The varargs array is cloned because Arrays.asList writes through to its array. Without
        // the clone, a caller still holding that array could change the result.
        return Collections.unmodifiableList(Arrays.asList((T[]) elements.clone()));
    }

    public static <K, V> Map<K, V> vvm(Map<K, V> map) {
        // LinkedHashMap keeps the source map's iteration order in the read-only copy.
        return Collections.unmodifiableMap(new LinkedHashMap(map));
    }

    // Elements of the first array that also occur in the second, in the first array's order.
    private static <T> List<T> vvn(T[] first, T[] second) {
        ArrayList arrayList = new ArrayList();
        for (T element : first) {
            for (T other : second) {
                if (element.equals(other)) {
                    // Adds the matching element from second, and the break keeps one entry for
                    // each element of first, so duplicates in first repeat. Example: first {a, b,
                    // a} and second {a} give [a, a].
                    arrayList.add(other);
                    break;
                }
            }
        }
        return arrayList;
    }

    public static <T> T[] vvo(Class<T> cls, T[] first, T[] second) {
        List<T> result = vvn(first, second);
        // Array.newInstance creates an array whose runtime component type is cls, so the cast to
        // T[] holds and toArray fills it exactly.
        return result.toArray((T[]) Array.newInstance(cls, result.size()));
    }

    // Detects the AssertionError raised when getsockname fails while closing a socket.
    public static boolean vvp(AssertionError assertionError) {
        // The error needs both a cause and a message, and the message is matched as a substring.
        return assertionError.getCause() != null && assertionError.getMessage() != null && assertionError.getMessage().contains("getsockname failed");
    }

    // MD5 digest of the UTF-8 bytes of the string, encoded as a string.
    public static String vvq(String value) {
        try {
            // Digest bytes are written as lowercase hex, so the MD5 result is always 32
            // characters.
            return okio.ByteString.of(MessageDigest.getInstance("MD5").digest(value.getBytes("UTF-8"))).hex();
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            // Every Java platform must provide MD5 and UTF-8, so a failure here is treated as
            // impossible.
            throw new AssertionError(e);
        }
    }

    public static okio.ByteString vvr(okio.ByteString byteString) {
        try {
            // Returns the raw 20-byte SHA-1 digest, not encoded.
            return okio.ByteString.of(MessageDigest.getInstance("SHA-1").digest(byteString.toByteArray()));
        } catch (NoSuchAlgorithmException e) {
            throw new AssertionError(e);
        }
    }

    // SHA-1 digest of the UTF-8 bytes of the string, encoded as a string.
    public static String vvs(String value) {
        try {
            // Unlike vvq, the digest is base64-encoded.
            return okio.ByteString.of(MessageDigest.getInstance("SHA-1").digest(value.getBytes("UTF-8"))).base64();
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            throw new AssertionError(e);
        }
    }

    // Reads and drops everything from the source until it is exhausted or the timeout elapses,
    // returning false on timeout. The source's previous deadline is restored afterwards.
    public static boolean vvt(Source source, int timeout, TimeUnit timeUnit) throws IOException {
        long nanoTime = System.nanoTime();
        // Long.MAX_VALUE stands for "the source had no deadline"; otherwise remaining is how long
        // the existing deadline still has.
        long remaining = Long.MAX_VALUE;
        if (source.timeout().hasDeadline()) {
            remaining = source.timeout().deadlineNanoTime() - nanoTime;
        }
        // The drain gets the shorter of the existing deadline and the requested timeout. Example:
        // a deadline 5 s away and a 100 ms timeout give a deadline 100 ms from now.
        source.timeout().deadlineNanoTime(Math.min(remaining, timeUnit.toNanos((long) timeout)) + nanoTime);
        try {
            okio.Buffer buffer = new okio.Buffer();
            while (source.read(buffer, 2048) != -1) {
                // Clearing after each read of up to 2048 bytes keeps memory flat however long the
                // source is.
                buffer.clear();
            }
            return true;
        } catch (InterruptedIOException ignored) {
            return false;
        } finally {
            // Runs on every exit, so the source never keeps the shortened deadline. It restores
            // the original absolute deadline (nanoTime + remaining), or clears it if there was
            // none.
            if (remaining == Long.MAX_VALUE) {
                source.timeout().clearDeadline();
            } else {
                source.timeout().deadlineNanoTime(nanoTime + remaining);
            }
        }
    }

    public static ThreadFactory vvu(final String name, final boolean daemon) {
        return new ThreadFactory() {
            @Override
            public Thread newThread(Runnable runnable) {
                // Every thread from this factory gets the same name and daemon setting.
                Thread thread = new Thread(runnable, name);
                thread.setDaemon(daemon);
                return thread;
            }
        };
    }

    // Replaces every code point outside printable ASCII (32..126) with '?'.
    public static String vvv(String str) {
        int length = str.length();
        int i = 0;
        while (i < length) {
            int codePointAt = str.codePointAt(i);
            if (codePointAt > 31 && codePointAt < 127) {
                // Fast path: while every code point is printable, nothing is allocated, and the
                // original string is returned.
                i += Character.charCount(codePointAt);
            } else {
                okio.Buffer buffer = new okio.Buffer();
                // At the first non-printable code point, the clean prefix is copied and the rest
                // is rewritten.
                buffer.writeUtf8(str, 0, i);
                while (i < length) {
                    int codePoint = str.codePointAt(i);
                    // 63 is '?'. A supplementary code point spans two chars but becomes one '?'.
                    // Example: "a\tb" becomes "a?b".
                    buffer.writeUtf8CodePoint((codePoint <= 31 || codePoint >= 127) ? 63 : codePoint);
                    i += Character.charCount(codePoint);
                }
                return buffer.readUtf8();
            }
        }
        return str;
    }
}
