// Stand-in for the translation services the mod calls: one loopback HTTP server that answers the
// LibreTranslate (/translate), DeepL (/v2/translate) and OpenAI-compatible (.../chat/completions)
// APIs. It is not a translator: it tells the language by the script of the text's letters, and
// "translates" by marking the text with the target language, e.g. "[zh-CN] Hello", leaving it as
// it is when it is already in the target language.
package translationserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.concurrent.Executors;

/**
 * Requests run on pool threads, and each one waits out the fixed delay once its body has been
 * parsed, so key failures and 404 answers are delayed too, unlike a real service.
 */
public final class TranslationServer {
    private final String key;
    private final long delayMs;

    private TranslationServer(String key, long delayMs) {
        this.key = key;
        this.delayMs = delayMs;
    }

    /** Settings: --port N (5000), --key K (none: any key or none is taken), --delay-ms N (0). */
    public static void main(String[] args) throws IOException {
        int port = 5000;
        String key = null;
        long delayMs = 0;
        for (int index = 0; index < args.length; index += 2) {
            String value = index + 1 < args.length ? args[index + 1] : "";
            switch (args[index]) {
                case "--port" -> port = Integer.parseInt(value);
                case "--key" -> key = value;
                case "--delay-ms" -> delayMs = Long.parseLong(value);
                default -> throw new IllegalArgumentException("Unknown setting " + args[index]);
            }
        }
        start(port, key, delayMs);
        System.out.println("Stand-in translation server on http://localhost:" + port
                + (key == null ? "" : ", key " + key) + (delayMs == 0 ? "" : ", answering after " + delayMs + " ms"));
    }

    public static HttpServer start(int port, String key, long delayMs) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        TranslationServer handler = new TranslationServer(key, delayMs);
        server.createContext("/", exchange -> {
            try (exchange) {
                handler.handle(exchange);
            } catch (IOException exception) {
                // The client went away, as a cancelled or timed-out request does.
            }
        });
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        return server;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        JsonObject request;
        try {
            request = JsonParser.parseString(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8))
                    .getAsJsonObject();
        } catch (RuntimeException exception) {
            send(exchange, 400, error("The body is not a JSON object"));
            return;
        }
        try {
            Thread.sleep(delayMs);
        } catch (InterruptedException exception) {
            Thread.currentThread().interrupt();
        }
        if (path.equals("/translate")) {
            if (key != null && !(request.has("api_key") && key.equals(request.get("api_key").getAsString()))) {
                send(exchange, 403, error("Invalid API key"));
                return;
            }
            String target = request.get("target").getAsString();
            // q is read as a single string, whereas LibreTranslate also takes an array of texts
            // and answers with arrays.
            String text = request.get("q").getAsString();
            JsonObject detected = new JsonObject();
            detected.addProperty("language", detect(text));
            JsonObject answer = new JsonObject();
            // Only the language is given, whereas LibreTranslate's detectedLanguage also carries a
            // confidence number.
            answer.add("detectedLanguage", detected);
            answer.addProperty("translatedText", translate(text, target));
            send(exchange, 200, answer);
        } else if (path.equals("/v2/translate")) {
            if (key != null && !("DeepL-Auth-Key " + key).equals(authorization)) {
                send(exchange, 403, message("Wrong endpoint or authorization key"));
                return;
            }
            String target = request.get("target_lang").getAsString();
            JsonArray translations = new JsonArray();
            for (JsonElement text : request.getAsJsonArray("text")) {
                JsonObject translation = new JsonObject();
                translation.addProperty("detected_source_language", detect(text.getAsString()).toUpperCase(Locale.ROOT));
                translation.addProperty("text", translate(text.getAsString(), target));
                translations.add(translation);
            }
            JsonObject answer = new JsonObject();
            answer.add("translations", translations);
            send(exchange, 200, answer);
        } else if (path.endsWith("/chat/completions")) {
            if (key != null && !("Bearer " + key).equals(authorization)) {
                JsonObject error = new JsonObject();
                // OpenAI's error object also carries type and code fields besides the message.
                error.add("error", message("Incorrect API key provided"));
                send(exchange, 401, error);
                return;
            }
            chatCompletion(exchange, request);
        } else {
            send(exchange, 404, error("No such endpoint: " + path));
        }
    }

    /** Reads "Target language: X\nChat text:\n..." from the last user message. */
    private static void chatCompletion(HttpExchange exchange, JsonObject request) throws IOException {
        String prompt = "";
        for (JsonElement message : request.getAsJsonArray("messages")) {
            if (message.getAsJsonObject().get("role").getAsString().equals("user")) {
                prompt = message.getAsJsonObject().get("content").getAsString();
            }
        }
        String[] parts = prompt.split("\n", 3);
        if (parts.length < 3 || !parts[0].startsWith("Target language: ")) {
            send(exchange, 400, error("Expected 'Target language: X', 'Chat text:' and the text"));
            return;
        }
        String text = parts[2];
        JsonObject content = new JsonObject();
        content.addProperty("detected_language", detect(text));
        content.addProperty("translation", translate(text, parts[0].substring("Target language: ".length())));
        JsonObject message = new JsonObject();
        message.addProperty("role", "assistant");
        // The content is always this JSON object, whereas a real model answers with whatever text
        // the prompt draws from it.
        message.addProperty("content", content.toString());
        // The choice holds only the message, whereas OpenAI's also has index and finish_reason,
        // and its answer an id, model and usage.
        JsonObject choice = new JsonObject();
        choice.add("message", message);
        JsonArray choices = new JsonArray();
        choices.add(choice);
        JsonObject answer = new JsonObject();
        answer.add("choices", choices);
        send(exchange, 200, answer);
    }

    /** The language of the text's letters by their script: kana ja, Hangul ko, Han zh, Cyrillic ru, else en. */
    static String detect(String text) {
        boolean han = false;
        boolean cyrillic = false;
        for (int character : text.codePoints().filter(Character::isLetter).toArray()) {
            switch (Character.UnicodeScript.of(character)) {
                case HIRAGANA, KATAKANA -> {
                    return "ja";
                }
                case HANGUL -> {
                    return "ko";
                }
                case HAN -> han = true;
                case CYRILLIC -> cyrillic = true;
                default -> {
                }
            }
        }
        return han ? "zh" : cyrillic ? "ru" : "en";
    }

    static String translate(String text, String target) {
        String primary = target.toLowerCase(Locale.ROOT).split("[-_]")[0];
        return primary.equals(detect(text)) ? text : "[" + target + "] " + text;
    }

    private static JsonObject error(String text) {
        JsonObject body = new JsonObject();
        body.addProperty("error", text);
        return body;
    }

    private static JsonObject message(String text) {
        JsonObject body = new JsonObject();
        body.addProperty("message", text);
        return body;
    }

    private static void send(HttpExchange exchange, int status, JsonObject body) throws IOException {
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        System.out.println("POST " + exchange.getRequestURI().getPath() + " -> " + status);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
    }
}
