package com.garmerex.crowdsourcing.helper;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.garmerex.crowdsourcing.Crowdsourcing;
import com.garmerex.crowdsourcing.model.Device;
import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;
import com.esotericsoftware.kryo.serializers.TaggedFieldSerializer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Stores Kryo-serialised objects in files or byte arrays, with a single shared serialiser.
 */
public class CacheManager {

    // Lazily created; the reference itself is stored as a marker for a null value
    public static CacheManager getInstance() {
        Object value = instance.get();
        if (value == null) {
            synchronized(instance) {
                value = instance.get();
                if (value == null) {
                    CacheManager actualValue = new CacheManager();
                    // The null branch can never run for a constructor call, so getInstance never
                    // returns null in practice.
                    value = actualValue == null ? instance : actualValue;
                    instance.set(value);
                }
            }
        }
        // The holder itself is the stored marker for a null result, so it must be mapped back to
        // null here.
        return (CacheManager) (value == instance ? null : value);
    }
    private static final AtomicReference<Object> instance = new AtomicReference<>();

    // Lazily created; the reference itself is stored as a marker for a null value
    public Kryo getSerialiser() {
        Object value = mSerialiser.get();
        if (value == null) {
            synchronized(mSerialiser) {
                value = mSerialiser.get();
                if (value == null) {
                    // Built once under the lock so every read and write shares the same
                    // registrations.
                    Kryo actualValue = createSerialiser();
                    value = actualValue == null ? mSerialiser : actualValue;
                    mSerialiser.set(value);
                }
            }
        }
        return (Kryo) (value == mSerialiser ? null : value);
    }
    private final AtomicReference<Object> mSerialiser = new AtomicReference<>();

    private Kryo createSerialiser() {
        Kryo serializer = new Kryo();
        // Tagged fields let a class gain or drop tagged fields and still read older files.
        serializer.setDefaultSerializer(TaggedFieldSerializer.class);
        // Registration ids are written into the data; changing 1 or 2 makes existing cached files
        // and byte arrays unreadable.
        serializer.register(Crowdsourcing.PersistableData.class, 1);
        serializer.register(Device.class, 2);
        return serializer;
    }

    /**
     * Writes the given object to persistent storage with the given file name.
     * If the object is null, the file is deleted instead.
     *
     * @param fileName  name of the file you want this to be written to (can be full path)
     * @param data      object to write to persistent storage
     */
    public void write(@NonNull String fileName, @Nullable Object data) {
        try {
            if (data == null) {
                // A null object clears the entry, so a later read finds no file and returns null.
                new File(fileName).delete();
            } else {
                // Close flushes Kryo's buffer; without it the file may be left empty or truncated.
                // It runs after a serialisation error too, so the stream is never left open.
                try (Output output = new Output(new FileOutputStream(fileName))) {
                    getSerialiser().writeObject(output, data);
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Attempts to read from persistent storage to find the given file and returns it if it was found.
     * <p>
     * If the file cannot be found, the stack trace is printed and null is returned.
     * </p>
     *
     * @param filePath      name or full file path where object was stored
     * @param out           class of the stored object
     *
     * @return              new instance of the object (or null)
     */
    @SuppressWarnings("unchecked")
    public @Nullable
    <T> T read(String filePath, @NonNull Class<T> out) {
        Object payload = null;
        try (Input input = new Input(new FileInputStream(filePath))) {
            // Only a missing file is caught; a corrupt or incompatible file throws out of this
            // method, after the stream is closed.
            payload = getSerialiser().readObject(input, out);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        return (T) payload;
    }

    /**
     * Removes given file from persistent storage.
     *
     * @param filePath  file name or full file path of file to remove
     */
    public void remove(String filePath) {
        new File(filePath).delete();
    }

    public @Nullable byte[] asBytes(@NonNull Object data) {
        byte[] bytes = null;
        try {
            // 8192 is only the starting capacity; the stream grows for larger objects.
            ByteArrayOutputStream bos = new ByteArrayOutputStream(8192);
            Output output = new Output(bos);
            getSerialiser().writeObject(output, data);
            output.close();
            // Taken after close so the buffered bytes have been flushed into the stream.
            bytes = bos.toByteArray();
        } catch (Exception e) {
            // Any failure yields null rather than a partial array.
            e.printStackTrace();
        }
        return bytes;
    }

    @SuppressWarnings("unchecked")
    public @Nullable
    <T> T fromBytes(byte[] bytes, @NonNull Class<T> out) {
        Object payload = null;
        try {
            ByteArrayInputStream bis = new ByteArrayInputStream(bytes);
            Input input = new Input(bis);
            // Any failure, including null or malformed bytes, is caught and gives null.
            payload = getSerialiser().readObject(input, out);
            input.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return (T) payload;
    }
}
