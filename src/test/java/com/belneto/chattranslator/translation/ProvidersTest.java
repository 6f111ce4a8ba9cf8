/*
 * Runs each provider end to end: a test starts TranslationServer on a free port with a key and a
 * response delay, builds a TranslationService from a validated TranslatorConfig aimed at it, and
 * waits on the returned futures. translate() awaits success; failure() awaits an exceptional end
 * and digs out the TranslationException or deepest cause. The @AfterEach hook stops whichever
 * server a test started last.
 */
package com.belneto.chattranslator.translation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belneto.chattranslator.config.ProviderSettings;
import com.belneto.chattranslator.config.TranslatorConfig;
import com.belneto.chattranslator.message.MessageFilter;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpServer;

import java.net.ServerSocket;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import translationserver.TranslationServer;

/**
 * The providers as the client joins them, TranslationProviders and TranslationService, against the
 * stand-in translation server on a free loopback port.
 */
class ProvidersTest {
    /**
     * Expected results show each line prefixed on its own and the URL kept.
     */
    private static final String MESSAGE = "Bonjour https://x.y/z\nsalut";

    private HttpServer server;

    @AfterEach
    void stop() {
        if (server != null) {
            server.stop(0);
        }
    }

    private String start(String key, long delayMs) throws Exception {
        server = TranslationServer.start(0, key, delayMs);
        return "http://localhost:" + server.getAddress().getPort();
    }

    private static TranslationService service(String provider, String language, ProviderSettings settings) {
        TranslatorConfig config = new TranslatorConfig(true, provider, language, 5, 1, 10, settings).validated();
        return new TranslationService(TranslationProviders.create(config), 1, 10);
    }

    private static TranslatedMessage translate(TranslationService service, String text, String language) throws Exception {
        // orElseThrow fails the test if MessageFilter rejects the text; the bound stops a hung
        // request from blocking.
        return service.translate(MessageFilter.prepare(text).orElseThrow(), language).get(10, TimeUnit.SECONDS);
    }

    private static Throwable failure(CompletableFuture<?> future) {
        // Waits 15 seconds, past the slow server's 7000 ms delay; a normal result fails the
        // assertion.
        Throwable error = assertThrows(ExecutionException.class, () -> future.get(15, TimeUnit.SECONDS)).getCause();
        // Stops at the first TranslationException, even one with a cause, so message checks read
        // the provider's wording; otherwise ends at the deepest cause.
        while (error.getCause() != null && !(error instanceof TranslationException)) {
            error = error.getCause();
        }
        return error;
    }

    @Test
    void openAiTranslatesLineByLineAndKeepsUrls() throws Exception {
        TranslationService service = service("openai", "zh-CN", new ProviderSettings(start("k", 0) + "/v1/", "k", "any"));
        TranslatedMessage result = translate(service, MESSAGE, "zh-CN");
        assertEquals("[zh-CN] Bonjour https://x.y/z\n[zh-CN] salut", result.text());
        assertFalse(result.sourceMatchesTarget());
        // A Chinese input with a zh-CN target comes back flagged as already in the target
        // language.
        assertTrue(translate(service, "你好", "zh-CN").sourceMatchesTarget());
    }

    @Test
    void openAiAcceptsAFencedAnswer() {
        String content = "```json\n{\"detected_language\": \"fr\", \"translation\": \"Hello\"}\n```";
        // toString quotes and escapes the fenced text so it nests inside the outer JSON.
        String response = "{\"choices\": [{\"message\": {\"content\": " + new JsonPrimitive(content) + "}}]}";
        TranslationResult result = OpenAiTranslationProvider.parseResponse(JsonParser.parseString(response).getAsJsonObject());
        assertEquals(new TranslationResult("fr", "Hello"), result);
    }

    @Test
    void deepLTranslatesAndReportsAWrongKey() throws Exception {
        String baseUrl = start("right", 0);
        TranslatedMessage result = translate(service("deepl", "zh-CN", new ProviderSettings(baseUrl, "right", "")), MESSAGE, "zh-CN");
        // DeepL results carry ZH-HANS where the request asked for zh-CN.
        assertEquals("[ZH-HANS] Bonjour https://x.y/z\n[ZH-HANS] salut", result.text());
        // Same server, wrong key: the error message carries the HTTP status and the server's text.
        Throwable error = failure(service("deepl", "zh-CN", new ProviderSettings(baseUrl, "wrong", ""))
                .translate(MessageFilter.prepare("Hello").orElseThrow(), "zh-CN"));
        assertEquals("HTTP 403: Wrong endpoint or authorization key", error.getMessage());
    }

    @Test
    void libreTranslateWorksWithAndWithoutAKey() throws Exception {
        String baseUrl = start(null, 0);
        assertEquals("[fr] Привет https://x.y/z",
                translate(service("libretranslate", "fr", new ProviderSettings(baseUrl, "", "")), "Привет https://x.y/z", "fr").text());
        // Restarted with key k: the matching key works, an empty one fails.
        stop();
        baseUrl = start("k", 0);
        assertEquals("[fr] hi", translate(service("libretranslate", "fr", new ProviderSettings(baseUrl, "k", "")), "hi", "fr").text());
        assertInstanceOf(TranslationException.class, failure(service("libretranslate", "fr", new ProviderSettings(baseUrl, "", ""))
                .translate(MessageFilter.prepare("hi").orElseThrow(), "fr")));
    }

    @Test
    void timeoutCancelAndRefusedConnectionFail() throws Exception {
        TranslationService slow = service("libretranslate", "fr", new ProviderSettings(start(null, 7000), "", ""));
        // The server answers after 7 seconds, past the client's wait, giving the timeout message.
        assertEquals("Request timed out after 5 seconds", failure(slow.translate(MessageFilter.prepare("hi").orElseThrow(), "fr")).getMessage());

        CompletableFuture<TranslatedMessage> cancelled = slow.translate(MessageFilter.prepare("hi").orElseThrow(), "fr");
        // Cancelled while the slow server still holds it; afterwards no request is tracked.
        slow.cancelAll();
        // failure() expects an ExecutionException, so the cancellation has to arrive as its cause;
        // a future that was itself cancelled would make get throw CancellationException and fail
        // assertThrows.
        assertInstanceOf(CancellationException.class, failure(cancelled));
        assertEquals(0, slow.activeCount());

        int freePort;
        // Binding port 0 then closing at once leaves a free port nobody listens on, so the
        // connection is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            freePort = socket.getLocalPort();
        }
        Throwable refused = failure(service("libretranslate", "fr", new ProviderSettings("http://localhost:" + freePort, "", ""))
                .translate(MessageFilter.prepare("hi").orElseThrow(), "fr"));
        assertTrue(refused.getMessage().startsWith("Could not connect to "), refused.getMessage());
    }
}
