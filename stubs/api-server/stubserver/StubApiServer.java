/*
 * STAND-IN, not the real backend: the app's API server can't be had here, so this is a small working
 * replacement of it. Its state is in memory, seeded from data.json beside this file; it checks
 * passwords and tokens, records what the app changes (favorites, disapprovals, check-outs, settings,
 * statistics, deletions) and answers every call from that state.
 * Start: mvn -q test-compile exec:java@stub-server -Dstub.port=8080   (README)
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class StubApiServer {
    public static final String DATA_FILE = "stubs/api-server/data.json";

    public static class State {
        public Map<String, String> theme;
        public Version version;
        public int signUpOrganizationId;
        public int refreshTokenDays;
        public List<RefreshToken> refreshTokens = new ArrayList<>();
        public List<MemberRecord> members = new ArrayList<>();
        public List<ChildRecord> children = new ArrayList<>();
        public List<OrganizationRecord> organizations = new ArrayList<>();
        public List<JsonObject> statistics = new ArrayList<>();
        public List<JsonObject> checkOuts = new ArrayList<>();
        public List<String> disapprovals = new ArrayList<>();
    }

    public static class Version {
        public int requiredBelow;
        public int recommendedBelow;
        public String requiredMessage;
        public String recommendedMessage;
    }

    public static class RefreshToken {
        public String token;
        public int memberId;
        public Date expiresOn;
    }

    public static class MemberRecord {
        public int id;
        public String firstName, lastName, email, password, phone;
        public int checkInCheckOutPinCode;
        public List<Integer> organizationIds = new ArrayList<>();
        public int lastOrganizationId;
        public Map<String, Boolean> communicationSettings = new HashMap<>();
        public List<Integer> categoryTypeIds = new ArrayList<>();
        public List<Integer> favoriteImageIds = new ArrayList<>();
    }

    public static class ChildRecord {
        public int id;
        public String firstName, lastName;
        public List<Integer> memberIds;
        public int organizationId;
    }

    public static class OrganizationRecord {
        public int id;
        public String name, description, address, phone, email, website;
        public JsonObject product, features;
        public boolean isFaceRecognitionEnabled, isDocumentCenterEnabled, isCheckInCheckOutEnabled;
        public JsonArray locations, sponsorCategories, links;
        public List<CategoryTypeRecord> categoryTypes = new ArrayList<>();
        public List<AlbumRecord> albums = new ArrayList<>();
        public JsonObject rootFolder;
    }

    public static class CategoryTypeRecord {
        public int id;
        public String name;
    }

    public static class AlbumRecord {
        public int id;
        public String name;
        public boolean isRecognitionAlbum;
        public List<JsonObject> imageAssets = new ArrayList<>();
    }

    /** An answer other than 200, with its errorMessage. */
    static class Failure extends RuntimeException {
        final int status;

        Failure(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private static final Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX").create();

    public final State state;
    /** access token -> {member id, organization id} */
    private final Map<String, int[]> sessions = new HashMap<>();
    private HttpServer server;

    public StubApiServer(String dataFile) throws IOException {
        state = gson.fromJson(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8), State.class);
    }

    /** Listens on host:port (0: any free port) and returns the port. */
    public int start(String host, int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(host, port), 0);
        server.createContext("/", this::handle);
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        int port = new StubApiServer(DATA_FILE).start("127.0.0.1", args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Stub API server on http://localhost:" + port + "/");
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        Object answer;
        try {
            String path = exchange.getRequestURI().getPath().substring(1);
            List<Integer> ids = new ArrayList<>();
            Matcher numbers = Pattern.compile("(?<=/)\\d+").matcher(path);
            while (numbers.find()) ids.add(Integer.parseInt(numbers.group()));
            String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            JsonElement body = text.isEmpty() ? null : JsonParser.parseString(text);
            String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/";
            String route = exchange.getRequestMethod() + " " + path.replaceAll("(?<=/)\\d+", "#");
            if (route.equals("GET images/#")) {
                sendImage(exchange, ids.get(0));
                return;
            }
            answer = answer(route, ids, body, exchange.getRequestHeaders().getFirst("Authorization"), exchange.getRequestURI().getQuery(), base);
        } catch (Failure failure) {
            status = failure.status;
            answer = Map.of("errorMessage", failure.getMessage());
        } catch (RuntimeException e) {
            status = 400;
            answer = Map.of("errorMessage", "Bad request: " + e);
        }
        send(exchange, status, "application/json", gson.toJson(answer).getBytes(StandardCharsets.UTF_8));
    }

    private Object answer(String route, List<Integer> ids, JsonElement body, String authorization, String query, String base) {
        switch (route) {
            case "GET theme":
                return Map.of("colors", state.theme);
            case "GET version": {
                int code = Integer.parseInt(query.replaceAll(".*versionCode=(\\d+).*", "$1"));
                boolean required = code < state.version.requiredBelow;
                boolean recommended = !required && code < state.version.recommendedBelow;
                JsonObject result = new JsonObject();
                result.addProperty("isUpdateRequired", required);
                result.addProperty("isUpdateRecommended", recommended);
                result.addProperty("message", required ? state.version.requiredMessage : recommended ? state.version.recommendedMessage : null);
                return result;
            }
            case "POST login": {
                JsonObject login = body.getAsJsonObject();
                MemberRecord member = memberWithEmail(login.get("email").getAsString());
                if (member == null || !member.password.equals(login.get("password").getAsString()))
                    throw new Failure(401, "Wrong email or password.");
                return newSession(member, member.lastOrganizationId, null);
            }
            case "POST token": {
                JsonObject request = body.getAsJsonObject();
                RefreshToken token = state.refreshTokens.stream().filter(t -> t.token.equals(request.get("refreshToken").getAsString())).findFirst().orElse(null);
                MemberRecord member = token == null ? null : member(token.memberId);
                if (member == null) throw new Failure(401, "Unknown refresh token.");
                if (token.expiresOn.before(new Date())) throw new Failure(401, "The refresh token has expired.");
                int organizationId = request.get("organizationId").getAsInt();
                return newSession(member, organizationId == 0 ? member.lastOrganizationId : organizationId, token.token);
            }
            case "POST members": {
                MemberRecord member = gson.fromJson(body, MemberRecord.class);
                if (memberWithEmail(member.email) != null) throw new Failure(409, "That email is already taken.");
                member.id = state.members.stream().mapToInt(m -> m.id).max().orElse(0) + 1;
                member.organizationIds.add(state.signUpOrganizationId);
                member.lastOrganizationId = state.signUpOrganizationId;
                state.members.add(member);
                return newSession(member, member.lastOrganizationId, null);
            }
            default:
                return signedIn(route, ids, body, authorization, base);
        }
    }

    private Object signedIn(String route, List<Integer> ids, JsonElement body, String authorization, String base) {
        int[] session = authorization == null ? null : sessions.get(authorization.replace("Bearer ", ""));
        MemberRecord member = session == null ? null : member(session[0]);
        if (member == null) throw new Failure(401, "Please sign in again.");
        OrganizationRecord organization = organization(session[1]);
        switch (route) {
            case "GET organizations": {
                List<JsonObject> result = new ArrayList<>();
                for (int id : member.organizationIds) result.add(organizationJson(organization(id)));
                return result;
            }
            case "GET organization":
                return organizationJson(organization);
            case "GET organization/sponsors":
                return organization.sponsorCategories;
            case "GET links":
                return organization.links;
            case "GET member":
                return memberJson(member);
            case "PUT member": {
                MemberRecord changes = gson.fromJson(body, MemberRecord.class);
                if (isBlank(changes.firstName) || isBlank(changes.lastName) || isBlank(changes.email))
                    throw new Failure(400, "Name and email can't be empty.");
                MemberRecord other = memberWithEmail(changes.email);
                if (other != null && other != member) throw new Failure(409, "That email is already taken.");
                member.firstName = changes.firstName;
                member.lastName = changes.lastName;
                member.email = changes.email;
                member.phone = changes.phone;
                member.communicationSettings.putAll(changes.communicationSettings);
                return memberJson(member);
            }
            case "DELETE member":
                state.members.remove(member);
                return Map.of();
            case "GET member/categoryTypes": {
                List<JsonObject> result = new ArrayList<>();
                for (CategoryTypeRecord type : organization.categoryTypes) {
                    JsonObject json = gson.toJsonTree(type).getAsJsonObject();
                    json.addProperty("isSelected", member.categoryTypeIds.contains(type.id));
                    result.add(json);
                }
                return result;
            }
            case "PUT member/categoryTypes": {
                List<Integer> chosen = new ArrayList<>();
                for (JsonElement id : body.getAsJsonArray()) chosen.add(id.getAsInt());
                member.categoryTypeIds = chosen;
                return Map.of();
            }
            case "POST statistics": {
                JsonObject event = body.getAsJsonObject();
                event.addProperty("memberId", member.id);
                event.addProperty("organizationId", organization.id);
                state.statistics.add(event);
                return Map.of();
            }
            case "GET albums": {
                List<JsonObject> result = new ArrayList<>();
                for (AlbumRecord album : organization.albums) {
                    JsonObject json = without(album, "imageAssets");
                    JsonArray images = new JsonArray();
                    for (JsonObject image : album.imageAssets)
                        if (!state.disapprovals.contains(member.id + "/" + album.id + "/" + image.get("id").getAsInt()))
                            images.add(imageJson(image, base));
                    json.add("imageAssets", images);
                    result.add(json);
                }
                return result;
            }
            case "GET favorites": {
                JsonObject favorites = new JsonObject();
                favorites.addProperty("id", 0);
                favorites.addProperty("name", "Favorites");
                JsonArray images = new JsonArray();
                for (int id : member.favoriteImageIds) {
                    JsonObject image = image(organization, id);
                    if (image != null) images.add(imageJson(image, base));
                }
                favorites.add("imageAssets", images);
                return favorites;
            }
            case "POST favorites/#":
                if (!member.favoriteImageIds.contains(ids.get(0))) member.favoriteImageIds.add(ids.get(0));
                return Map.of();
            case "DELETE favorites/#":
                member.favoriteImageIds.remove(ids.get(0));
                return Map.of();
            case "POST albums/#/images/#/disapprove":
                state.disapprovals.add(member.id + "/" + ids.get(0) + "/" + ids.get(1));
                return Map.of();
            case "GET children": {
                List<JsonObject> result = new ArrayList<>();
                for (ChildRecord child : state.children)
                    if (child.organizationId == organization.id && child.memberIds.contains(member.id))
                        result.add(without(child, "memberIds", "organizationId"));
                return result;
            }
            case "POST checkouts": {
                JsonObject request = body.getAsJsonObject();
                List<JsonObject> recorded = new ArrayList<>();
                for (JsonElement id : request.getAsJsonArray("childIds")) {
                    JsonObject activity = new JsonObject();
                    activity.addProperty("id", state.checkOuts.size() + recorded.size() + 1);
                    activity.add("childId", id);
                    activity.add("activityType", request.get("activityType"));
                    activity.add("scheduledOn", request.get("scheduledOn"));
                    activity.add("createdOn", gson.toJsonTree(new Date()));
                    recorded.add(activity);
                }
                state.checkOuts.addAll(recorded);
                return recorded;
            }
            case "GET folders/#": {
                JsonObject folder = findFolder(organization.rootFolder, ids.get(0));
                if (folder == null) throw new Failure(404, "No such folder.");
                return folderJson(folder, base);
            }
            default:
                throw new Failure(404, "No such call: " + route);
        }
    }

    private LoginSessionAnswer newSession(MemberRecord member, int organizationId, String refreshToken) {
        member.lastOrganizationId = organizationId;
        LoginSessionAnswer answer = new LoginSessionAnswer();
        answer.accessToken = UUID.randomUUID().toString();
        sessions.put(answer.accessToken, new int[]{member.id, organizationId});
        if (refreshToken == null) {
            RefreshToken token = new RefreshToken();
            token.token = refreshToken = UUID.randomUUID().toString();
            token.memberId = member.id;
            token.expiresOn = new Date(System.currentTimeMillis() + state.refreshTokenDays * 86400000L);
            state.refreshTokens.add(token);
        }
        answer.refreshToken = refreshToken;
        answer.member = memberJson(member);
        return answer;
    }

    static class LoginSessionAnswer {
        String accessToken, refreshToken;
        JsonObject member;
    }

    private MemberRecord member(int id) {
        return state.members.stream().filter(m -> m.id == id).findFirst().orElse(null);
    }

    private MemberRecord memberWithEmail(String email) {
        return state.members.stream().filter(m -> m.email.equalsIgnoreCase(email)).findFirst().orElse(null);
    }

    private OrganizationRecord organization(int id) {
        return state.organizations.stream().filter(o -> o.id == id).findFirst().orElse(null);
    }

    private JsonObject image(OrganizationRecord organization, int id) {
        for (AlbumRecord album : organization.albums)
            for (JsonObject image : album.imageAssets)
                if (image.get("id").getAsInt() == id) return image;
        return null;
    }

    /** The record as JSON without the named fields. */
    private static JsonObject without(Object record, String... fields) {
        JsonObject json = gson.toJsonTree(record).getAsJsonObject();
        for (String field : fields) json.remove(field);
        return json;
    }

    private static JsonObject memberJson(MemberRecord member) {
        return without(member, "password", "organizationIds", "lastOrganizationId", "categoryTypeIds", "favoriteImageIds");
    }

    private static JsonObject organizationJson(OrganizationRecord organization) {
        return without(organization, "sponsorCategories", "links", "categoryTypes", "albums", "rootFolder");
    }

    private static JsonObject imageJson(JsonObject image, String base) {
        JsonObject json = without(image, "color");
        json.addProperty("url", base + "images/" + image.get("id").getAsInt());
        return json;
    }

    private static JsonObject findFolder(JsonObject folder, int id) {
        if (folder.get("id").getAsInt() == id) return folder;
        for (JsonElement sub : folder.getAsJsonArray("folders")) {
            JsonObject found = findFolder(sub.getAsJsonObject(), id);
            if (found != null) return found;
        }
        return null;
    }

    /** The folder with absolute PDF urls, its subfolders too. */
    private static JsonObject folderJson(JsonObject folder, String base) {
        JsonObject json = folder.deepCopy();
        for (JsonElement pdf : json.getAsJsonArray("pdfs"))
            pdf.getAsJsonObject().addProperty("url", base + pdf.getAsJsonObject().get("url").getAsString());
        JsonArray folders = new JsonArray();
        for (JsonElement sub : folder.getAsJsonArray("folders")) folders.add(folderJson(sub.getAsJsonObject(), base));
        json.add("folders", folders);
        return json;
    }

    /** The image's bytes: a PNG filled with the image's colour from the data. */
    private void sendImage(HttpExchange exchange, int id) throws IOException {
        JsonObject image = null;
        for (OrganizationRecord organization : state.organizations)
            if (image == null) image = image(organization, id);
        if (image == null) throw new Failure(404, "No such image.");
        BufferedImage picture = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        Graphics graphics = picture.getGraphics();
        graphics.setColor(Color.decode(image.get("color").getAsString()));
        graphics.fillRect(0, 0, 64, 64);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(picture, "png", png);
        send(exchange, 200, "image/png", png.toByteArray());
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static boolean isBlank(String text) {
        return text == null || text.trim().isEmpty();
    }
}
