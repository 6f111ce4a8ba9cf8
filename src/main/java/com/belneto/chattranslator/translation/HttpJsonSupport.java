/*
 * Sends JSON POST requests with the JDK HttpClient and turns each exchange into a future of a
 * parsed JSON object. post routes both success and failure through read, which maps transport
 * errors, non-2xx statuses and non-object bodies to TranslationException. cancelling ties a
 * derived future back to the underlying exchange, so cancelling the future a caller holds also
 * aborts the HTTP request. mapCancellable gives the same link to callers that map the parsed
 * object further.
 */
package com.belneto.chattranslator.translation;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.ConnectException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.net.http.HttpTimeoutException;
import java.time.Duration;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.function.Function;

/**
 * Posts JSON to a provider and reads its JSON answer. Every failure completes the future with a
 * TranslationException that says what went wrong.
 */
public final class HttpJsonSupport {
    public static final Gson GSON = new Gson();

    private final Duration timeout;
    private final HttpClient client;

    public HttpJsonSupport(int timeoutSeconds) {
        this.timeout = Duration.ofSeconds(timeoutSeconds);
        // The same Duration bounds connecting here and each whole request in post, so
        // timeoutSeconds 5 allows up to 5 seconds for each.
        this.client = HttpClient.newBuilder().connectTimeout(timeout).build();
    }

    /**
     * Sends an Authorization header only when authorization is not null.
     */
    public CompletableFuture<JsonObject> post(String endpoint, JsonObject body, String authorization) {
        HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(endpoint))
                .timeout(timeout)
                .header("Content-Type", "application/json")
                .POST(HttpRequest.BodyPublishers.ofString(GSON.toJson(body)));
        if (authorization != null) {
            request.header("Authorization", authorization);
        }
        CompletableFuture<HttpResponse<String>> exchange =
                client.sendAsync(request.build(), HttpResponse.BodyHandlers.ofString());
        // handle runs read for both outcomes; an exception thrown inside read completes the
        // returned future exceptionally, wrapped in a CompletionException.
        return cancelling(exchange.handle((response, error) -> read(endpoint, response, error)), exchange);
    }

    public static String endpoint(String baseUrl, String path) {
        // Trailing slashes of the base and leading slashes of the path are dropped before joining
        // with exactly one slash: a base ending in v1// and the path /chat give .../v1/chat.
        return baseUrl.replaceAll("/+$", "") + "/" + path.replaceAll("^/+", "");
    }

    /**
     * Cancelling the mapped future cancels the request as well.
     */
    public static <T, R> CompletableFuture<R> mapCancellable(CompletableFuture<T> request, Function<T, R> parser) {
        return cancelling(request.thenApply(parser), request);
    }

    private static <T> CompletableFuture<T> cancelling(CompletableFuture<T> result, CompletableFuture<?> request) {
        result.whenComplete((value, error) -> {
            // The callback runs on any completion, but only a cancelled result is passed on; a
            // normal or failed result leaves the request alone.
            if (result.isCancelled()) {
                request.cancel(true);
            }
        });
        return result;
    }

    private JsonObject read(String endpoint, HttpResponse<String> response, Throwable error) {
        // Failures reaching a handle stage are often wrapped in CompletionException, so the cause
        // is unwrapped before the type checks.
        Throwable cause = error instanceof CompletionException && error.getCause() != null ? error.getCause() : error;
        if (cause instanceof HttpTimeoutException) {
            throw new TranslationException("Request timed out after " + timeout.toSeconds() + " seconds");
        }
        if (cause instanceof ConnectException) {
            throw new TranslationException("Could not connect to " + endpoint);
        }
        if (cause != null) {
            throw new TranslationException("Request failed: " + cause);
        }
        // Integer division accepts the whole 200–299 range: 204 / 100 is 2 and passes, while 404 /
        // 100 is 4 and fails.
        if (response.statusCode() / 100 != 2) {
            throw new TranslationException("HTTP " + response.statusCode() + ": " + errorText(response.body()));
        }
        try {
            // getAsJsonObject throws for arrays and primitives, and parse errors are
            // RuntimeExceptions too, so both land in the one catch below.
            return JsonParser.parseString(response.body()).getAsJsonObject();
        } catch (RuntimeException exception) {
            throw new TranslationException("Response is not a JSON object");
        }
    }

    /**
     * The error text of the usual error bodies ({"error": "..."}, {"error": {"message": "..."}}
     * or {"message": "..."}), else the body itself.
     */
    private static String errorText(String body) {
        try {
            JsonObject json = JsonParser.parseString(body).getAsJsonObject();
            // A body with neither key leaves error null; the resulting NullPointerException is
            // caught and the stripped raw body is used, as for a body that isn't JSON.
            JsonElement error = json.has("error") ? json.get("error") : json.get("message");
            return error.isJsonObject() ? error.getAsJsonObject().get("message").getAsString() : error.getAsString();
        } catch (RuntimeException exception) {
            return body.strip();
        }
    }
}
