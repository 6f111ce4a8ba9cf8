/*
 * Builds the Cloth Config settings screen, backed by a mutable `FormState` that outlives each
 * rebuilt screen. Entry save consumers write into that state; saving turns it into a
 * `TranslatorConfig`, passes it to `controller.saveAndReload` and reopens a fresh screen that
 * shows the returned feedback. `DynamicScreen` watches the provider dropdown on each tick; on a
 * change it keeps `enabled` and `language`, resets provider-specific fields to defaults and
 * rebuilds. The rebuild refreshes the entries that depend on the provider: the base URL
 * suggestion, the tooltips and the model field, which only OpenAI gets.
 */
package com.belneto.chattranslator.client;

import com.belneto.chattranslator.config.ProviderSettings;
import com.belneto.chattranslator.config.ProviderType;
import com.belneto.chattranslator.config.TranslatorConfig;

import java.util.List;
import java.util.Map;

import me.shedaniel.clothconfig2.api.ConfigBuilder;
import me.shedaniel.clothconfig2.api.ConfigCategory;
import me.shedaniel.clothconfig2.api.ConfigEntryBuilder;
import me.shedaniel.clothconfig2.gui.ClothConfigScreen;
import me.shedaniel.clothconfig2.gui.entries.BooleanListEntry;
import me.shedaniel.clothconfig2.gui.entries.DropdownBoxEntry;
import me.shedaniel.clothconfig2.gui.entries.StringListEntry;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

final class ChatTranslatorConfigScreen {
    /**
     * Dropdown choices; each is run through `parseProvider`, and `providerName` turns it into its
     * display label.
     */
    private static final List<String> PROVIDERS = List.of(
            "openai",
            "deepl",
            "libretranslate");
    /**
     * Suggestions only: the language dropdown runs in suggestion mode, so codes outside this list
     * can be typed.
     */
    private static final List<String> LANGUAGES = List.of(
            "zh-CN",
            "zh-TW",
            "en",
            "ja",
            "ko",
            "fr",
            "de",
            "es",
            "ru",
            "pt-BR");

    private ChatTranslatorConfigScreen() {
    }

    /**
     * Starts from the controller's editable config and shows any pending configuration feedback at
     * the top.
     */
    static Screen create(Screen parent) {
        ClientTranslationController controller = ChatTranslatorClient.controller();
        return build(
                parent,
                controller,
                new FormState(controller.editableConfig()),
                controller.configurationFeedback().orElse(null));
    }

