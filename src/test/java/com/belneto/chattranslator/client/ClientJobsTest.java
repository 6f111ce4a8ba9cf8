/*
 * Runs end-to-end scenarios against the game client started as a separate JVM and a local HTTP
 * translation server. A test may first write both config files through configure, then starts the
 * client in a temporary game directory. It feeds the client command lines such as :join, chat
 * lines and /chattranslate subcommands, and checks the printed output with await. Client gathers
 * the child's merged output on a virtual thread into a shared buffer. Each await searches forward
 * from the previous match, so expected lines must be listed in the order they are printed.
 */
package com.belneto.chattranslator.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import com.belneto.chattranslator.config.TranslatorConfig;
import com.google.gson.Gson;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

import net.minecraft.client.main.Main;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import translationserver.TranslationServer;

/**
 * The jobs as a player tries them: the stand-in game client's start in its own process, driven by
 * typed lines, against the stand-in translation server.
 */
class ClientJobsTest {
    /**
     * JUnit gives each test a fresh directory, which the child process receives as its game
     * directory.
     */
    @TempDir
    Path game;

    private HttpServer server;
    private Client client;

    @AfterEach
    void stop() throws Exception {
        // A test that never started a client or server leaves these null, hence the checks; the
        // client is closed before the server it talks to.
        if (client != null) {
            client.close();
        }
        if (server != null) {
            server.stop(0);
        }
    }

    /** An OpenAI-compatible config pointed at a new stand-in server that wants the key "k". */
    private void configure(String key, long delayMs, int maxQueued, boolean allowed) throws Exception {
        // Port 0 lets the system pick a free port, which is read back below for base_url; any key
        // other than "k" makes requests fail, as the 401 lines in later tests show.
        server = TranslationServer.start(0, "k", delayMs);
        Files.createDirectories(game.resolve("config"));
        Files.writeString(config(), """
                {"enabled": true, "provider": "openai", "language": "zh-CN", "timeout_seconds": 5,
                 "max_concurrent_requests": 1, "max_queued_messages": %d,
                 "provider_settings": {"base_url": "http://localhost:%d/v1", "api_key": "%s", "model": "any"}}
                """.formatted(maxQueued, server.getAddress().getPort(), key));
        // With allowed false the permission file is an empty object, so the joined server starts
        // out not allowed.
        Files.writeString(game.resolve("config/chat_translator_servers.json"),
                allowed ? "{\"allowed_servers\": [\"play.example.net\"]}" : "{}");
    }

    private Path config() {
        return game.resolve("config/chat_translator.json");
    }

    private Client start() throws IOException {
        client = new Client(game);
        return client;
    }

    @Test
    void firstStartWritesTheDefaultsAndRegistersTheCommand() throws Exception {
        // No configure call here: the client starts with no config files, and the command reports
        // that the default config has no model.
        start().type("/chattranslate");
        client.await("Chat Translator error (hover for details) [A model is required for the OpenAI-compatible provider.]");
        // The file written on first start must parse back to exactly the defaults.
        assertEquals(TranslatorConfig.defaults(), new Gson().fromJson(Files.readString(config()), TranslatorConfig.class));
        assertTrue(Files.readString(game.resolve("config/chat_translator_servers.json")).contains("allowed_servers"));
    }

    @Test
    void joiningShowsThePermissionLineOrTheConfigError() throws Exception {
        start().type(":join play.example.net");
        client.await("Chat Translator error (hover for details) [A model is required for the OpenAI-compatible provider.]");
        // Each close ends the child, so the next start reads the rewritten files afresh.
        client.close();
        configure("k", 0, 100, false);
        start().type(":join play.example.net");
        client.await("Chat Translator is off on this server. [Enable] {/chattranslate toggle}");
        client.close();
        // With translation disabled the permission prompt must not show even though the server
        // isn't allowed; status is typed so there is a line to wait for.
        Files.writeString(config(), Files.readString(config()).replace("\"enabled\": true", "\"enabled\": false"));
        start().type(":join play.example.net", "/chattranslate status");
        assertFalse(client.await("Chat Translator: enabled false").contains("is off on this server"));
    }

