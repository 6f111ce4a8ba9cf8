/*
 * Links incoming chat, the configuration manager and the translation service. The receive methods
 * queue filtered chat text while translation is active, and tick turns that queue into
 * asynchronous translations. Each translation gets a placeholder line under its original, which
 * complete later replaces or removes. Joining, disconnecting, chat clearing, revoking and
 * successful reloads all go through invalidateJobs, which bumps the generation, empties the queue
 * and cancels service work. Command handlers (toggle, status, test, reload) report through chat
 * lines built by the static helpers at the end.
 */
package com.belneto.chattranslator.client;

import com.belneto.chattranslator.config.ConfigException;
import com.belneto.chattranslator.config.ConfigurationManager;
import com.belneto.chattranslator.config.TranslatorConfig;
import com.belneto.chattranslator.message.MessageFilter;
import com.belneto.chattranslator.message.PreparedMessage;
import com.belneto.chattranslator.queue.QueueFullException;
import com.belneto.chattranslator.translation.TranslatedMessage;
import com.belneto.chattranslator.translation.TranslationProviders;
import com.belneto.chattranslator.translation.TranslationService;

import java.util.ArrayDeque;
import java.util.Optional;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CompletionException;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.PlayerChatMessage;

/**
 * Queues chat messages received on the client thread and sends them to the translation service,
 * showing each result as a line under the original. Every result is applied back on the client
 * thread through client.execute, and only if its generation is still current; else only its
 * placeholder is removed.
 */
final class ClientTranslationController {
    /**
     * Fixed sample sent by test, which calls orElseThrow on MessageFilter's result and so relies
     * on the filter accepting this text.
     */
    private static final String TEST_TEXT = "Hello, world!";

    private final Minecraft client = Minecraft.getInstance();
    private final ConfigurationManager configuration;
    private final ChatHudBridge hud = new ChatHudBridge(client);
    /**
     * Messages waiting for the next tick; receive fills it only while active, and tick and
     * invalidateJobs empty it.
     */
    private final ArrayDeque<PendingMessage> pendingMessages = new ArrayDeque<>();

    /**
     * Null until a valid configuration has been loaded; on each successful reload the old service
     * is closed and a new one is built.
     */
    private TranslationService translationService;
    /**
     * Id of the joined server, or null after disconnect; toggle, status and isActive all check it.
     */
    private String serverId;
    // Bumped on invalidation so results of older jobs are ignored.
    private long generation;

    ClientTranslationController(ConfigurationManager configuration) {
        this.configuration = configuration;
        // With no valid configuration at startup no service is built, and isActive stays false
        // until a reload succeeds.
        configuration.config().ifPresent(this::replaceTranslationService);
    }

    void receivePlayerMessage(Component renderedMessage, PlayerChatMessage signedMessage) {
        // For a signed message the signed body is translated, and indentation measures how far
        // into the rendered line (for example past a name prefix) that body starts; without a
        // signature the whole rendered string is used, it is found at index 0, and no indent
        // results.
        String text = signedMessage == null ? renderedMessage.getString() : signedMessage.signedContent();
        receive(renderedMessage, text, indentation(renderedMessage.getString(), text));
    }

    void receiveSystemMessage(Component message) {
        // System messages have no separate body, so their translation line is not indented.
        receive(message, message.getString(), "");
    }

    void tick() {
        // Drains the whole queue in one tick, and each message is checked with isActive again, so
        // it is sent only if translation is still active when drained; otherwise it is dropped.
        while (!pendingMessages.isEmpty()) {
            PendingMessage message = pendingMessages.removeFirst();
            if (isActive()) {
                translate(message);
            }
        }
    }

