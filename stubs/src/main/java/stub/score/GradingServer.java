// Stand-in for the grading server that ry.write.score.WordScore asks before it scores
// (WordScore.urlBase, "<urlBase>/regonize"): whether the written strokes can be taken as a
// character at all. WordScore then runs the native scoring library (the stand-in in
// src/main/c/score.c) and passes it the answer as is_wrong = !answer.
// It answers beside the backend stand-in (BackendServer mounts regonize), so the app reaches it
// through the one setting -Dvalreto.endpoint.
package stub.score;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public final class GradingServer {

    private GradingServer() {
    }

    /**
     * Form fields type, data (the written strokes, a JSON array of StrokeData) and name (the
     * character). Answers "true" when at least one written stroke has two or more dots inside its
     * cell, "false" otherwise (nothing legible was written).
     */
    public static void regonize(HttpExchange exchange) throws IOException {
        Map<String, String> form = form(exchange.getRequestBody());
        boolean legible = false;
        try {
            JsonArray strokes = JsonParser.parseString(form.getOrDefault("data", "[]")).getAsJsonArray();
            for (JsonElement element : strokes) {
                JsonObject stroke = element.getAsJsonObject();
                float left = number(stroke, "startX"), top = number(stroke, "startY");
                float right = number(stroke, "endX"), bottom = number(stroke, "endY");
                int inside = 0;
                for (JsonElement dot : stroke.getAsJsonArray("list")) {
                    float x = number(dot.getAsJsonObject(), "x"), y = number(dot.getAsJsonObject(), "y");
                    if ((right <= left || (x >= left && x <= right)) && (bottom <= top || (y >= top && y <= bottom))) {
                        inside++;
                    }
                }
                legible |= inside >= 2;
            }
        } catch (RuntimeException malformed) {
            legible = false;
        }
        byte[] body = String.valueOf(legible).getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static float number(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? 0f : value.getAsFloat();
    }

    private static Map<String, String> form(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        in.transferTo(bytes);
        Map<String, String> form = new HashMap<>();
        for (String pair : bytes.toString(StandardCharsets.UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }
}
