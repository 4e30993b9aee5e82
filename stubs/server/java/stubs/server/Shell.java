/* The backend replacement's answers for the start and the app's shell (update check, push
 * registration, appInit, landing images, log out). */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import static stubs.server.BackendServer.envelope;
import static stubs.server.BackendServer.flat;
import static stubs.server.BackendServer.text;

class Shell {

    static void register(final BackendServer server) {
        server.on("ApiUpdate/checkApiVersion", body -> server.data.getAsJsonObject("apiVersion").deepCopy());
        server.on("Member/checkParseStatus", body -> envelope(!text(body, "memberId").isEmpty(), "", null));
        server.on("Member/appInit", body -> envelope(true, "", server.data.getAsJsonObject("appInit").deepCopy()));
        server.on("Content/getImagesSlider", body -> {
            JsonArray urls = new JsonArray();
            for (JsonElement name : server.array("sliderImages")) {
                urls.add(server.imageUrl(name.getAsString()));
            }
            JsonObject data = new JsonObject();
            data.add("imageUrls", urls);
            return envelope(true, "", data);
        });
        server.on("Member/membermobilelogout", body -> flat(!text(body, "memberId").isEmpty(), null));
    }
}