    private static Screen build(
            Screen parent,
            ClientTranslationController controller,
            FormState state,
            ReloadFeedback feedback) {
        // Save confirmation is off, so pressing save runs the saving runnable immediately.
        ConfigBuilder builder = ConfigBuilder.create()
                .setParentScreen(parent)
                .setTitle(Component.translatable("chat_translator.config.title"))
                .setDoesConfirmSave(false);
        ConfigEntryBuilder entries = builder.entryBuilder();
        ConfigCategory category = builder.getOrCreateCategory(Component.translatable("chat_translator.config.category"));

        // The feedback message is copied before styling, green on success and red on failure, and
        // appears as the first entry.
        if (feedback != null) {
            Component message = feedback.success()
                    ? feedback.message().copy().withStyle(ChatFormatting.GREEN)
                    : feedback.message().copy().withStyle(ChatFormatting.RED);
            category.addEntry(entries.startTextDescription(message).build());
        }

        BooleanListEntry enabled = entries.startBooleanToggle(
                        Component.translatable("chat_translator.config.enabled"),
                        state.enabled)
                .setTooltip(Component.translatable("chat_translator.config.enabled.tooltip"))
                .setSaveConsumer(value -> state.enabled = value)
                .build();
        category.addEntry(enabled);

        // Suggestion mode is off, so only listed providers can be chosen; an unparsable value on
        // save keeps the current provider.
        DropdownBoxEntry<String> provider = entries.startStringDropdownMenu(
                        Component.translatable("chat_translator.config.provider"),
                        state.provider.configValue(),
                        ChatTranslatorConfigScreen::providerName)
                .setSelections(PROVIDERS)
                .setSuggestionMode(false)
                .setSaveConsumer(value -> state.provider = parseProvider(value, state.provider))
                .build();
        category.addEntry(provider);

        DropdownBoxEntry<String> language = entries.startStringDropdownMenu(
                        Component.translatable("chat_translator.config.language"),
                        state.language,
                        Component::literal)
                .setSelections(LANGUAGES)
                .setSuggestionMode(true)
                .setTooltip(Component.translatable("chat_translator.config.language.tooltip"))
                .setSaveConsumer(value -> state.language = value)
                .build();
        category.addEntry(language);

        // Offers the current provider's default URL as a suggestion while the field starts from
        // the stored URL.
        String defaultUrl = ProviderSettings.defaults(state.provider).baseUrl();
        DropdownBoxEntry<String> baseUrl = entries.startStringDropdownMenu(
                        Component.translatable("chat_translator.config.base_url"),
                        state.baseUrl,
                        Component::literal)
                .setSelections(List.of(defaultUrl))
                .setSuggestionMode(true)
                .setTooltip(Component.translatable(endpointTooltip(state.provider)))
                .setSaveConsumer(value -> state.baseUrl = value)
                .build();
        category.addEntry(baseUrl);

        StringListEntry apiKey = entries.startStrField(
                        Component.translatable("chat_translator.config.api_key"),
                        state.apiKey)
                .setTooltip(Component.translatable(apiKeyTooltip(state.provider)))
                .setSaveConsumer(value -> state.apiKey = value)
                .build();
        category.addEntry(apiKey);

        // Only OpenAI gets a model field; for other providers `toConfig` writes an empty model
        // anyway.
        StringListEntry model = null;
        if (state.provider == ProviderType.OPENAI) {
            model = entries.startStrField(
                            Component.translatable("chat_translator.config.model"),
                            state.model)
                    .setTooltip(Component.translatable("chat_translator.config.model.tooltip"))
                    .setSaveConsumer(value -> state.model = value)
                    .build();
            category.addEntry(model);
        }

        // The screen is constructed directly with a single "general" category so the `tick` and
        // `saveAll` overrides in `DynamicScreen` apply.
        DynamicScreen screen = new DynamicScreen(
                parent,
                builder.getTitle(),
                Map.of("general", category),
                builder.getDefaultBackgroundTexture(),
                controller,
                state,
                enabled,
                provider,
                language);
        // `toConfig` reads what the save consumers wrote into `state`, and loading it back
        // normalises the form. For example, language " ja " becomes "ja", and a DeepL model
        // becomes "". The screen is then rebuilt with the new feedback.
        screen.setSavingRunnable(() -> {
            TranslatorConfig editable = state.toConfig();
            state.load(editable);
            ReloadFeedback nextFeedback = controller.saveAndReload(editable);
            Minecraft.getInstance().setScreen(build(parent, controller, state, nextFeedback));
        });
        return screen;
    }

    /**
     * Unknown values are shown as literal text; known providers use a translation key built from
     * their config value.
     */
    private static Component providerName(String value) {
        ProviderType provider = parseProvider(value, null);
        return provider == null
                ? Component.literal(value)
                : Component.translatable("chat_translator.config.provider." + provider.configValue());
    }

    /**
     * Any `RuntimeException` from `ProviderType.parse` yields `fallback`; `providerName` passes
     * null to detect unknown values.
     */
    private static ProviderType parseProvider(String value, ProviderType fallback) {
        try {
            return ProviderType.parse(value);
        } catch (RuntimeException exception) {
            return fallback;
        }
    }

    private static String endpointTooltip(ProviderType provider) {
        return "chat_translator.config.base_url.tooltip." + provider.configValue();
    }

    /**
     * The LibreTranslate key is described as optional; every other provider gets the "required"
     * tooltip.
     */
    private static String apiKeyTooltip(ProviderType provider) {
        return provider == ProviderType.LIBRETRANSLATE
                ? "chat_translator.config.api_key.tooltip.optional"
                : "chat_translator.config.api_key.tooltip.required";
    }

