/*
 * Translator settings as stored in JSON, with defaults for a fresh file, plus a validated method
 * that produces the copy the rest of the program uses. validated checks provider, language,
 * timeout and limits in a fixed order, throwing a ConfigException with a message and translation
 * key for the first problem found. Provider settings must be present, but their URL, model and key
 * checks run only when translation is enabled, so a disabled config may leave them blank.
 */
package com.belneto.chattranslator.config;

import com.google.gson.annotations.SerializedName;

import java.net.URI;

public record TranslatorConfig(
        boolean enabled,
        String provider,
        String language,
        @SerializedName("timeout_seconds") int timeoutSeconds,
        @SerializedName("max_concurrent_requests") int maxConcurrentRequests,
        @SerializedName("max_queued_messages") int maxQueuedMessages,
        @SerializedName("provider_settings") ProviderSettings providerSettings
) {
    public static TranslatorConfig defaults() {
        return new TranslatorConfig(
                true,
                "openai",
                "zh-CN",
                15,
                2,
                100,
                ProviderSettings.defaults(ProviderType.OPENAI)
        );
    }

    public ProviderType providerType() {
        return ProviderType.parse(provider);
    }

    public TranslatorConfig validated() {
        // The provider is parsed before any other check, and its canonical value replaces the raw
        // string in the result.
        ProviderType type = providerType();
        if (language == null || language.isBlank()) {
            throw new ConfigException("language is required", "chat_translator.config.error.language_required");
        }
        // All range checks are inclusive: 5 and 60 pass, while 4 and 61 fail.
        if (timeoutSeconds < 5 || timeoutSeconds > 60) {
            throw new ConfigException("timeout_seconds must be between 5 and 60",
                    "chat_translator.config.error.timeout_range");
        }
        if (maxConcurrentRequests < 1 || maxConcurrentRequests > 16) {
            throw new ConfigException("max_concurrent_requests must be between 1 and 16",
                    "chat_translator.config.error.concurrent_range");
        }
        if (maxQueuedMessages < 1 || maxQueuedMessages > 1000) {
            throw new ConfigException("max_queued_messages must be between 1 and 1000",
                    "chat_translator.config.error.queue_range");
        }
        if (providerSettings == null) {
            throw new ConfigException("provider_settings is required",
                    "chat_translator.config.error.provider_settings_required");
        }
        if (enabled) {
            validateBaseUrl(providerSettings.baseUrl());
            if (type == ProviderType.OPENAI && providerSettings.model().isBlank()) {
                throw new ConfigException(
                        "provider_settings.model is required for openai",
                        "chat_translator.config.error.openai_model_required");
            }
            if (type == ProviderType.DEEPL && providerSettings.apiKey().isBlank()) {
                throw new ConfigException(
                        "provider_settings.api_key is required for deepl",
                        "chat_translator.config.error.deepl_key_required");
            }
        }
        // Returns a new record with the provider in canonical form and the language trimmed; the
        // other values are passed through as they are.
        return new TranslatorConfig(
                enabled,
                type.configValue(),
                language.trim(),
                timeoutSeconds,
                maxConcurrentRequests,
                maxQueuedMessages,
                providerSettings
        );
    }

    private static void validateBaseUrl(String value) {
        if (value.isBlank()) {
            throw new ConfigException("provider_settings.base_url is required",
                    "chat_translator.config.error.base_url_required");
        }
        try {
            URI uri = URI.create(value);
            // && binds tighter than ||, so this rejects a URI with no host, or one whose scheme is
            // neither http nor https; for example "host:5000" parses with scheme "host" and no
            // host, so it fails here.
            if (uri.getHost() == null
                    || !"http".equalsIgnoreCase(uri.getScheme())
                    && !"https".equalsIgnoreCase(uri.getScheme())) {
                throw new ConfigException(
                        "provider_settings.base_url must be an HTTP(S) URL",
                        "chat_translator.config.error.base_url_http");
            }
        } catch (IllegalArgumentException exception) {
            // URI.create throws IllegalArgumentException for malformed syntax, and that is
            // reported as an invalid URL.
            throw new ConfigException("provider_settings.base_url is invalid",
                    "chat_translator.config.error.base_url_invalid");
        }
    }
}
