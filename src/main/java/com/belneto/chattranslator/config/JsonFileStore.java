/*
 * Maps config objects to and from pretty-printed JSON files through one shared Gson instance.
 * loadOrCreate either seeds a missing file by calling write with the defaults or parses the file
 * already there. Both paths turn I/O and parse problems into a ConfigException, whose message
 * carries the full path and whose translation argument is only the file name.
 */
package com.belneto.chattranslator.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Reads and writes the config files as JSON. Every failure becomes a ConfigException naming the
 * file.
 */
public final class JsonFileStore {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    private JsonFileStore() {
    }

    /**
     * A missing file is created with the defaults, which are then returned as they are.
     */
    public static <T> T loadOrCreate(Path path, Class<T> type, T defaults) {
        // Only an absent file counts as missing; a file that exists but is unreadable or empty
        // falls through and fails below rather than being overwritten with defaults.
        if (Files.notExists(path)) {
            write(path, defaults);
            return defaults;
        }
        String name = path.getFileName().toString();
        T value;
        try {
            value = GSON.fromJson(Files.readString(path), type);
        } catch (IOException exception) {
            throw new ConfigException("Could not read " + path + ": " + exception.getMessage(),
                    "chat_translator.config.error.read", name);
        } catch (JsonParseException exception) {
            throw new ConfigException(path + " is not valid JSON: " + exception.getMessage(),
                    "chat_translator.config.error.malformed", name);
        }
        // Gson returns null for an empty or whitespace-only document, so that case is reported
        // under the malformed key instead of being returned.
        if (value == null) {
            throw new ConfigException(path + " is empty", "chat_translator.config.error.malformed", name);
        }
        return value;
    }

    public static void write(Path path, Object value) {
        try {
            // toAbsolutePath gives a parent even for a bare relative name such as servers.json,
            // where getParent on the raw path would be null.
            Files.createDirectories(path.toAbsolutePath().getParent());
            Files.writeString(path, GSON.toJson(value));
        } catch (IOException exception) {
            throw new ConfigException("Could not write " + path + ": " + exception.getMessage(),
                    "chat_translator.config.error.write", path.getFileName().toString());
        }
    }
}
