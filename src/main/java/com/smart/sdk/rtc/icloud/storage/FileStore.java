/*
 * Keeps a small key-value store as one JSON object in a file. Each get reads and parses the whole
 * file, and each put reads it, replaces one key and rewrites the whole file, so nothing is cached
 * between calls. A missing or unreadable file reads as an empty object. Instances come only from
 * FileStoreBuilder, which uses a default Gson unless withGson supplies one.
 */
package com.smart.sdk.rtc.icloud.storage;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.slf4j.LoggerFactory;

/**
 * A JSON object in one file: each key holds one value written with the given Gson.
 */
public class FileStore {
    private final File file;
    private final Gson gson;

    private FileStore(File file, Gson gson) {
        this.file = file;
        this.gson = gson;
    }

    public <T> T get(String key, Class<T> clazz) {
        JsonObject json = read();
        // Returns null both for an absent key and for a key whose stored value is JSON null.
        return json.has(key) ? gson.fromJson(json.get(key), clazz) : null;
    }

    /**
     * Only put is synchronized, on this instance, so two puts on the same store cannot interleave
     * their read and write.
     */
    public synchronized void put(String key, Object value) {
        JsonObject json = read();
        json.add(key, gson.toJsonTree(value));
        try {
            Files.write(file.toPath(), json.toString().getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            LoggerFactory.getLogger("RTCSdk").warn("FileStore#put failed: {}", file, e);
        }
    }

    private JsonObject read() {
        if (!file.exists()) {
            return new JsonObject();
        }
        try {
            String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
            return gson.fromJson(text, JsonObject.class);
        } catch (IOException e) {
            LoggerFactory.getLogger("RTCSdk").warn("FileStore#get failed: {}", file, e);
            return new JsonObject();
        }
    }

    public static class FileStoreBuilder {
        private final File file;
        private Gson gson = new Gson();

        public FileStoreBuilder(File file) {
            this.file = file;
        }

        public FileStoreBuilder withGson(Gson gson) {
            this.gson = gson;
            return this;
        }

        public FileStore build() {
            return new FileStore(file, gson);
        }
    }
}
