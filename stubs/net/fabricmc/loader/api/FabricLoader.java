// Stand-in for Fabric Loader: the game folder, and the mods on the classpath as their fabric.mod.json
// describe them, with their entrypoints and language files.
package net.fabricmc.loader.api;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.locale.Language;

public final class FabricLoader {
    private static FabricLoader instance;

    private final Path gameDir;
    private final List<JsonObject> mods = new ArrayList<>();

    private FabricLoader(Path gameDir) {
        this.gameDir = gameDir;
    }

    /** Finds the mods and loads their English language files. */
    public static FabricLoader start(Path gameDir) throws IOException {
        instance = new FabricLoader(gameDir);
        ClassLoader classLoader = FabricLoader.class.getClassLoader();
        for (URL url : classLoader.resources("fabric.mod.json").toList()) {
            try (InputStream in = url.openStream()) {
                JsonObject mod = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
                instance.mods.add(mod);
                try (InputStream lang = classLoader.getResourceAsStream(
                        "assets/" + mod.get("id").getAsString() + "/lang/en_us.json")) {
                    if (lang != null) {
                        Language.load(lang);
                    }
                }
            }
        }
        return instance;
    }

    public static FabricLoader getInstance() {
        // Null until start runs, unlike Fabric Loader, whose instance always exists.
        return instance;
    }

    public Path getConfigDir() {
        return gameDir.resolve("config");
    }

    /** A new instance of each class that the mods list under the entrypoint key. */
    public <T> List<T> getEntrypoints(String key, Class<T> type) throws ReflectiveOperationException {
        ArrayList<T> entrypoints = new ArrayList<>();
        for (JsonObject mod : mods) {
            JsonObject all = mod.getAsJsonObject("entrypoints");
            if (all != null && all.has(key)) {
                for (JsonElement name : all.getAsJsonArray(key)) {
                    // Only plain class names work here; Fabric also accepts entry objects.
                    entrypoints.add(type.cast(Class.forName(name.getAsString()).getConstructor().newInstance()));
                }
            }
        }
        return entrypoints;
    }
}