    void join(String joinedServerId) {
        // Jobs for the previous server are invalidated before the new id is stored, so their late
        // results are ignored.
        invalidateJobs();
        serverId = joinedServerId;
        Optional<TranslatorConfig> config = configuration.config();
        if (config.isEmpty()) {
            showConfigError();
            return;
        }
        if (!config.get().enabled()) {
            return;
        }
        // Translation stays off on a server until its id is allowed; the prompt carries a
        // clickable link that runs the toggle command.
        if (!configuration.isServerAllowed(serverId)) {
            Component enable = Component.translatable("chat_translator.permission.enable")
                    .withStyle(style -> style.withColor(ChatFormatting.GREEN)
                            .withUnderlined(true)
                            .withClickEvent(new ClickEvent.RunCommand("/chattranslate toggle")));
            hud.show(Component.translatable("chat_translator.permission.required").append(" ").append(enable));
        }
    }

    void disconnect() {
        invalidateJobs();
        serverId = null;
    }

    void chatCleared() {
        invalidateJobs();
    }

    void toggle() {
        // Permissions are stored per server id, so toggling needs a joined server.
        if (serverId == null) {
            hud.show(error("chat_translator.command.no_server"));
            return;
        }
        try {
            if (configuration.isServerAllowed(serverId)) {
                configuration.revokeServer(serverId);
                // Revoking invalidates queued and running jobs at once; allowing needs no
                // invalidation because nothing was queued while the server was disallowed.
                invalidateJobs();
                hud.show(info("chat_translator.command.disabled", serverId));
            } else {
                configuration.allowServer(serverId);
                hud.show(info("chat_translator.command.enabled", serverId));
            }
        } catch (ConfigException exception) {
            // A failed permission write shows the generic error line with the exception message as
            // hover text.
            hud.show(failure(exception.getMessage()));
        }
    }

    /**
     * Writes the edited config and then reloads it; if the write fails, the reload is skipped and
     * the failure is returned.
     */
    ReloadFeedback saveAndReload(TranslatorConfig value) {
        try {
            configuration.saveConfig(value);
        } catch (ConfigException exception) {
            return reportConfigFailure(exception);
        }
        return reload();
    }

    ReloadFeedback reload() {
        // A failed reload leaves the current service and jobs untouched and only reports the
        // stored failure.
        if (!configuration.reload()) {
            return reportConfigFailure(configuration.configFailure().orElse(null));
        }
        // Old jobs are cancelled on the current service and their generation made stale before
        // that service is closed and replaced.
        invalidateJobs();
        configuration.config().ifPresent(this::replaceTranslationService);
        Component message = info("chat_translator.command.reloaded");
        hud.show(message);
        return new ReloadFeedback(true, message);
    }

    TranslatorConfig editableConfig() {
        return configuration.editableConfig();
    }

    /**
     * Gives failure feedback only when the last load or validation failed; an empty result means
     * the stored configuration is usable.
     */
    Optional<ReloadFeedback> configurationFeedback() {
        return configuration.configFailure()
                .map(exception -> new ReloadFeedback(false, configDetail(exception).copy().withStyle(ChatFormatting.DARK_RED)));
    }

    void status() {
        Optional<TranslatorConfig> config = configuration.config();
        if (config.isEmpty()) {
            showConfigError();
            return;
        }
        TranslatorConfig value = config.get();
        // While not joined to a server, the permission is reported as false; the two job counts
        // fall back to 0 when no service exists.
        boolean allowed = serverId != null && configuration.isServerAllowed(serverId);
        hud.show(info(
                "chat_translator.command.status",
                value.enabled(),
                value.provider(),
                value.language(),
                allowed,
                translationService == null ? 0 : translationService.activeCount(),
                translationService == null ? 0 : translationService.queuedCount()
        ));
    }