    @Test
    void toggleAllowsThenRevokesTheServer() throws Exception {
        configure("k", 0, 100, false);
        start().type("/chattranslate toggle");
        client.await("Join a server first.");
        // The address is typed in mixed case: the chat message keeps it as typed, while the file
        // checked next stores it in lower case.
        client.type(":join Play.Example.net", "/chattranslate toggle");
        client.await("Chat translation allowed on Play.Example.net.");
        Path servers = game.resolve("config/chat_translator_servers.json");
        assertTrue(Files.readString(servers).contains("\"play.example.net\""));
        client.type("/chattranslate toggle");
        client.await("Chat translation revoked on Play.Example.net.");
        assertFalse(Files.readString(servers).contains("play.example.net"));
    }

    @Test
    void playerAndSystemChatIsTranslatedUnderTheMessage() throws Exception {
        configure("k", 0, 100, true);
        // In the Java string \\n is a backslash and an n, which the client turns into a two-line
        // message. The other lines cover a URL kept through translation, a Chinese line, a URL
        // with a number, a system message and an overlay; the expected chat below shows which of
        // them get a translation.
        start().type(":join play.example.net", "<Alex> Bonjour https://x.y/z", "<Alex> one\\ntwo", "<Bob> 你好",
                "<Bob> https://x.y 123", ":system Server restarts soon", ":overlay Health low");
        // Status is typed only after the last translation appears; its "active 0, queued 0" then
        // confirms no work is pending before the chat is compared.
        client.await("↳ [zh-CN] Server restarts soon");
        client.type("/chattranslate status");
        String chat = client.await("active 0, queued 0");
        // Cutting at the last == chat == header limits the check to the most recent chat listing.
        chat = chat.substring(chat.lastIndexOf("== chat =="));
        // Player translations follow their message indented behind ↳ and the language tag, and the
        // second line of a multi-line translation carries the tag without the arrow. The system
        // translation is not indented, and lines with no translation have nothing under them.
        assertTrue(chat.contains("""
                <Alex> Bonjour https://x.y/z
                          ↳ [zh-CN] Bonjour https://x.y/z
                <Alex> one
                two
                          ↳ [zh-CN] one
                [zh-CN] two
                <Bob> 你好
                <Bob> https://x.y 123
                Server restarts soon
                ↳ [zh-CN] Server restarts soon
                Chat Translator: enabled true, provider openai, language zh-CN, allowed here true, active 0, queued 0
                """), chat);
        // Overlay text must not reach the chat at all, translated or not.
        assertFalse(chat.contains("Health low"));
    }

    @Test
    void failuresAndAFullQueueShowTheirLines() throws Exception {
        // The wrong key makes each request fail with 401. The delay keeps the first request busy
        // and the queue of one holds the second, so the third is rejected. The rejection line is
        // awaited first because it prints before the delayed failure.
        configure("wrong", 500, 1, true);
        start().type(":join play.example.net", "<A> one", "<A> two", "<A> three");
        client.await("↳ Too many messages at once; not translated [Translation queue is full]");
        client.await("↳ Translation failed (hover for details) [HTTP 401: Incorrect API key provided]");
    }

    @Test
    void reloadAndTestUseTheNewSettingsAndKeepThemWhenTheFileBreaks() throws Exception {
        configure("wrong", 0, 100, false);
        start().type("/chattranslate test");
        client.await("Chat Translator error (hover for details) [HTTP 401: Incorrect API key provided]");
        Files.writeString(config(), Files.readString(config()).replace("wrong", "k"));
        client.type("/chattranslate reload", "/chattranslate test");
        client.await("Chat Translator config reloaded.");
        client.await("Test translation: [zh-CN] Hello, world!");
        // After the file breaks, reload reports the malformed JSON, yet the test still translates
        // with the last working settings.
        Files.writeString(config(), "{ broken");
        client.type("/chattranslate reload", "/chattranslate test");
        client.await("Chat Translator error (hover for details) [chat_translator.json is not valid JSON.]");
        client.await("Test translation: [zh-CN] Hello, world!");
    }

    @Test
    void staleTranslationsNeverShow() throws Exception {
        // Each :wait 0.3 leaves a request pending against the 1000 ms delay. Then leaving,
        // clearing the chat, reloading or revoking permission must discard it, and :wait 1.5 gives
        // every delayed answer time to arrive before status is checked.
        configure("k", 1000, 100, true);
        start().type(":join play.example.net", "<A> one", ":wait 0.3", ":leave", ":join play.example.net",
                "<A> two", ":wait 0.3", ":clear", "<A> three", ":wait 0.3", "/chattranslate reload",
                "<A> four", ":wait 0.3", "/chattranslate toggle", ":wait 1.5", "/chattranslate status");
        String output = client.await("allowed here false");
        // No translation may appear anywhere, and no line containing Translating may remain in the
        // final chat listing.
        assertFalse(output.contains("↳ [zh-CN]"), output);
        assertFalse(output.substring(output.lastIndexOf("== chat ==")).contains("Translating"), output);
    }

