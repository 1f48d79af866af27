/*
 * Static helpers used across the app. They cover string and byte encoding, big-endian int packing,
 * number parsing, MD5 hex hashing, recursive deletion, Java serialization, raw resource reading,
 * and length-prefixed packet lists. Another helper opens HTTP connections that go through a mobile
 * APN proxy when one is set. Most helpers catch their own exceptions and return a fallback value
 * such as 0, null or an empty string instead of throwing.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.text.TextUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import fentario.h5.CoreApp;

public class CoreUtil {

    /**
     * Time in milliseconds when this class was first initialised.
     */
    private static long startTime;

    static {
        startTime = System.currentTimeMillis();
    }

    public static byte[] utf8Bytes(String s) {
        return getBytes(s, "UTF-8");

    }

    /**
     * Returns an empty string for null. Otherwise it decodes the range as UTF-8, falls back to the
     * platform charset over the whole array if that throws, then turns CRLF into LF, so "a\r\nb"
     * becomes "a\nb".
     */
    public static String decodeUtf8(byte[] buf, int offset, int length) {
        String msg = "";
        if (buf == null) {
            return msg;
        } else {
            try {
                msg = new String(buf, offset, length, "UTF-8");
            } catch (Exception e) {
                msg = new String(buf);
            }

            msg = msg.replace("\r\n", "\n");
            return msg;
        }
    }

    /**
     * Uses the platform default charset when the named one is unsupported; s must not be null.
     */
    public static byte[] getBytes(String s, String encoding) {
        byte b[];
        try {
            b = s.getBytes(encoding);
        } catch (UnsupportedEncodingException e) {
            b = s.getBytes();
        }
        return b;
    }


    public static String decodeBytes(byte buf[]) {
        if (buf == null) {
            return "";
        } else {
            return decodeUtf8(buf, 0, buf.length);
        }
    }

    /**
     * On a mobile network whose APN has a proxy host, it goes through that host as an HTTP proxy.
     * Other network types, or an APN without a proxy host, connect directly. The connection is
     * only created here, not connected.
     */
    public static HttpURLConnection openConnection(URL url)
            throws IOException {
        if (NetworkUtils.getNetworkType(CoreApp.getInstance()) ==  NetworkUtils.NetworkType.MOBILE) {
            NetworkUtils.ApnInfo apn = NetworkUtils.getApnInfo(CoreApp.getInstance()) ;

            if (!TextUtils.isEmpty(apn.proxyHost)) {
                return (HttpURLConnection) url.openConnection(new Proxy(
                        Proxy.Type.HTTP,
                        new InetSocketAddress(apn.proxyHost,	 apn.proxyPort)));
            } else {
                return (HttpURLConnection) url.openConnection();
            }
        } else {
            return (HttpURLConnection) url.openConnection();
        }
    }

    /**
     * Reads the first four bytes as a big-endian int: {0x00, 0x00, 0x01, 0x02} gives 258. Null or
     * shorter arrays give 0, and any bytes after the fourth are ignored.
     */
    public static int bytesToInt(byte byteNum[]) {
        int ret = 0;
        if (byteNum != null && byteNum.length >= 4) {
            ret = (byteNum[0] & 0xff) << 24;
            ret |= (byteNum[1] & 0xff) << 16;
            ret |= (byteNum[2] & 0xff) << 8;
            ret |= byteNum[3] & 0xff;
        }

        return ret;
    }

    /**
     * The inverse of bytesToInt: 258 becomes {0, 0, 1, 2}.
     */
    public static byte[] intToBytes(int byteNum) {
        byte bn[] = new byte[4];
        bn[0] = (byte) ((byteNum >> 24) & 0xFF);
        bn[1] = (byte) ((byteNum >> 16) & 0xFF);
        bn[2] = (byte) ((byteNum >> 8) & 0xFF);
        bn[3] = (byte) (byteNum & 0xFF);
        return bn;
    }

    /**
     * Deletes children depth first so each directory is empty when its own delete runs. If
     * listFiles returns null, the children are skipped.
     */
    public static final void deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory()) {
            File[] files = fileOrDirectory.listFiles();
            if (files != null) {
                int i = 0;
                while (i < files.length) {
                    deleteRecursive(files[i]);
                    i++;
                }
            }
        }
        fileOrDirectory.delete();
    }

    public static final boolean isEmptyList(List<?> list) {
        return list == null || list.size() == 0;
    }

    public static final boolean isNullOrEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /**
     * Unparsable text yields 0.
     */
    public static final long parseLongSafe(String s) {
        long value = 0;
        try {
            value = Long.valueOf(s);
        } catch (NumberFormatException nfe) {
            value = 0;
        }
        return value;
    }

    public static final double parseDoubleSafe(String s) {
        double value = 0;
        try {
            value = Double.valueOf(s);
        } catch (NumberFormatException nfe) {
            value = 0;
        }
        return value;
    }

    /**
     * Accepts decimal or hex with a 0x or 0X prefix: "0x1F" gives 31 and "12" gives 12. Null or
     * unparsable input gives 0.
     */
    public static int parseIntSafe(String s) {
        int value = 0;
        try {
            if (s != null) {
                if (s.startsWith("0x") || s.startsWith("0X")) {
                    value = Integer.parseInt(s.substring(2), 16);
                } else {
                    value = Integer.parseInt(s);
                }
            }
        } catch (Exception nfe) {
            value = 0;
        }
        return value;
    }

    /**
     * Returns null only when MD5 is unavailable.
     */
    public static  byte[] md5(byte[] source) {
        MessageDigest md5 = null;
        try {
            md5 = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        }

        return md5.digest(source);
    }

    /**
     * Lowercase digits, so every hex string produced here is lowercase.
     */
    private static final char[] HEX_DIGITS = {'0', '1', '2', '3', '4', '5',
            '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

    /**
     * Each byte becomes two characters, high nibble first, so 0xAB gives "ab". Null gives an empty
     * string.
     */
    public static String toHex(byte source[]) {
        if (source == null) {
            return "";
        }
        StringBuffer sb = new StringBuffer("");

        for (int i = 0; i < source.length; i++) {
            int t = (source[i] & 0xf0) >> 4;
            sb.append(HEX_DIGITS[t]);
            t = source[i] & 0xf;
            sb.append(HEX_DIGITS[t]);
        }

        return sb.toString();
    }

    /**
     * Hashes the text's bytes in the platform default charset and returns 32 hex characters, or
     * null if MD5 is unavailable.
     */
    public static String md5Hex(String text) {
        byte[] source = md5(text.getBytes());
        if (source != null) {
            return toHex(source);
        }
        return null;
    }

    /**
     * Returns an empty string when the package cannot be found.
     */
    public static final String getVersionName(Context context) {
        String version = "";
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = pi.versionName;

        } catch (PackageManager.NameNotFoundException e) {
        }
        return version;
    }

    /**
     * Reads a count, then that many entries, each a type byte followed by a block. Entries whose
     * block is null are skipped, and with a null listener the entries are read but not delivered.
     */
    public static void readEntries(ByteArrayReader reader, PacketListener listener) throws BlobParseException {
        int length = reader.read();
        for (int i = 0; i < length; i++) {
            int type = reader.readByte();
            byte[] json = reader.readBlock();
            if (json != null && listener != null) {
                listener.onPacket((byte) type, json);
            }
        }
    }

    /**
     * Writes the queue size, then for each packet its type, its payload length through writeShort,
     * and the payload bytes.
     */
    public static void writeEntries(ByteArrayWriter writer, ArrayList<Packet> queue) throws IOException {
        writer.write(queue.size());
        for (int i = 0; i < queue.size(); i++) {
            Packet packet = queue.get(i);
            byte[] payload = packet.getPayload();
            writer.write(packet.getType());
            writer.writeShort(payload.length);
            writer.write(payload);
        }
    }

    /**
     * Returns the serialized bytes, or null if writing fails.
     */
    public static byte[] serialize(Serializable obj)
    {
        byte[] ret = null;
        ByteArrayOutputStream bos = null;
        ObjectOutputStream oos = null;
        try	{
            bos = new ByteArrayOutputStream();
            oos = new ObjectOutputStream(bos);
            oos.writeObject(obj);
            ret = bos.toByteArray();
            bos.close();
            oos.close();
        }
        catch(IOException e)
        {
            Logger2.logInfo("CoreUtil", "toBytes");
        }
        return ret;
    }

    /**
     * Returns null on any failure, such as malformed data or a class that cannot be resolved.
     */
    public static Serializable deserialize(byte[] buf)
    {
        Serializable ret = null;
        try	{
            ByteArrayInputStream bais = new ByteArrayInputStream(buf);
            ObjectInputStream ois = new ObjectInputStream(bais);
            ret = (Serializable)ois.readObject();
        }
        catch(Exception e)
        {
            Logger2.logInfo("CoreUtil", "toSerializableObject");
        }
        return ret;
    }

    /**
     * Reads the whole raw resource in 20 KB chunks. If reading fails partway, the bytes read so
     * far are still returned; the result is null only when the resource could not be opened.
     */
    public static byte[] readRawResource (Resources resources, int resid) {
        InputStream in = null;
        byte[] bytes = null;
        ByteArrayOutputStream arr = null;
        try {
            in = resources.openRawResource(resid);
            byte[] buffer = new byte[10*1024 * 2];
            arr = new ByteArrayOutputStream();
            int read = in.read(buffer, 0, buffer.length);
            while (read > 0) {
                arr.write(buffer, 0, read);
                read = in.read(buffer, 0, buffer.length);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if(in != null) {
                try {
                    in.close();
                } catch (IOException e) {}
            }
            if (arr != null) {
                bytes = arr.toByteArray();
                try {
                    arr.close();
                } catch (IOException e) {}
            }
        }
        return bytes;
    }
}
