package com.garmerex.gdpc.lib.manager;

import android.content.Context;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Stores objects in files with Java serialisation. A name starting with "/" is an absolute path;
 * any other name is relative to {@link #getCachePath()}, e.g. "alerts/alerts_list".
 */
public class CacheManager
{
    private static final String TAG = "CacheManager";

    private static CacheManager instance;

    public static CacheManager getInstance()
    {
        if (instance == null) {
            instance = new CacheManager();
        }

        return instance;
    }

    /**
     * The running application's cache directory; it needs no Context, so it can be asked before
     * anything else is set up.
     */
    public static String getCachePath()
    {
        try {
            // ActivityThread is a hidden framework class reached by reflection. If
            // currentApplication gives null or the lookup fails, the exception lands in the
            // fallback below.
            Context application = (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
            return application.getCacheDir().getAbsolutePath();
        } catch (Exception e) {
            // The framework points java.io.tmpdir at the same directory.
            return System.getProperty("java.io.tmpdir");
        }
    }

    private File getFile(String name)
    {
        return name.startsWith("/") ? new File(name) : new File(getCachePath(), name);
    }

    public boolean fileExists(String name)
    {
        return getFile(name).exists();
    }

    /**
     * Milliseconds since the file was written; a missing file counts as written at time 0.
     */
    public long getFileAge(String name)
    {
        return System.currentTimeMillis() - getFile(name).lastModified();
    }

    public boolean removeFile(String name)
    {
        return getFile(name).delete();
    }

    public void writeFile(String name, Object data)
    {
        File file = getFile(name);
        // Creates subfolders such as "alerts" first. If that fails, the open below fails too and
        // the error is logged.
        file.getParentFile().mkdirs();

        // Opening truncates an existing file. A failure after that leaves a partial file, which
        // readFileAsObject then reports as null. Failures are logged and never thrown.
        try (ObjectOutputStream out = new ObjectOutputStream(new BufferedOutputStream(new FileOutputStream(file)))) {
            out.writeObject(data);
        } catch (Exception e) {
            Log.e(TAG, "Cannot write " + file, e);
        }
    }

    /**
     * @return the stored object, or null when the file is missing or unreadable
     */
    public Object readFileAsObject(String name)
    {
        try (ObjectInputStream in = new ObjectInputStream(new BufferedInputStream(new FileInputStream(getFile(name))))) {
            return in.readObject();
        } catch (Exception e) {
            Log.e(TAG, "Cannot read " + name, e);
            return null;
        }
    }

    /**
     * @return the stored object, or null when the file is missing, unreadable or holds another type
     */
    public <T> T readFileAsObject(String name, Class<T> type)
    {
        Object data = readFileAsObject(name);
        // isInstance is false for null, so a missing file also gives null here.
        return type.isInstance(data) ? type.cast(data) : null;
    }

    /**
     * @return the file's text (UTF-8), or null when it is missing or unreadable
     */
    public String readFileAsString(String name)
    {
        try (FileInputStream in = new FileInputStream(getFile(name))) {
            // All bytes are gathered before decoding. This keeps a UTF-8 character that is split
            // across two buffer reads intact.
            ByteArrayOutputStream text = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int read; (read = in.read(buffer)) != -1; ) {
                text.write(buffer, 0, read);
            }
            return text.toString("UTF-8");
        } catch (Exception e) {
            return null;
        }
    }
}
