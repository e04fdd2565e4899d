/*
 * Stand-in for the Paper library (io.paperdb:paperdb, io.paperdb.Paper): a key-value store of
 * objects kept in files under the app's files dir. Here each value is a Java-serialized file,
 * one folder per book. Only the members the app calls.
 */
package io.paperdb;

import android.content.Context;

import java.io.File;

public class Paper {
    static final String DEFAULT_DB_NAME = "io.paperdb";

    private static File rootDir;

    public static void init(Context context) {
        rootDir = new File(context.getFilesDir(), DEFAULT_DB_NAME);
    }

    public static Book book() {
        return book(DEFAULT_DB_NAME);
    }

    public static Book book(String name) {
        if (rootDir == null) {
            throw new IllegalStateException("Paper.init(context) must be called first");
        }
        return new Book(new File(rootDir, name));
    }
}
