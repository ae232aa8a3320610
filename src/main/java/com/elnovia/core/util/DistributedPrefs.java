/*
 * Keeps a String-to-String map in memory and stores it as one Java-serialized HashMap, which the
 * constructor loads once and each save() rewrites in full. The Context constructor reads an
 * app-private file; the no-argument constructor reads a file on external storage. save() chooses
 * its target by whether mContext is set. Writers go through edit(), which takes the write lock and
 * returns an Editor whose commit() saves and then releases it. Readers go through read(), which
 * holds the read lock until Reader.complete(), so every edit() needs its commit() and every read()
 * its complete(), or other threads block on the lock.
 */
package com.elnovia.core.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.OutputStream;
import java.io.StreamCorruptedException;
import java.util.HashMap;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * 分布式属性配置文件，支持Context和SDCard两种方式
 */
public class DistributedPrefs {

    /**
     * Values are stored either in the app-private file FILENAME, when a Context is given, or in
     * TEXT_FILENAME under Download/data/com.elnovia.sdk on external storage, when it isn't.
     */
    private static final String TAG = "DistributedPrefs";

    public static final String FILENAME = "sdk_prefs";
    public static final String TEXT_FILENAME = "sdk_prefs.txt";

    /**
     * Null when built with the no-argument constructor, which is what makes save() choose external
     * storage.
     */
    private Context mContext;

    /**
     * Replaced as a whole by load and loadExternal. Editor and Reader touch it without locking on
     * their own and rely on the lock that edit() or read() has already taken.
     */
    private HashMap<String, String> map;

    /**
     * Shared by the lock holders: edit/commit and load/loadExternal take the write side, and
     * read/complete and save take the read side.
     */
    private ReentrantReadWriteLock lock;

    /**
     * Changes land in the in-memory map at once but reach the file only through commit(), and are
     * meant to be made only between edit() and commit().
     */
    public class Editor {
        public void putString(String k, String v) {
            LogUtils.debug(TAG, "putString.k|v=" + k + "|" + v);
            // An existing key has its value replaced; HashMap also accepts null keys and values.
            map.put(k, v);
        }

        public void remove(String k) {
            LogUtils.debug(TAG, "remove.k=" + k);
            map.remove(k);
        }

        /**
         * save() runs before the unlock, so no other writer can change the map while it is
         * serialized. save() may take the read lock here because a thread holding the write lock
         * of a ReentrantReadWriteLock can also acquire its read lock.
         */
        public void commit() {
            save();
            lock.writeLock().unlock();
        }
    }

    /**
     * Calling this on a thread that still holds a Reader blocks forever, since a
     * ReentrantReadWriteLock cannot upgrade a read lock to a write lock.
     */
    public Editor edit() {
        lock.writeLock().lock();
        return new Editor();
    }

    public class Reader {
        /**
         * v is the fallback, returned both for an absent key and for a key stored with a null
         * value.
         */
        public String getString(String k, String v) {
            String vv = map.get(k);
            LogUtils.debug(TAG, "k|v=" + k + "|" + vv);
            return (vv != null ? vv : v);
        }

        public void complete() {
            lock.readLock().unlock();
        }
    }

    public Reader read() {
        // Several threads can hold Readers at once; a writer waits until all of them have called
        // complete().
        lock.readLock().lock();
        return new Reader();
    }

    public DistributedPrefs(Context context) {
        this.mContext = context;
        map = new HashMap<String, String>();
        lock = new ReentrantReadWriteLock();
        // Loading in the constructor means the map is filled before the first read() or edit().
        load();
    }

    public DistributedPrefs() {
        map = new HashMap<String, String>();
        lock = new ReentrantReadWriteLock();
        loadExternal();
    }

    /**
     * map is set to null first, and the check at the end turns any path that leaves it null into
     * an empty map. Example: with storage unmounted, the whole block is skipped and map becomes a
     * new empty HashMap.
     */
    public void loadExternal() {
        map = null;
        long start = System.currentTimeMillis();
        if (isExternalStorageMounted()) {
            lock.writeLock().lock();
            try {
                File sd = Environment.getExternalStorageDirectory();
                File dir = new File(sd.getCanonicalPath() + "/Download/data/com.elnovia.sdk");
                if(!dir.exists()) {
                    // The directory is created here so that a later save() has somewhere to write.
                    dir.mkdirs();
                }
                File prefile = new File(dir.getCanonicalPath() + File.separator + TEXT_FILENAME);
                // readMap returns null for a missing, corrupt or rejected file, so a first run
                // starts with an empty map.
                map = readMap(prefile);
                if (map == null) {
                    map = new HashMap<String, String>();
                }
                LogUtils.debug(TAG, "loadExternalStorage.map=" + map.size());
            } catch (Exception e) {
                LogUtils.debug(TAG, "broken");
            } finally {
                lock.writeLock().unlock();
            }
            long duration = System.currentTimeMillis() - start;
            LogUtils.debug(TAG, "Loading prefs took " + duration + " millis");
        }
        if(map == null) {
            map = new HashMap<String, String>();
        }
    }

