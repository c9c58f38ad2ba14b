/*
 * Stores values on disk under one folder: put turns a string into UTF-8 bytes or serializes any
 * other value, write saves the bytes in a file named from the key's hash code, and getAsString or
 * getAsObject read them back through read. The synchronized write and read share the instance's
 * lock, so on one cache object they never overlap. Entries put as strings are meant for
 * getAsString and serialized ones for getAsObject; putting null deletes the entry.
 */
package net.torromex.smartclass.teacher.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Disk cache of the app's stored values: one file per key in its folder, a string as UTF-8 text
 * and any other value as its serialized bytes. A missing or unreadable entry reads as null.
 */
public class ACache {
    private final File mDir;

    /**
     * Creates the folder and any missing parents; when it already exists mkdirs returns false and
     * nothing changes.
     */
    public ACache(File dir) {
        mDir = dir;
        mDir.mkdirs();
    }

    public void put(String key, String value) {
        // A null string deletes the file, so a later get returns null rather than an empty value.
        if (value == null) {
            remove(key);
        } else {
            write(key, value.getBytes(java.nio.charset.StandardCharsets.UTF_8));
        }
    }

    public void put(String key, Serializable value) {
        // Strings take the text form so getAsString can read them back; null goes the same way and
        // deletes the entry.
        if (value instanceof String || value == null) {
            put(key, (String) value);
            return;
        }
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(value);
            // Closing flushes the object stream before its bytes are taken; a value that fails to
            // serialize is only logged and nothing is written.
            out.close();
            write(key, bytes.toByteArray());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public String getAsString(String key) {
        byte[] data = read(key);
        return data == null ? null : new String(data, java.nio.charset.StandardCharsets.UTF_8);
    }

    public Object getAsObject(String key) {
        byte[] data = read(key);
        if (data == null) {
            return null;
        }
        // Bytes that are not a serialized object, such as an entry stored as a string, fail with
        // an IOException and give null.
        try {
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(data));
            try {
                return in.readObject();
            } finally {
                in.close();
            }
        } catch (IOException | ClassNotFoundException e) {
            return null;
        }
    }

    public boolean remove(String key) {
        return file(key).delete();
    }

    /**
     * The key's hash code is the file name, e.g. key "a" is stored in the file "97".
     */
    private File file(String key) {
        return new File(mDir, String.valueOf(key.hashCode()));
    }

    /**
     * Shares the lock with read; the folder is made again first in case it was emptied after
     * construction, e.g. by DataCleanManager.cleanFiles.
     */
    private synchronized void write(String key, byte[] data) {
        // Written to a side file first, so a reader never sees half a value.
        mDir.mkdirs();
        // The side file is the hash plus ".tmp", a name that cannot match a stored entry, whose
        // names have no dot.
        File tmp = new File(mDir, key.hashCode() + ".tmp");
        try {
            FileOutputStream out = new FileOutputStream(tmp);
            try {
                out.write(data);
            } finally {
                out.close();
            }
            // When the rename fails the side file is deleted and the entry keeps what it held
            // before; an IOException is only logged.
            if (!tmp.renameTo(file(key))) {
                tmp.delete();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the whole file in 4096-byte chunks; a missing file or a read error gives null, which
     * both getters pass on.
     */
    private synchronized byte[] read(String key) {
        File f = file(key);
        if (!f.exists()) {
            return null;
        }
        try {
            FileInputStream in = new FileInputStream(f);
            try {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    bytes.write(buffer, 0, n);
                }
                return bytes.toByteArray();
            } finally {
                in.close();
            }
        } catch (IOException e) {
            return null;
        }
    }
}
