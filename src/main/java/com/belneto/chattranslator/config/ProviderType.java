package com.belneto.chattranslator.config;

import java.util.Locale;

public enum ProviderType {
    OPENAI,
    DEEPL,
    LIBRETRANSLATE;

    /**
     * The name used in the config file and the settings screen.
     */
    public String configValue() {
        return name().toLowerCase(Locale.ROOT);
    }

    /**
     * Accepts the config values trimmed and in any case.
     */
    public static ProviderType parse(String value) {
        // Null and blank get their own key, apart from an unknown name.
        if (value == null || value.isBlank()) {
            throw new ConfigException("provider is required", "chat_translator.config.error.provider_required");
        }
        for (ProviderType type : values()) {
            if (type.configValue().equalsIgnoreCase(value.trim())) {
                return type;
            }
        }
        // The argument is the trimmed input, with its case as typed.
        throw new ConfigException("Unknown provider: " + value,
                "chat_translator.config.error.unknown_provider", value.trim());
    }
}
