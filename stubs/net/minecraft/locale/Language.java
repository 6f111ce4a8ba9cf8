// Stand-in for Minecraft's Language: the texts of the language files the stand-in client loads.
package net.minecraft.locale;

import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Texts sit in one static map filled by load, whereas Minecraft reads them through
 * Language.getInstance().
 */
public final class Language {
    private static final Map<String, String> TEXTS = new ConcurrentHashMap<>();

    private Language() {
    }

    public static void load(InputStream json) {
        JsonParser.parseReader(new InputStreamReader(json, StandardCharsets.UTF_8)).getAsJsonObject()
                .entrySet().forEach(entry -> TEXTS.put(entry.getKey(), entry.getValue().getAsString()));
    }

    public static String getOrDefault(String key) {
        return TEXTS.getOrDefault(key, key);
    }
}