    @Test
    void settingsScreenSwitchesProviderSavesAndReports() throws Exception {
        // No key is passed to this server and no config is written, so the screen opens on the
        // defaults with the red missing-model line in row 1.
        server = TranslationServer.start(0, null, 0);
        start().type(":join play.example.net", "/chattranslate toggle", ":config");
        client.await("1. (red) A model is required for the OpenAI-compatible provider.");
        // Numbering follows the screen as printed: while the red line holds row 1 the fields start
        // at row 2. Once the LibreTranslate settings are valid that line goes, so Target language
        // moves up to row 3 and Base URL takes row 4, as asserted next.
        client.type(":set 2 true", ":set 4 fr", ":set 3 libretranslate");
        String screen = client.await("5. API key:  [Optional; only servers that ask for one need it.]");
        screen = screen.substring(screen.lastIndexOf("== Chat Translator =="));
        assertTrue(screen.contains("3. Target language: fr") && screen.contains("4. Base URL: http://localhost:5000,"), screen);
        assertFalse(screen.contains("Model"));
        client.type(":set 4 http://localhost:" + server.getAddress().getPort(), ":save");
        client.await("1. (green) Chat Translator config reloaded.");
        assertTrue(Files.readString(config()).contains("\"provider\": \"libretranslate\""));
        // After a save the green line takes row 1 again and pushes Base URL to row 5; an address
        // with no scheme is then rejected with a red line.
        client.type(":set 5 localhost", ":save");
        client.await("1. (red) The base URL must be an http or https URL.");
        // Closing the screen and sending chat shows the saved provider and language in use.
        client.type(":close", "<A> hi");
        client.await("↳ [fr] hi");
    }

    /** The stand-in client in its own process, typed to and read as a player would. */
    private static final class Client implements AutoCloseable {
        private final Process process;
        private final Writer input;
        /**
         * A StringBuffer, because the reader thread appends while await reads from the test
         * thread.
         */
        private final StringBuffer output = new StringBuffer();
        /**
         * Only the test thread touches this; it marks where the next search starts.
         */
        private int seen;

        Client(Path game) throws IOException {
            // The child's classpath holds only the jars or class directories that the client's and
            // Gson's classes were loaded from.
            String classpath = String.join(File.pathSeparator, location(Main.class), location(Gson.class));
            // The running JDK's java binary is used, with stdout in UTF-8 so the arrow and Chinese
            // text compare exactly; stderr is merged into the same stream.
            process = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                    "-Dstdout.encoding=UTF-8", "-cp", classpath, Main.class.getName(), game.toString())
                    .redirectErrorStream(true).start();
            input = process.outputWriter(StandardCharsets.UTF_8);
            // The reader runs until the child's output ends, buffering each line as it arrives.
            Thread.ofVirtual().start(() -> new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))
                    .lines().forEach(line -> output.append(line).append('\n')));
        }

        private static String location(Class<?> type) {
            try {
                return Path.of(type.getProtectionDomain().getCodeSource().getLocation().toURI()).toString();
            } catch (Exception exception) {
                throw new IllegalStateException(exception);
            }
        }

        void type(String... lines) throws IOException {
            // All lines go in one write ending in a newline, so each arrives as its own typed
            // line.
            input.write(String.join("\n", lines) + "\n");
            input.flush();
        }

        /** Waits for the text to be printed after what the last call found; returns all output. */
        String await(String text) throws InterruptedException {
            // Polls every 20 ms for up to 15 seconds.
            for (long deadline = System.currentTimeMillis() + 15_000; System.currentTimeMillis() < deadline; Thread.sleep(20)) {
                int at = output.indexOf(text, seen);
                if (at >= 0) {
                    // Moving past the match means a later await for the same text needs a new
                    // occurrence.
                    seen = at + text.length();
                    return output.toString();
                }
            }
            // fail always throws; its generic return type lets it stand as the result.
            return fail("Not printed: " + text + "\n" + output);
        }

        @Override
        public void close() throws Exception {
            // Closing stdin ends the typed input; a child still running after 10 seconds is
            // killed.
            input.close();
            if (!process.waitFor(10, TimeUnit.SECONDS)) {
                process.destroyForcibly();
            }
        }
    }
}