    private static final class DynamicScreen extends ClothConfigScreen {
        private final ClientTranslationController controller;
        private final FormState state;
        private final BooleanListEntry enabledEntry;
        private final DropdownBoxEntry<String> providerEntry;
        private final DropdownBoxEntry<String> languageEntry;

        private DynamicScreen(
                Screen parent,
                Component title,
                Map<String, ConfigCategory> categories,
                Identifier background,
                ClientTranslationController controller,
                FormState state,
                BooleanListEntry enabledEntry,
                DropdownBoxEntry<String> providerEntry,
                DropdownBoxEntry<String> languageEntry) {
            super(parent, title, categories, background);
            this.controller = controller;
            this.state = state;
            this.enabledEntry = enabledEntry;
            this.providerEntry = providerEntry;
            this.languageEntry = languageEntry;
        }

        /**
         * Forces `false` so saving never navigates away on its own; the saving runnable opens the
         * next screen itself.
         */
        @Override
        public void saveAll(boolean openOtherScreens) {
            super.saveAll(false);
        }

        /**
         * Runs on every tick, but only a provider value that parses to a different type than
         * `state.provider` triggers a rebuild.
         */
        @Override
        public void tick() {
            super.tick();
            ProviderType selected = parseProvider(providerEntry.getValue(), state.provider);
            if (selected == state.provider) {
                return;
            }
            // The rebuild discards unsaved entry values, so `enabled` and `language` are copied
            // from the live entries first. Base URL, key and model are reset by `switchProvider`
            // anyway.
            state.enabled = enabledEntry.getValue();
            state.language = languageEntry.getValue();
            state.switchProvider(selected);
            // Feedback is null so an earlier save result is not shown on the rebuilt form.
            Minecraft.getInstance().setScreen(build(parent, controller, state, null));
        }
    }

    /**
     * Timeout, concurrency and queue limits have no entries; they pass from `load` to `toConfig`
     * unchanged.
     */
    private static final class FormState {
        private boolean enabled;
        private ProviderType provider;
        private String language;
        private String baseUrl;
        private String apiKey;
        private String model;
        private int timeoutSeconds;
        private int maxConcurrentRequests;
        private int maxQueuedMessages;

        private FormState(TranslatorConfig config) {
            load(config);
        }

        private void load(TranslatorConfig config) {
            enabled = config.enabled();
            // An unknown provider falls back to OpenAI, a null language becomes "", and missing
            // provider settings use that provider's defaults.
            provider = parseProvider(config.provider(), ProviderType.OPENAI);
            language = config.language() == null ? "" : config.language();
            ProviderSettings settings =
                    config.providerSettings() == null ? ProviderSettings.defaults(provider) : config.providerSettings();
            baseUrl = settings.baseUrl();
            apiKey = settings.apiKey();
            model = settings.model();
            timeoutSeconds = config.timeoutSeconds();
            maxConcurrentRequests = config.maxConcurrentRequests();
            maxQueuedMessages = config.maxQueuedMessages();
        }

        /**
         * Clears the key and model and resets the base URL, so values entered for one provider are
         * not carried over to another.
         */
        private void switchProvider(ProviderType selected) {
            provider = selected;
            ProviderSettings settings = ProviderSettings.defaults(selected);
            baseUrl = settings.baseUrl();
            apiKey = "";
            model = "";
        }

        /**
         * Trims the language and blanks the model unless the provider is OpenAI.
         */
        private TranslatorConfig toConfig() {
            return new TranslatorConfig(
                    enabled,
                    provider.configValue(),
                    language == null ? "" : language.trim(),
                    timeoutSeconds,
                    maxConcurrentRequests,
                    maxQueuedMessages,
                    new ProviderSettings(
                            baseUrl,
                            apiKey,
                            provider == ProviderType.OPENAI ? model : ""));
        }
    }
}
