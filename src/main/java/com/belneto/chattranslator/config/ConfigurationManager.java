/*
 * Holds the validated translator config and the per-server permission list, both loaded from JSON
 * files in one directory, plus the last load error. reload reads both files and swaps in the new
 * state only after both load and the config validates, so a failed reload keeps the last working
 * config while the error becomes available through configFailure. Every method that reads or
 * changes this state is synchronized on the manager, and permission changes are written to disk as
 * they happen.
 */
package com.belneto.chattranslator.config;

import java.nio.file.Path;
import java.util.Optional;

public final class ConfigurationManager {
    private final Path configPath;
    private final Path permissionsPath;
    private TranslatorConfig config;
    private TranslatorConfig editableConfig;
    private ServerPermissions permissions;
    private ConfigException configError;

    public ConfigurationManager(Path configDirectory) {
        this.configPath = configDirectory.resolve("chat_translator.json");
        this.permissionsPath = configDirectory.resolve("chat_translator_servers.json");
        // Starts with an empty permission list so that isServerAllowed still works when the first
        // load fails.
        this.permissions = new ServerPermissions();
        reload();
    }

    public synchronized boolean reload() {
        // Cleared first so that if loading fails, editableConfig falls back to defaults.
        editableConfig = null;
        try {
            TranslatorConfig candidateConfig = JsonFileStore.loadOrCreate(
                    configPath, TranslatorConfig.class, TranslatorConfig.defaults());
            // The raw config is kept for editing before validation runs, so a file that loads but
            // fails validation can still be opened and corrected.
            editableConfig = candidateConfig;
            ServerPermissions candidatePermissions = JsonFileStore.loadOrCreate(
                    permissionsPath, ServerPermissions.class, new ServerPermissions());
            // Reached only when both files loaded and the config validated; the fields are
            // replaced together and the old error is cleared.
            this.config = candidateConfig.validated();
            this.permissions = candidatePermissions;
            this.configError = null;
            return true;
        } catch (ConfigException exception) {
            // config and permissions keep their previous values, so config stays null if the very
            // first load fails.
            this.configError = exception;
            return false;
        }
    }

    public synchronized Optional<TranslatorConfig> config() {
        return Optional.ofNullable(config);
    }

    public synchronized Optional<String> configError() {
        return Optional.ofNullable(configError).map(Throwable::getMessage);
    }

    public synchronized Optional<ConfigException> configFailure() {
        return Optional.ofNullable(configError);
    }

    public synchronized TranslatorConfig editableConfig() {
        return editableConfig == null ? TranslatorConfig.defaults() : editableConfig;
    }

    public synchronized void saveConfig(TranslatorConfig value) {
        // Only writes the file; reload must run afterwards for the new values to take effect.
        JsonFileStore.write(configPath, value);
    }

    public synchronized boolean isServerAllowed(String serverId) {
        return permissions.isAllowed(serverId);
    }

    public synchronized boolean allowServer(String serverId) {
        // The file is rewritten only when the set actually changed, and the return value says
        // whether it did.
        boolean changed = permissions.allow(serverId);
        if (changed) {
            JsonFileStore.write(permissionsPath, permissions);
        }
        return changed;
    }

    public synchronized boolean revokeServer(String serverId) {
        boolean changed = permissions.revoke(serverId);
        if (changed) {
            JsonFileStore.write(permissionsPath, permissions);
        }
        return changed;
    }

    public Path configPath() {
        return configPath;
    }

    public Path permissionsPath() {
        return permissionsPath;
    }
}
