/*
 * Stand-in for the Paper library's io.paperdb.Book: one named collection of keyed objects, each
 * kept as a Java-serialized file in the book's folder. Only the members the app calls.
 */
package io.paperdb;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

public class Book {
    private static final String EXT = ".pt";
    private static final Object LOCK = new Object();

    private final File dir;

    Book(File dir) {
        this.dir = dir;
    }

    public <T> Book write(String key, T value) {
        if (value == null) {
            throw new IllegalArgumentException("Paper doesn't support writing null values");
        }
        synchronized (LOCK) {
            if (!dir.isDirectory() && !dir.mkdirs()) {
                throw new PaperDbException("Can't create " + dir);
            }
            File tmp = new File(dir, key + EXT + ".tmp");
            // Values are stored with Java serialization here, so each one must implement
            // Serializable or the write fails with a PaperDbException. Paper itself serializes
            // with Kryo and does not need Serializable.
            try (ObjectOutputStream out = new ObjectOutputStream(new BufferedOutputStream(new FileOutputStream(tmp)))) {
                out.writeObject(value);
            } catch (IOException e) {
                tmp.delete();
                throw new PaperDbException("Can't write " + key, e);
            }
            File file = fileOf(key);
            file.delete();
            if (!tmp.renameTo(file)) {
                throw new PaperDbException("Can't write " + key);
            }
        }
        return this;
    }

    public <T> T read(String key) {
        return read(key, null);
    }

    @SuppressWarnings("unchecked")
    public <T> T read(String key, T defaultValue) {
        synchronized (LOCK) {
            File file = fileOf(key);
            if (!file.isFile()) {
                return defaultValue;
            }
            try (ObjectInputStream in = new ObjectInputStream(new BufferedInputStream(new FileInputStream(file)))) {
                return (T) in.readObject();
            } catch (IOException | ClassNotFoundException e) {
                throw new PaperDbException("Can't read " + key, e);
            }
        }
    }

    public void delete(String key) {
        synchronized (LOCK) {
            fileOf(key).delete();
        }
    }

    public List<String> getAllKeys() {
        List<String> keys = new ArrayList<>();
        synchronized (LOCK) {
            String[] names = dir.list();
            if (names != null) {
                for (String name : names) {
                    if (name.endsWith(EXT)) {
                        keys.add(name.substring(0, name.length() - EXT.length()));
                    }
                }
            }
        }
        return keys;
    }

    private File fileOf(String key) {
        return new File(dir, key + EXT);
    }
}