    /**
     * Sends the fixed sample through the service without checking the enabled flag or the server
     * permission, then reports the translated text or the error in chat.
     */
    void test() {
        Optional<TranslatorConfig> config = configuration.config();
        if (config.isEmpty() || translationService == null) {
            showConfigError();
            return;
        }
        PreparedMessage prepared = MessageFilter.prepare(TEST_TEXT).orElseThrow();
        hud.show(info("chat_translator.command.testing"));
        // The generation is captured so that a reload, disconnect or chat clear before completion
        // suppresses the report; a cancelled job is also reported silently.
        long jobGeneration = generation;
        translationService.translate(prepared, config.get().language()).whenComplete((result, error) -> client.execute(() -> {
            if (jobGeneration != generation) {
                return;
            }
            if (error == null) {
                hud.show(info("chat_translator.command.test_success", result.text()));
            } else if (!(unwrap(error) instanceof CancellationException)) {
                hud.show(failure(safeMessage(unwrap(error))));
            }
        }));
    }

    private void receive(Component original, String text, String indentation) {
        // Nothing is queued while inactive, and text that MessageFilter rejects gives an empty
        // Optional and is skipped.
        if (!isActive()) {
            return;
        }
        MessageFilter.prepare(text).ifPresent(prepared -> pendingMessages.addLast(
                new PendingMessage(original, prepared, indentation)));
    }

    private void translate(PendingMessage message) {
        // Called only from tick after isActive passed, so the config is present and
        // translationService is non-null here.
        TranslatorConfig config = configuration.config().orElseThrow();
        // The returned handle identifies the placeholder line so complete can later replace or
        // remove exactly that line.
        ChatHudBridge.Handle placeholder = hud.insertBelow(
                message.original(),
                line(message.indentation(), Component.translatable("chat_translator.status.translating"), ChatFormatting.GRAY)
        );
        // Generation and service are captured before the async call; complete compares the
        // captured generation with the current one once back on the client thread.
        long jobGeneration = generation;
        TranslationService service = translationService;
        service.translate(message.prepared(), config.language()).whenComplete(
                (result, error) -> client.execute(() -> complete(jobGeneration, placeholder, message.indentation(), result, error))
        );
    }

    private void complete(
            long jobGeneration,
            ChatHudBridge.Handle placeholder,
            String indentation,
            TranslatedMessage result,
            Throwable error
    ) {
        // A stale job only clears its placeholder, so results from a previous server or
        // configuration never appear.
        if (jobGeneration != generation) {
            hud.remove(placeholder);
            return;
        }
        if (error == null) {
            // When the source already matches the target language, the placeholder is removed and
            // no translation line is kept.
            if (result.sourceMatchesTarget()) {
                hud.remove(placeholder);
            } else {
                hud.replace(placeholder, line(indentation, Component.literal(result.text()), ChatFormatting.AQUA));
            }
            return;
        }
        Throwable cause = unwrap(error);
        // A cancelled job that passes the generation check returns without changing its
        // placeholder.
        if (cause instanceof CancellationException) {
            return;
        }
        // A full queue and any other failure get different keys; the full-queue detail is the raw
        // exception message, while others go through safeMessage.
        if (cause instanceof QueueFullException) {
            hud.replace(placeholder, failureLine(indentation, "chat_translator.error.queue_full", cause.getMessage()));
        } else {
            hud.replace(placeholder, failureLine(indentation, "chat_translator.error.failed", safeMessage(cause)));
        }
    }

    /**
     * Translation runs only when all four hold: joined to a server, a service exists, the config
     * is present and enabled, and the server is allowed.
     */
    private boolean isActive() {
        return serverId != null
                && translationService != null
                && configuration.config().map(TranslatorConfig::enabled).orElse(false)
                && configuration.isServerAllowed(serverId);
    }

    /**
     * The previous service is closed before its replacement is built from the new provider and
     * limits.
     */
    private void replaceTranslationService(TranslatorConfig config) {
        if (translationService != null) {
            translationService.close();
        }
        translationService = new TranslationService(
                TranslationProviders.create(config),
                config.maxConcurrentRequests(),
                config.maxQueuedMessages()
        );
    }

    /**
     * Every job started before this call holds an older generation, so its result is dropped;
     * queued messages are discarded without being sent.
     */
    private void invalidateJobs() {
        generation++;
        pendingMessages.clear();
        if (translationService != null) {
            translationService.cancelAll();
        }
    }