    public void load() {
        map = null;
        long start = System.currentTimeMillis();
        // getFileStreamPath names the file that openFileOutput(FILENAME, ...) in save() writes, so
        // load and save use the same file.
        File file = mContext.getFileStreamPath(FILENAME);
        // Held while reading so that read() and edit() on other threads wait for the finished map.
        lock.writeLock().lock();
        try {
            map = readMap(file);
            if (map == null) {
                map = new HashMap<String, String>();
            }
            LogUtils.debug(TAG, "map=" + map.size());
        } catch (Exception e) {
            LogUtils.debug(TAG, "broken");
        } finally {
            lock.writeLock().unlock();
        }
        long duration = System.currentTimeMillis() - start;
        LogUtils.debug(TAG, "Loading prefs took " + duration + " millis");
    }

    @SuppressWarnings("unchecked")
    private static HashMap<String, String> readMap(File f) {
        InputStream in = null;
        ObjectInputStream ois = null;
        try {
            try {
                in = new FileInputStream(f);
                // resolveClass runs for every class descriptor in the stream. Any class other than
                // HashMap or String throws InvalidClassException, which is an IOException, is
                // caught below, and makes the method return null.
                ois = new ObjectInputStream(in) {
                    @Override
                    protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                        // only the stored map type is accepted from the file
                        String name = desc.getName();
                        if (!HashMap.class.getName().equals(name) && !String.class.getName().equals(name)) {
                            throw new InvalidClassException(name, "Unexpected class");
                        }
                        return super.resolveClass(desc);
                    }
                };
                Object read = ois.readObject();
                // A top-level String passes the class filter but fails this check, so it also ends
                // in null.
                if (read != null && read instanceof HashMap) {
                    return (HashMap<String, String>) read;
                }
            } catch (FileNotFoundException fnfe) {
                LogUtils.debug(TAG, "Couldn't open sdk_prefs");
            } catch (StreamCorruptedException sce) {
                LogUtils.debug(TAG, "StreamCorruptedException");
            } catch (IOException ie) {
                LogUtils.debug(TAG, "IOException while reading");
            } catch (ClassNotFoundException cnfe) {
                LogUtils.debug(TAG, "ClassNotFoundException");
            }
        } finally {
            try {
                // Closing ois also closes in, so in is closed on its own only when the
                // ObjectInputStream was never created.
                if (ois != null) {
                    ois.close();
                } else if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
                LogUtils.debug(TAG, "IOException while cleaning up");
            }
        }
        LogUtils.debug(TAG, "Nothing to find....");
        return null;
    }

    /**
     * Rewrites the whole map every time. MODE_PRIVATE replaces any earlier content of the private
     * file. Without a Context and with external storage unmounted, nothing is written. The read
     * lock keeps writers on other threads out during the write.
     */
    public void save() {
        OutputStream out = null;
        ObjectOutputStream oos = null;
        lock.readLock().lock();
        try {
            if (mContext != null) {
                // MODE_PRIVATE opening truncates the file, so a failed write that follows can
                // leave it empty or partial.
                out = mContext.openFileOutput(FILENAME, Context.MODE_PRIVATE);
            } else if (isExternalStorageMounted()) {
                File sd = Environment.getExternalStorageDirectory();
                File dir = new File(sd.getCanonicalPath() + "/Download/data/com.elnovia.sdk");
                if(!dir.exists()) {
                    dir.mkdirs();
                }
                LogUtils.debug(TAG, "save=" + dir.getCanonicalPath() + File.separator + TEXT_FILENAME);
                File prefile = new File(dir.getCanonicalPath() + File.separator + TEXT_FILENAME);
                if(!sd.exists()) {
                    sd.mkdirs();
                }
                // FileOutputStream truncates an existing file before the map is written.
                out = new FileOutputStream(prefile);
            } else {
                // The finally block still runs on this return, so the read lock is released.
                return;
            }
            LogUtils.debug(TAG, "save.map=" + map.size());
            oos = new ObjectOutputStream(out);
            // The whole map is serialized on every save, however few entries changed.
            oos.writeObject(map);
        } catch (IOException ie) {
            LogUtils.debug(TAG, "Couldn't open sdk_prefs for writing");
        } finally {
            try {
                if (oos != null) {
                    oos.close();
                } else if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                LogUtils.debug(TAG, "IOException while cleaning up");
            } finally {
                lock.readLock().unlock();
            }
        }
    }

    public static final boolean isExternalStorageMounted() {
        // Only MEDIA_MOUNTED counts, so a read-only mount returns false, and then loadExternal
        // reads nothing and save writes nothing.
        return Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);
    }

}
