/*
 * Tests the config layer: ConfigurationManager's first load and reload, ProviderType parsing, each
 * rule of TranslatorConfig.validated, and the normalising of ServerPermissions ids. Failures are
 * checked by their translation key rather than their message, mostly through keyOf.
 */
package com.belneto.chattranslator.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ConfigurationTest {
    @TempDir
    Path directory;

    /**
     * Fixes concurrency at 2 and the queue at 100, values the validation tests treat as valid, so
     * only the given fields vary.
     */
    private static TranslatorConfig config(boolean enabled, String provider, String language, int timeout, ProviderSettings settings) {
        return new TranslatorConfig(enabled, provider, language, timeout, 2, 100, settings);
    }

    private static String keyOf(TranslatorConfig config) {
        return assertThrows(ConfigException.class, config::validated).translationKey();
    }

    @Test
    void firstLoadWritesDefaultsAndReportsTheMissingModel() {
        // The config subdirectory doesn't exist yet; constructing the manager must create it along
        // with both files.
        ConfigurationManager manager = new ConfigurationManager(directory.resolve("config"));
        assertTrue(Files.exists(manager.configPath()));
        assertTrue(Files.exists(manager.permissionsPath()));
        // The written defaults fail validation, so no usable config exists, while editableConfig
        // still returns the defaults.
        assertTrue(manager.config().isEmpty());
        assertEquals("chat_translator.config.error.openai_model_required", manager.configFailure().orElseThrow().translationKey());
        assertEquals(TranslatorConfig.defaults(), manager.editableConfig());
    }

    @Test
    void failedReloadKeepsThePreviousWorkingConfig() throws Exception {
        ConfigurationManager manager = new ConfigurationManager(directory);
        TranslatorConfig working = config(true, "libretranslate", "fr", 15, ProviderSettings.defaults(ProviderType.LIBRETRANSLATE));
        manager.saveConfig(working);
        assertTrue(manager.reload());

        // Two kinds of failed reload follow, unparsable JSON and then a timeout of 99 outside the
        // range; both keep the working config active.
        Files.writeString(manager.configPath(), "{ not json");
        assertFalse(manager.reload());
        assertEquals("chat_translator.config.error.malformed", manager.configFailure().orElseThrow().translationKey());
        assertEquals(working, manager.config().orElseThrow());

        manager.saveConfig(config(true, "libretranslate", "fr", 99, ProviderSettings.defaults(ProviderType.LIBRETRANSLATE)));
        assertFalse(manager.reload());
        assertEquals("chat_translator.config.error.timeout_range", manager.configFailure().orElseThrow().translationKey());
        // editableConfig reflects the file even when it fails validation, so 99 can be corrected,
        // while config() still returns the last working one.
        assertEquals(99, manager.editableConfig().timeoutSeconds());
        assertEquals(working, manager.config().orElseThrow());
    }

    @Test
    void providerTypeParsesConfigValuesOnly() {
        // Surrounding spaces and mixed case are accepted.
        assertEquals(ProviderType.DEEPL, ProviderType.parse("  DeepL "));
        assertEquals("chat_translator.config.error.provider_required",
                assertThrows(ConfigException.class, () -> ProviderType.parse(" ")).translationKey());
        ConfigException unknown = assertThrows(ConfigException.class, () -> ProviderType.parse("google"));
        assertEquals("chat_translator.config.error.unknown_provider", unknown.translationKey());
        // Only the unknown value is passed as a translation argument.
        assertEquals(List.of("google"), List.of(unknown.translationArguments()));
    }

    @Test
    void validatedChecksEachRule() {
        ProviderSettings openai = new ProviderSettings("https://api.openai.com/v1", "", "gpt");
        // validated returns the config normalised: the provider is trimmed and lower-cased, and
        // the language is trimmed.
        TranslatorConfig valid = config(true, " OpenAI ", " en ", 15, openai).validated();
        assertEquals("openai", valid.provider());
        assertEquals("en", valid.language());

        // Rules are checked in order: after the unknown provider, the blank language, zero timeout
        // and null settings are never reached.
        assertEquals("chat_translator.config.error.unknown_provider", keyOf(config(true, "x", "", 0, null)));
        assertEquals("chat_translator.config.error.language_required", keyOf(config(true, "openai", " ", 15, openai)));
        // A timeout of 4 is below the allowed range while 15 passes.
        assertEquals("chat_translator.config.error.timeout_range", keyOf(config(true, "openai", "en", 4, openai)));
        // 17 concurrent requests and a queue of 0 fall outside their ranges, while the base values
        // 2 and 100 pass.
        assertEquals("chat_translator.config.error.concurrent_range",
                keyOf(new TranslatorConfig(true, "openai", "en", 15, 17, 100, openai)));
        assertEquals("chat_translator.config.error.queue_range",
                keyOf(new TranslatorConfig(true, "openai", "en", 15, 2, 0, openai)));
        // Settings are required even when disabled, though their contents are not, as the last
        // call shows.
        assertEquals("chat_translator.config.error.provider_settings_required", keyOf(config(false, "openai", "en", 15, null)));
        assertEquals("chat_translator.config.error.base_url_http",
                keyOf(config(true, "openai", "en", 15, new ProviderSettings("ftp://host", "", "gpt"))));
        // A host and port with no scheme fails the same scheme check as ftp, while a space in the
        // URL fails as invalid instead.
        assertEquals("chat_translator.config.error.base_url_http",
                keyOf(config(true, "openai", "en", 15, new ProviderSettings("localhost:5000", "", "gpt"))));
        assertEquals("chat_translator.config.error.base_url_invalid",
                keyOf(config(true, "openai", "en", 15, new ProviderSettings("http://a b", "", "gpt"))));
        // The OpenAI defaults lack a model and the DeepL defaults lack a key, the two checks that
        // depend on the provider.
        assertEquals("chat_translator.config.error.openai_model_required",
                keyOf(config(true, "openai", "en", 15, ProviderSettings.defaults(ProviderType.OPENAI))));
        assertEquals("chat_translator.config.error.deepl_key_required",
                keyOf(config(true, "deepl", "en", 15, ProviderSettings.defaults(ProviderType.DEEPL))));
        // Disabled, the provider settings may be left unfinished.
        config(false, "deepl", "en", 15, ProviderSettings.empty()).validated();
    }

    @Test
    void serverPermissionsNormaliseHandEditedIds() throws Exception {
        Path file = directory.resolve("servers.json");
        // The hand-edited list holds padding, mixed case, a blank, a null and a duplicate; loading
        // reduces it to one lower-case id.
        Files.writeString(file, "{\"allowed_servers\": [\" Play.Example.NET \", \"\", null, \"play.example.net\"]}");
        ServerPermissions permissions = JsonFileStore.loadOrCreate(file, ServerPermissions.class, new ServerPermissions());
        assertTrue(permissions.isAllowed("PLAY.example.net "));
        assertEquals(List.of("play.example.net"), permissions.allowedServers());
        // allow and revoke return whether the list changed, so allowing an id already present
        // returns false.
        assertFalse(permissions.allow("Play.example.net"));
        assertTrue(permissions.revoke(" play.EXAMPLE.net"));
        assertFalse(permissions.isAllowed("play.example.net"));
    }
}