    private void showConfigError() {
        reportConfigFailure(configuration.configFailure().orElse(null));
    }

    private ReloadFeedback reportConfigFailure(ConfigException exception) {
        // A null exception, meaning no failure was recorded, falls back to a generic unavailable
        // message; the detail is shown in chat and also returned as a dark red copy for the
        // caller.
        Component detail = exception == null
                ? Component.translatable("chat_translator.config.error.unavailable")
                : configDetail(exception);
        hud.show(failure(detail));
        return new ReloadFeedback(false, detail.copy().withStyle(ChatFormatting.DARK_RED));
    }

    private String indentation(String rendered, String body) {
        // An index of -1 (body not found) or 0 (body at the start) both mean no indent.
        int bodyIndex = rendered.indexOf(body);
        if (bodyIndex <= 0) {
            return "";
        }
        int prefixWidth = client.font.width(rendered.substring(0, bodyIndex));
        int spaceWidth = Math.max(1, client.font.width(" "));
        // Rounds the prefix width up to whole spaces, capped at 40; for example a prefix 25 pixels
        // wide with 4-pixel spaces gives (25 + 3) / 4 = 7 spaces. The space width is at least 1,
        // so the division cannot be by zero.
        return " ".repeat(Math.min(40, (prefixWidth + spaceWidth - 1) / spaceWidth));
    }

    private static Component line(String indentation, Component text, ChatFormatting color) {
        // Builds a gray arrow after the indent, followed by a copy of the text in the given color,
        // so the caller's component is not restyled.
        return Component.literal(indentation + "↳ ")
                .withStyle(ChatFormatting.GRAY)
                .append(text.copy().withStyle(color));
    }

    private static Component failureLine(String indentation, String key, String detail) {
        // The hover is set on the whole built line, so pointing anywhere on it, arrow included,
        // shows the detail.
        return line(indentation, Component.translatable(key), ChatFormatting.DARK_RED).copy()
                .withStyle(style -> style.withHoverEvent(new HoverEvent.ShowText(Component.literal(detail))));
    }

    private static Component info(String key, Object... arguments) {
        return Component.translatable(key, arguments).withStyle(ChatFormatting.GRAY);
    }

    private static Component error(String key) {
        return Component.translatable(key).withStyle(ChatFormatting.DARK_RED);
    }

    private static Component failure(String detail) {
        return failure(Component.literal(detail));
    }

    /**
     * Shows the generic configuration error text, with the specific detail visible only on hover;
     * test also uses it for translation errors.
     */
    private static Component failure(Component detail) {
        return Component.translatable("chat_translator.error.config")
                .withStyle(style -> style.withColor(ChatFormatting.DARK_RED)
                        .withHoverEvent(new HoverEvent.ShowText(detail)));
    }

    private static Component configDetail(ConfigException exception) {
        return Component.translatable(exception.translationKey(), exception.translationArguments());
    }

    private static Throwable unwrap(Throwable error) {
        Throwable current = error;
        // CompletableFuture callbacks can receive the real error wrapped in CompletionException;
        // this peels every such layer that has a cause.
        while (current instanceof CompletionException && current.getCause() != null) {
            current = current.getCause();
        }
        return current;
    }

    private static String safeMessage(Throwable error) {
        // A null or blank message becomes a fixed fallback; otherwise line breaks turn into spaces
        // and the result is trimmed and cut to 160 characters, so "Timeout\nretry" becomes
        // "Timeout retry".
        String message = error.getMessage();
        if (message == null || message.isBlank()) {
            return "Translation failed";
        }
        String singleLine = message.replace('\r', ' ').replace('\n', ' ').trim();
        return singleLine.substring(0, Math.min(singleLine.length(), 160));
    }

    /**
     * One queued chat line: the original component to place the result under, the filtered text to
     * translate, and the indent for the result line.
     */
    private record PendingMessage(Component original, PreparedMessage prepared, String indentation) {
    }
}
