/*
 * A stand-in for the TV web service that ApiClient calls, which can't be reached here. It serves
 * ApiClient's calls on 127.0.0.1, at a free port, from data.json beside it, and answers each
 * picture path of the data as a URL on itself, where it serves picture.png.
 */
package tvservice;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileReader;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class TvService {
    private static final String DIR = "stubs/tvservice/";

    private final JsonObject data;
    /** The user id of each live access token. */
    private final Map<String, String> sessions = new HashMap<>();
    private final String base;

    private TvService(String base) throws IOException {
        this.base = base;
        try (FileReader reader = new FileReader(DIR + "data.json", StandardCharsets.UTF_8)) {
            data = JsonParser.parseReader(reader).getAsJsonObject();
        }
    }

    /** Starts the stand-in and returns its endpoint. */
    public static String start() throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        TvService service = new TvService("http://127.0.0.1:" + server.getAddress().getPort());
        server.createContext("/", service::handle);
        server.start();
        return service.base;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body;
        if (path.startsWith("/img/")) {
            body = Files.readAllBytes(Paths.get(DIR + "picture.png"));
            exchange.getResponseHeaders().set("Content-Type", "image/png");
        } else {
            Map<?, ?> request = Map.of();
            for (String parameter : exchange.getRequestURI().getRawQuery().split("&")) {
                if (parameter.startsWith("P1=")) {
                    request = new Gson().fromJson(URLDecoder.decode(parameter.substring(3), StandardCharsets.UTF_8), Map.class);
                }
            }
            body = answer(path, request).toString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
        }
        exchange.sendResponseHeaders(200, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    private synchronized JsonObject answer(String call, Map<?, ?> request) {
        Object token = request.get("accToken");
        String userId = sessions.get(token);
        JsonArray catalogue = data.getAsJsonObject("catalogues").getAsJsonArray(call.contains("Noes") ? "Noes" : "Es");
        JsonObject reply = reply("1", null, null);

        switch (call) {
            case "/doLogin3.awp":
                JsonElement id = data.getAsJsonObject("devices").get((String) request.get("devId"));
                if (id == null) {
                    return reply("0", "1", "Dispositivo no registrado;Contacte con su proveedor");
                }
                String newToken = UUID.randomUUID().toString();
                sessions.put(newToken, id.getAsString());
                reply.addProperty("accToken", newToken);
                reply.add("user", JsonParser.parseString("{\"id\":" + id + "}"));
                reply.add("countryCode", user(id.getAsString()).get("country"));
                return reply;
            case "/checkToken3.awp":
                return userId == null ? reply("0", "0", null) : reply;
            case "/closeSess2.awp":
                return sessions.remove(token) == null ? reply("0", "0", null) : reply;
            case "/getCatsEs.awp":
            case "/getCatsNoes.awp":
                if (userId == null) {
                    return reply("0", "0", null);
                }
                JsonArray categories = new JsonArray();
                for (JsonElement category : catalogue) {
                    JsonObject copy = withPicture(category);
                    copy.remove("channels");
                    categories.add(copy);
                }
                reply.add("categories", categories);
                return reply;
            default: // getChansEs3.awp and getChansNoes3.awp
                Object catCode = request.get("catCode");
                JsonArray channels = null;
                for (JsonElement category : catalogue) {
                    if (category.getAsJsonObject().get("catId").getAsString().equals(catCode)) {
                        channels = category.getAsJsonObject().getAsJsonArray("channels");
                    }
                }
                if (userId == null) {
                    reply = reply("0", "0", "Su sesión ha caducado");
                } else if (channels == null) {
                    reply = reply("0", "1", "Categoría no encontrada;Vuelva a intentarlo");
                } else if (!user(userId).getAsJsonArray("plan").contains(new JsonPrimitive((String) catCode))) {
                    reply = reply("0", "2", "Esta categoría no está en su plan;Consulte nuestros planes");
                }
                // Errors carry an empty list too: the app looks for the list before opstatus.
                JsonObject list = new JsonObject();
                list.add("channels", new JsonArray());
                if (reply.get("opstatus").getAsString().equals("1")) {
                    for (JsonElement channel : channels) {
                        list.getAsJsonArray("channels").add(withPicture(channel));
                    }
                }
                reply.add("data", list);
                return reply;
        }
    }

    private JsonObject user(String id) {
        return data.getAsJsonObject("users").getAsJsonObject(id);
    }

    private static JsonObject reply(String opstatus, String sessUid, String errorMsg) {
        JsonObject reply = new JsonObject();
        reply.addProperty("opstatus", opstatus);
        reply.addProperty("sessUid", sessUid);
        reply.addProperty("errorMsg", errorMsg);
        return reply;
    }

    private JsonObject withPicture(JsonElement element) {
        JsonObject copy = element.getAsJsonObject().deepCopy();
        copy.addProperty("picture", base + copy.get("picture").getAsString());
        return copy;
    }
}
