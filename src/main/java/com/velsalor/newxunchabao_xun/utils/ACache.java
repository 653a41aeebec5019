/*
 * Stores each value in its own file under a fixed folder of the app's cache directory, with the
 * MD5 hex of the key as the file name. Strings and JSON objects are written as UTF-8 text and read
 * back through getAsString and getAsJSONObject. Other Serializable values go through Java
 * serialization and come back through getAsObject, so a value must be read with the getter that
 * matches how it was put. I/O errors are printed, not thrown, and a failed read returns null.
 */
package com.velsalor.newxunchabao_xun.utils;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * A small key/value cache on disk: one file per key under the app's cache dir.
 */
public class ACache {
    private static ACache instance;
    private final File cacheDir;

    private ACache(File cacheDir) {
        this.cacheDir = cacheDir;
        cacheDir.mkdirs();
    }

    public static synchronized ACache get(Context context) {
        File dir = new File(context.getCacheDir(), "ACache");
        // The instance is rebuilt only when the context's cache directory differs from the one
        // held; otherwise the single instance is shared.
        if (instance == null || !instance.cacheDir.equals(dir)) {
            instance = new ACache(dir);
        }
        return instance;
    }

    public void put(String key, String value) {
        // A String value picks this overload over the Serializable one, because String is the more
        // specific type.
        write(key, value.getBytes(StandardCharsets.UTF_8));
    }

    public void put(String key, JSONObject value) {
        put(key, value.toString());
    }

    public void put(String key, Serializable value) {
        // Writing any kind of value under a key replaces whatever that key's file held before.
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file(key)))) {
            out.writeObject(value);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public String getAsString(String key) {
        byte[] data = read(key);
        return data == null ? null : new String(data, StandardCharsets.UTF_8);
    }

    public JSONObject getAsJSONObject(String key) {
        String str = getAsString(key);
        if (str == null) {
            return null;
        }
        try {
            return new JSONObject(str);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    public Object getAsObject(String key) {
        File file = file(key);
        if (!file.exists()) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            // A file that was written as text fails to deserialize here and yields null.
            return in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    //清空缓存
    public void clear() {
        File[] files = cacheDir.listFiles();
        if (files != null) {
            for (File f : files) {
                // Only files directly in the folder are removed; the folder itself stays for later
                // writes.
                f.delete();
            }
        }
    }

    private void write(String key, byte[] data) {
        try (FileOutputStream out = new FileOutputStream(file(key))) {
            out.write(data);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private byte[] read(String key) {
        File file = file(key);
        if (!file.exists()) {
            return null;
        }
        // The buffer is sized from the file length and filled until full or end of stream, because
        // one read may return fewer bytes.
        byte[] data = new byte[(int) file.length()];
        try (FileInputStream in = new FileInputStream(file)) {
            int off = 0;
            while (off < data.length) {
                int n = in.read(data, off, data.length - off);
                if (n < 0) {
                    break;
                }
                off += n;
            }
            return data;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    //文件名取 key 的 MD5
    private File file(String key) {
        try {
            // Hashing turns any key into a valid file name of 32 hex digits: 16 digest bytes at
            // two lowercase digits each.
            byte[] digest = MessageDigest.getInstance("MD5").digest(key.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b));
            }
            return new File(cacheDir, sb.toString());
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
