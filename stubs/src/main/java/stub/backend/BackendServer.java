// Stand-in for the app's HTTP backend: the api, gate and shared servers behind the three base URLs
// in app/valreto/config/EndpointConfig.kt (Retrofit interface app/http/client/ApiService.java),
// plus the STS call account/OSS/getOSS/. A small working server: in memory, seeded from
// stub/backend/seed.json, answering with the JSON shapes of com.fennevex.valreto.model and
// HttpResponse (errorCode 0 = OK). Run it with
//   java -cp stubs/target/classes:<gson jar> stub.backend.BackendServer [port]
// (it also starts the storage stand-in in front of it, see StorageServer.forwardTo, and prints the
// one address to start the app with: -Dvalreto.endpoint=http://127.0.0.1:<port>/); tests call
// start(0)/stop(). The grading stand-in (stub.score.GradingServer) answers beside it.
package stub.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import stub.score.GradingServer;
import stub.storage.StorageServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.time.DayOfWeek;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.stream.Collectors;

public final class BackendServer {

    /** How long an access token lives; after that the server answers 1123 until it is refreshed. */
    public static volatile long tokenLifetimeMillis = 2 * 60 * 60 * 1000L;

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    static final SecureRandom RANDOM = new SecureRandom();

    private static HttpServer server;
    private static ExecutorService executor;
    private static Store store;
    private static final Map<String, Function<Req, Object>> ROUTES = new HashMap<>();

    /** The storage stand-in's placeholders, served for every image and video the app shows. */
    static final String IMAGE = "valreto-img/placeholder.png", VIDEO = "valreto-video/placeholder.mp4";

    private BackendServer() {
    }

    public static void main(String[] args) throws IOException {
        int port = start(0);
        StorageServer front = new StorageServer().forwardTo("http://127.0.0.1:" + port + "/")
                .start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Backend and storage stand-ins on " + front.getBaseUrl());
    }

    /** Starts the server on 127.0.0.1; port 0 takes any free port. Returns the bound port. */
    public static synchronized int start(int port) throws IOException {
        if (server != null) {
            return server.getAddress().getPort();
        }
        store = Store.seeded();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", BackendServer::handle);
        server.createContext("/regonize", GradingServer::regonize);
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.start();
        return server.getAddress().getPort();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
            store = null;
        }
    }

    // ==================== HTTP plumbing ====================

    /** Thrown by a handler to answer with a non-zero errorCode. */
    static final class ApiError extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;

        ApiError(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    /** Query parameters and form fields of one request; a repeated name keeps every value. */
    static final class Req {
        final Map<String, List<String>> params = new HashMap<>();
        final String path;

        Req(String path) {
            this.path = path;
        }

        /** The last value: TokenInterceptor appends a fresh token after the stale one. */
        String get(String name) {
            List<String> values = params.get(name);
            return values == null || values.isEmpty() ? null : values.get(values.size() - 1);
        }

        String need(String name) {
            String value = get(name);
            if (value == null || value.isEmpty()) throw new ApiError(1002, "missing " + name);
            return value;
        }

        int num(String name, int def) {
            String value = get(name);
            if (value == null || value.isEmpty()) return def;
            try {
                return Integer.parseInt(value.trim());
            } catch (NumberFormatException e) {
                throw new ApiError(1002, name + " is not a number");
            }
        }

        long time(String name, long def) {
            String value = get(name);
            return value == null || value.isEmpty() ? def : Long.parseLong(value.trim());
        }
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().replaceAll("^/+|/+$", "");
        Req req = new Req(path);
        parse(exchange.getRequestURI().getRawQuery(), req);
        if ("POST".equals(exchange.getRequestMethod())) {
            parse(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8), req);
        }
        Function<Req, Object> route = ROUTES.get(path);
        JsonObject answer = new JsonObject();
        int status = 200;
        if (route == null) {
            status = 404;
            answer.addProperty("errorCode", 1002);
            answer.addProperty("msg", "no such path: " + path);
        } else {
            Store s = store;
            try {
                Object result;
                synchronized (s) {
                    result = route.apply(req);
                }
                answer.addProperty("errorCode", 0);
                answer.addProperty("msg", "success");
                answer.add("result", GSON.toJsonTree(result));
            } catch (ApiError e) {
                answer.addProperty("errorCode", e.code);
                answer.addProperty("msg", e.getMessage());
            } catch (RuntimeException e) {
                answer.addProperty("errorCode", 1002);
                answer.addProperty("msg", String.valueOf(e.getMessage()));
            }
        }
        byte[] body = GSON.toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static void parse(String encoded, Req req) {
        if (encoded == null || encoded.isEmpty()) return;
        for (String pair : encoded.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String name = decode(eq < 0 ? pair : pair.substring(0, eq));
            String value = eq < 0 ? "" : decode(pair.substring(eq + 1));
            req.params.computeIfAbsent(name, k -> new ArrayList<>()).add(value);
        }
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    // ==================== helpers ====================

    static Map<String, Object> m(Object... keyValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) map.put((String) keyValues[i], keyValues[i + 1]);
        return map;
    }

    /** One page of a list; first is the number of the first page (1, or 0 for the classroom list). */
    static <T> List<T> page(List<T> all, int page, int size, int first) {
        int from = Math.max(0, (page - first) * size);
        if (size <= 0 || from >= all.size()) return new ArrayList<>();
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + size)));
    }

    static String now() {
        return String.valueOf(System.currentTimeMillis() / 1000);
    }

    static String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    static String sha256(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte x : digest) sb.append(String.format("%02x", x));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Address of a stored object: the storage stand-in's prefix, as the app's ALI_PREFIX. */
    static String storage(String key) {
        if (key == null || key.isEmpty() || key.startsWith("http")) return key == null ? "" : key;
        return prefix() + key;
    }

    /** The storage prefix itself, as EndpointConfig.ALI_PREFIX reads it from the same setting. */
    static String prefix() {
        String base = System.getProperty("valreto.endpoint");
        return (base != null ? base : "http://127.0.0.1:" + server.getAddress().getPort() + "/") + "storage/";
    }

    static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    // ==================== sessions ====================

    /** The user the request's userId and token name; 1122 when not logged in, 1123 when expired. */
    static Store.User user(Req req) {
        Store.User user = optUser(req);
        if (user == null) throw new ApiError(1122, "not logged in");
        return user;
    }

    /** Same as user(), but a guest (no or unknown token) gives null instead of an error. */
    static Store.User optUser(Req req) {
        String token = req.get("token");
        Store.Session session = token == null ? null : store.sessions.get(token);
        if (session == null) return null;
        if (session.expires < System.currentTimeMillis()) throw new ApiError(1123, "token expired");
        String userId = req.get("userId");
        if (userId != null && !userId.equals(session.userId)) {
            throw new ApiError(1122, "token belongs to another user");
        }
        return store.users.get(session.userId);
    }

    static Map<String, Object> issueTokens(Store.User user) {
        Store.Session session = new Store.Session();
        session.userId = user.userId;
        session.expires = System.currentTimeMillis() + tokenLifetimeMillis;
        String token = randomHex(16);
        String refresh = randomHex(16);
        store.sessions.put(token, session);
        store.refreshTokens.put(refresh, user.userId);
        return m("token", token, "refreshToken", refresh);
    }

    static Store.Course course(String courseId) {
        Store.Course course = store.courses.get(courseId);
        if (course == null) throw new ApiError(1160, "no course " + courseId);
        return course;
    }

    /** Resolves a character id, or a text or unit id to its first character not yet learned. */
    static Store.Loc loc(Store.User user, String id) {
        Store.Loc loc = store.chars.get(id);
        if (loc != null) return loc;
        List<Store.Loc> group = store.groupChars(id);
        if (group.isEmpty()) throw new ApiError(1160, "no character " + id);
        for (Store.Loc candidate : group) if (!store.learned(user, candidate.ch.charId)) return candidate;
        return group.get(0);
    }

    /** 0 no access, 1 free trial, 2 activated. */
    static int access(Store.User user, Store.Course course) {
        if (user == null) return 0;
        Integer level = user.access.get(course.courseId);
        return level == null ? 0 : level;
    }

    /** The trial lets only characters marked free through; without access nothing passes. */
    static void checkOpen(Store.User user, Store.Loc loc) {
        int level = access(user, loc.course);
        if (level == 0 || (level == 1 && loc.ch.free != 1)) throw new ApiError(1159, "course not activated");
    }

    // ==================== JSON shapes (com.fennevex.valreto.model) ====================

    static Map<String, Object> userEntity(Store.User u, int loginResultStatus) {
        Map<String, Object> map = m("userId", u.userId, "phone", u.phone, "name", u.name, "head", storage(u.head),
                "gradeId", u.gradeId, "gradeName", store.gradeName(u.gradeId), "birthday", u.birthday,
                "gender", u.gender, "newUser", u.newUser, "thirdKey", u.thirdKey, "regId", u.regId,
                "loginResultStatus", loginResultStatus);
        return map;
    }

    static Map<String, Object> charBean(Store.User user, Store.Loc loc) {
        Store.Char c = loc.ch;
        List<Store.Commit> mine = store.commitsOf(user, c.charId);
        return m("courseId", loc.course.courseId, "unitId", loc.unit.unitId, "textId", loc.text.textId,
                "charId", c.charId, "charName", c.charName, "charUrl", storage(IMAGE),
                "understandVideoUrl", storage(VIDEO),
                "understandImageUrl", storage(IMAGE),
                "practiceVideoUrl", storage(VIDEO),
                "practiceImageUrl", storage(IMAGE),
                "practiceNum", String.valueOf(store.commitsOf(null, c.charId).size()),
                "status", mine.isEmpty() ? 0 : 2, "studyTime", mine.isEmpty() ? "0" : mine.get(0).time,
                "require", loc.text.require, "free", c.free, "scheduleId", loc.text.textId,
                "spell", c.spell, "strokeNum", c.strokeNum, "radical", c.radical, "charStructure", c.charStructure);
    }

    static Map<String, Object> textBean(Store.User user, Store.Course course, Store.Text text) {
        List<Object> chars = new ArrayList<>();
        for (Store.Char c : text.chars) chars.add(charBean(user, store.chars.get(c.charId)));
        return m("textId", text.textId, "textUrl", storage(IMAGE),
                "textName", text.textName, "courseId", course.courseId, "charList", chars, "textPage", text.textPage);
    }

    static Map<String, Object> textList(Store.User user, List<Store.Loc> texts, Store.Course course) {
        List<Object> list = new ArrayList<>();
        for (Store.Loc t : texts) list.add(textBean(user, t.course, t.text));
        List<String> finished = new ArrayList<>(), scheduled = new ArrayList<>();
        if (course != null) progress(user, course, finished, scheduled);
        return m("textList", list, "finishList", finished, "scheduleList", scheduled);
    }

    /** Fills the learned and the still open character ids of a course. */
    static void progress(Store.User user, Store.Course course, List<String> finished, List<String> open) {
        for (Store.Loc loc : store.charsOf(course)) {
            (store.learned(user, loc.ch.charId) ? finished : open).add(loc.ch.charId);
        }
    }

    static Map<String, Object> courseBean(Store.User user, Store.Course c) {
        List<String> finished = new ArrayList<>(), open = new ArrayList<>();
        progress(user, c, finished, open);
        int total = finished.size() + open.size();
        String[] schedule = user == null ? null : user.schedules.get(c.courseId);
        return m("courseId", c.courseId, "courseName", c.courseName, "status", access(user, c),
                "process", total == 0 ? 0 : finished.size() * 100 / total,
                "url", storage(IMAGE),
                "bgUrl", storage(IMAGE),
                "courseUrl", storage(IMAGE),
                "gradeName", c.gradeName, "charNum", String.valueOf(total),
                "startTime", schedule == null ? "" : schedule[1], "endTime", schedule == null ? "" : schedule[2],
                "originalPrice", c.originalPrice, "currentPrice", c.currentPrice, "isChargeable", c.isChargeable,
                "free", c.free, "type", c.type, "courseImg", storage(IMAGE),
                "courseVideo", storage(VIDEO),
                "homeUrl", storage(IMAGE), "isPay", access(user, c) == 2 ? 1 : 0);
    }

    static Map<String, Object> homeworkDetail(Store.User user, Store.Loc loc) {
        Store.Char c = loc.ch;
        List<Object> infos = new ArrayList<>();
        List<String> names = new ArrayList<>();
        for (Store.Char other : loc.text.chars) {
            infos.add(m("charId", other.charId, "charName", other.charName,
                    "videoPreviewPicUrl", storage(IMAGE),
                    "videoDetailUrl", storage(VIDEO)));
            names.add(other.charName);
        }
        boolean last = loc.text.chars.get(loc.text.chars.size() - 1) == c;
        return m("wordBigImgUrl", storage(IMAGE),
                "wordSmallImgUrl", storage(IMAGE),
                "strokeOrderImgUrl", storage(IMAGE),
                "understandImageUrl", storage(IMAGE),
                "writeDemonstrationVideoUrl", storage(VIDEO),
                "practiceImageUrl", storage(IMAGE),
                "interpretationVideoUrl", storage(VIDEO),
                "pinyinStr", c.spell, "radicalStr", c.radical, "strokesStr", c.strokes, "structureStr", c.charStructure,
                "isTheLastWord", last ? 1 : 0, "ailPrefix", prefix(), "courseName", loc.course.courseName,
                "bookId", loc.course.bookId, "pageId", loc.text.pageId, "patternId", c.patternId,
                "courseId", loc.course.courseId, "charId", c.charId, "charName", c.charName, "textId", loc.text.textId,
                "unitId", loc.unit.unitId, "status", store.learned(user, c.charId) ? 2 : 0, "available", 1,
                "charInfoList", infos, "textCharList", names, "pay", access(user, loc.course) == 2 ? 1 : 0);
    }

    static Map<String, Object> homeworkBean(Store.User viewer, Store.Commit h) {
        Store.User author = store.users.get(h.userId);
        Store.Loc loc = store.chars.get(h.get("charId"));
        Store.Course course = store.courses.get(h.get("courseId"));
        return m("homeworkId", h.homeworkId, "imageUrl", storage(h.get("wholeWordImgPath")),
                "trophyNum", h.get("trophyNum"), "name", author.name, "hwTime", h.time,
                "praiseNum", String.valueOf(h.praisers.size()), "headUrl", storage(author.head),
                "praiseStatus", viewer != null && h.praisers.contains(viewer.userId) ? "1" : "0",
                "charName", loc == null ? h.get("uglyCharName") : loc.ch.charName, "comment", h.get("comment"),
                "starNum", h.get("starNum"), "averageScore", h.get("averageScore"), "gender", author.gender,
                "isLocalData", false, "charId", h.get("charId"),
                "textName", loc == null ? "" : loc.text.textName, "textId", h.get("textId"),
                "courseType", course == null ? 0 : course.type);
    }

    static Map<String, Object> classroomInfo(Store.Classroom r) {
        Store.User sponsor = store.users.get(r.sponsorId);
        return m("id", r.id, "classroomId", r.classroomId, "classroomName", r.name, "createTime", r.createTime,
                "startTime", r.startTime, "endTime", r.endTime, "timeInterval", r.timeInterval(),
                "sponsorId", r.sponsorId, "sponsorName", sponsor.name, "classroomStatus", r.status,
                "classroomType", r.type, "classroomMode", r.modeNumber(), "isPasswordExist", empty(r.password) ? 0 : 1,
                "fileCount", r.pages.size());
    }

    static List<Object> authority(Map<Integer, Integer> values) {
        List<Object> list = new ArrayList<>();
        values.forEach((type, value) -> list.add(m("authorityType", type, "authorityValue", value)));
        return list;
    }

    static Map<String, Object> member(Store.Classroom r, Store.Member mb) {
        Store.User u = store.users.get(mb.uid);
        return m("uid", mb.uid, "authority", authority(mb.authority), "related", 0,
                "role", mb.uid.equals(r.sponsorId) ? "1" : "0", "relateId", "", "joinTime", mb.joinTime,
                "userName", u.name);
    }

    static Store.Classroom classroom(String classroomId) {
        Store.Classroom r = classroomId == null ? null : store.classrooms.get(classroomId);
        if (r == null) throw new ApiError(1303, "classroom " + classroomId + " does not exist");
        return r;
    }

    static List<Object> whiteboards(Store.Classroom r) {
        List<Object> list = new ArrayList<>();
        for (int[] p : r.pages) {
            list.add(m("whiteBoardPage", p[0], "coursewarePage", p[1], "coursewareId", r.coursewareId,
                    "whiteBoardBgPath", storage(IMAGE),
                    "selectionBgPath", "", "isContainSelection", 0, "isSelected", p[0] == r.whiteBoardPage ? 1 : 0));
        }
        return list;
    }

    /** Commits of one user between two times (seconds, both ends included), newest first. */
    static List<Store.Commit> commitsBetween(Store.User user, long start, long end) {
        List<Store.Commit> list = new ArrayList<>();
        for (Store.Commit h : store.commits) {
            long t = Long.parseLong(h.time);
            if (h.userId.equals(user.userId) && t >= start && t <= end) list.add(h);
        }
        Collections.reverse(list);
        return list;
    }

    static int avg(List<Store.Commit> list, String field) {
        if (list.isEmpty()) return 0;
        long sum = 0;
        for (Store.Commit h : list) sum += h.num(field);
        return (int) (sum / list.size());
    }

    static int sum(List<Store.Commit> list, String field) {
        int sum = 0;
        for (Store.Commit h : list) sum += h.num(field);
        return sum;
    }

    static LocalDate day(String seconds) {
        return Instant.ofEpochSecond(Long.parseLong(seconds)).atZone(ZoneId.systemDefault()).toLocalDate();
    }

    // ==================== routes ====================

    static void route(String path, Function<Req, Object> handler) {
        ROUTES.put(path, handler);
    }

    static {
        // ----- gate: accounts and passwords -----
        route("user/common/login", r -> {
            String phone = r.need("phone");
            String passwd = r.get("passwd");
            Store.User u = store.byPhone(phone);
            if (empty(passwd)) {
                // Log-in by SMS code: the code was checked on the phone; an unknown number signs up.
                if (u == null) u = store.newUser(phone);
                return userEntity(u, 0);
            }
            if (u == null) return m("loginResultStatus", 2, "phone", phone);
            return userEntity(u, passwd.equals(u.passwd) ? 0 : 1);
        });
        route("user/thrid/login", r -> {
            Store.User u = store.byThird(r.need("thirdKey"), r.need("thirdType"));
            if (u == null) return m("status", 1, "thirdKey", r.get("thirdKey"));
            Map<String, Object> entity = userEntity(u, 0);
            entity.put("status", 0);
            return entity;
        });
        route("user/thrid/bindPhone", r -> {
            String phone = r.need("phone");
            Store.User u = store.byPhone(phone);
            if (u == null) u = store.newUser(phone);
            u.thirdKey = r.need("thirdKey");
            u.thirdType = r.need("thirdType");
            Map<String, Object> entity = userEntity(u, 0);
            entity.put("status", 0);
            return entity;
        });
        route("user/getLoginPasswd", r -> {
            Store.User u = store.users.get(r.need("userId"));
            if (u == null) throw new ApiError(1204, "unknown user");
            return m("passwd", empty(u.passwd) ? 0 : 1);
        });
        route("user/updateLoginPasswd", r -> {
            String userId = r.need("userId");
            // userId "0" is the forgotten-password case: the phone, verified by SMS, names the user.
            Store.User u = "0".equals(userId) ? store.byPhone(r.need("phone")) : store.users.get(userId);
            if (u == null) throw new ApiError(1204, "phone number not registered");
            u.passwd = r.need("passwd");
            u.newUser = 0;
            return null;
        });

        // ----- api: sessions and profile -----
        route("account/user/login", r -> {
            Store.User u = store.users.get(r.need("userId"));
            if (u == null || !u.phone.equals(r.need("phone"))) throw new ApiError(1204, "phone number not registered");
            if (!empty(r.get("name")) && empty(u.name)) u.name = r.get("name");
            if (!empty(r.get("headUrl")) && empty(u.head)) u.head = r.get("headUrl");
            Map<String, Object> login = issueTokens(u);
            login.putAll(m("name", u.name, "gradeId", u.gradeId, "regId", u.regId));
            return login;
        });
        route("account/user/refreshToken", r -> {
            String userId = store.refreshTokens.remove(r.need("refreshToken"));
            if (userId == null || !userId.equals(r.get("userId"))) throw new ApiError(1122, "log in again");
            return issueTokens(store.users.get(userId));
        });
        route("account/user/logout", r -> {
            Store.User u = user(r);
            store.sessions.values().removeIf(s -> s.userId.equals(u.userId));
            store.refreshTokens.values().removeIf(id -> id.equals(u.userId));
            // Not null: SettingActivity's account deletion goes on only when a result comes back.
            return m();
        });
        route("account/user/get", r -> {
            Store.User u = user(r);
            List<Store.Commit> all = commitsBetween(u, 0, Long.MAX_VALUE);
            Set<LocalDate> days = new HashSet<>();
            for (Store.Commit h : all) days.add(day(h.time));
            return m("head", storage(u.head), "name", u.name, "birthday", u.birthday, "gender", u.gender,
                    "gradeId", u.gradeId, "gradeName", store.gradeName(u.gradeId),
                    "practiseNum", String.valueOf(all.size()), "trophyNum", String.valueOf(sum(all, "trophyNum")),
                    "punchNum", String.valueOf(days.size()), "starNum", String.valueOf(sum(all, "starNum")));
        });
        route("account/user/editUserInfo", r -> {
            Store.User u = user(r);
            if (r.get("grade") != null) u.gradeId = r.get("grade");
            if (r.get("head") != null) u.head = r.get("head");
            if (r.get("name") != null) u.name = r.get("name");
            if (r.get("birthday") != null) u.birthday = r.get("birthday");
            if (r.get("gender") != null) u.gender = r.num("gender", 0);
            if (r.get("regId") != null) u.regId = r.get("regId");
            return null;
        });
        route("account/gradelist/get", r -> m("gradeList", store.seed.grades));
        route("user/custom/message", r -> {
            Map<String, String> cs = store.seed.customService;
            return m("wechat", cs.get("wechat"), "phone", cs.get("phone"), "qrCode", storage(cs.get("qrCode")));
        });
        route("account/teacher/phone", r -> {
            Store.User u = user(r);
            Set<String> phones = new LinkedHashSet<>();
            for (Store.Classroom room : store.classrooms.values()) {
                if (room.member(u.userId) != null && !room.sponsorId.equals(u.userId)) {
                    phones.add(store.users.get(room.sponsorId).phone);
                }
            }
            return m("phone", new ArrayList<>(phones));
        });
        route("account/shareCode/get", r -> m("url", storage(store.seed.shareCode)));
        route("account/version/update", r -> {
            Map<String, String> v = store.seed.version;
            String current = r.need("appVersion");
            return m("new", compareVersions(current, v.get("versionCode")) < 0 ? 1 : 0,
                    "update", compareVersions(current, v.get("minVersionCode")) < 0 ? 1 : 0,
                    "url", storage(v.get("url")), "newVersionCode", v.get("versionCode"),
                    "updateContent", v.get("updateContent"));
        });
        // The app asks at its start, before anyone has signed in: a guest gets credentials too.
        route("account/OSS/getOSS", r -> {
            Store.User u = optUser(r);
            SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
            iso.setTimeZone(TimeZone.getTimeZone("UTC"));
            // Alibaba Cloud STS issues real temporary keys that OSS checks together with the
            // security token. Here the key id is only the STS. prefix followed by the user id or
            // "guest", and the secret and the token are random hex. The expiration, a UTC ISO-8601
            // time one hour ahead, has the same form STS returns.
            return m("accessKeyId", "STS." + (u == null ? "guest" : u.userId), "accessKeySecret", randomHex(20),
                    "expiration", iso.format(new Date(System.currentTimeMillis() + 60 * 60 * 1000L)), "securityToken", randomHex(24),
                    "bucketName", "valreto", "osspath", m("portraitImgPath", "valreto-img/account-portrait/",
                            "workImgPath", "valreto-work/img/", "workPointsPath", "valreto-work/points/",
                            "gridImgPath", "valreto-grid/img/", "gridPointsPath", "valreto-grid/points/",
                            "standardPointsPath", "valreto-standard/points/", "aiFilesPath", "valreto-ai/strokes/"));
        });

        // ----- courses -----
        route("account/course/query", r -> {
            Store.User u = optUser(r);
            int type = r.num("courseType", 0);
            List<Object> list = new ArrayList<>();
            for (Store.Course c : store.courses.values()) if (type == 0 || c.type == type) list.add(courseBean(u, c));
            return m("courseList", page(list, r.num("page", 1), r.num("pageSize", 20), 1));
        });
        route("account/course/mylesson", r -> {
            Store.User u = user(r);
            List<Object> list = new ArrayList<>();
            for (Store.Course c : store.courses.values()) if (access(u, c) > 0) list.add(courseBean(u, c));
            return m("courseList", page(list, r.num("page", 1), r.num("pageSize", 20), 1));
        });
        route("account/course/introduce", r -> {
            Store.User u = optUser(r);
            Store.Course c = course(r.need("courseId"));
            List<String> pictures = new ArrayList<>();
            for (String key : c.pictures) pictures.add(storage(key));
            return m("courseName", c.courseName, "currentPrice", c.currentPrice, "originalPrice", c.originalPrice,
                    "introduceUrl", c.introduce, "coursePicture", pictures,
                    "isActivation", access(u, c) == 2 ? 1 : 0, "isChargeable", c.isChargeable);
        });
        route("account/course/understand", r -> {
            Store.User u = optUser(r);
            Map<String, Object> seed = store.seed.understand;
            Store.Course understand = course((String) seed.get("understandCourseId"));
            Store.Course practice = course((String) seed.get("practiceCourseId"));
            List<Object> carousel = new ArrayList<>();
            for (Object item : (List<?>) seed.get("carousel")) {
                @SuppressWarnings("unchecked")
                Map<String, Object> c = new LinkedHashMap<>((Map<String, Object>) item);
                c.put("url", storage((String) c.get("url")));
                c.put("image", storage((String) c.get("image")));
                c.put("sort", ((Number) c.get("sort")).intValue());
                c.put("status", ((Number) c.get("status")).intValue());
                carousel.add(c);
            }
            return m("understandId", understand.courseId, "coursePracticeId", practice.courseId,
                    "understandIsActivation", access(u, understand) == 2 ? 1 : 0,
                    "coursePracticeIsActivation", access(u, practice) == 2 ? 1 : 0,
                    "isStudy", u != null && !commitsBetween(u, 0, Long.MAX_VALUE).isEmpty() ? "1" : "0",
                    "carouselArray", carousel, "guideVideoUrl", storage((String) seed.get("guideVideo")),
                    "guideImageUrl", storage((String) seed.get("guideImage")),
                    "introduceVideoUrl", storage((String) seed.get("introduceVideo")),
                    "introduceImageUrl", storage((String) seed.get("introduceImage")));
        });
        route("account/course/code", r -> {
            Store.User u = user(r);
            Store.Course c = course(r.need("courseId"));
            String code = r.get("code");
            if (r.num("isTry", 0) == 1 && empty(code)) {
                // The free trial: only characters marked free open until the course is activated.
                if (access(u, c) == 0) u.access.put(c.courseId, c.isChargeable == 1 ? 2 : 1);
                return null;
            }
            if (empty(code)) {
                if (c.isChargeable != 1) throw new ApiError(1401, "an activation code is needed for this course");
                u.access.put(c.courseId, 2);
                return null;
            }
            String codeCourse = store.codes.get(code);
            String usedBy = store.usedCodes.get(code);
            if (codeCourse == null || !codeCourse.equals(c.courseId)) {
                throw new ApiError(1401, "activation code " + code + " is not valid for this course");
            }
            if (usedBy != null && !usedBy.equals(u.userId)) throw new ApiError(1402, "activation code already used");
            store.usedCodes.put(code, u.userId);
            u.access.put(c.courseId, 2);
            return null;
        });
        route("account/course/frequency", r -> {
            Store.User u = user(r);
            Store.Course c = course(r.need("courseId"));
            List<String> finished = new ArrayList<>(), open = new ArrayList<>();
            progress(u, c, finished, open);
            String[] schedule = u.schedules.getOrDefault(c.courseId, new String[]{"", "", ""});
            Store.Loc current = open.isEmpty() ? store.charsOf(c).get(0) : store.chars.get(open.get(0));
            int learning = open.isEmpty() ? 0 : 1;
            return m("learningNum", learning, "finishNum", finished.size(), "notTimeNum", open.size() - learning,
                    "courseName", c.courseName, "startTime", schedule[1], "endTime", schedule[2],
                    "charNum", finished.size() + open.size(), "weeks", schedule[0], "isTry", access(u, c) == 1 ? 1 : 0,
                    "finishList", finished, "scheduleList", open, "unitId", current.unit.unitId,
                    "unitName", current.unit.unitName, "page", current.text.pageId, "bookId", c.bookId,
                    "bookStyle", c.bookStyle, "showVideo", c.showVideo,
                    "teacherMessageVideoUrl", storage(c.teacherMessage));
        });
        route("account/current/learning", r -> {
            Store.User u = user(r);
            Store.Loc loc = null;
            List<Store.Commit> mine = commitsBetween(u, 0, Long.MAX_VALUE);
            for (Store.Commit h : mine) if ((loc = store.chars.get(h.get("charId"))) != null) break;
            if (loc == null) {
                for (Store.Course c : store.courses.values()) {
                    if (access(u, c) > 0) {
                        loc = store.charsOf(c).get(0);
                        break;
                    }
                }
            }
            if (loc == null) return m();
            return m("learning", m("courseId", loc.course.courseId, "unitId", loc.unit.unitId, "textId", loc.text.textId,
                    "charId", loc.ch.charId, "charName", loc.ch.charName,
                    "understandImageUrl", storage(IMAGE),
                    "practiceImageUrl", storage(IMAGE)));
        });
        route("account/schedule/set", r -> {
            Store.User u = user(r);
            Store.Course c = course(r.need("courseId"));
            u.schedules.put(c.courseId, new String[]{r.need("weeks"), r.need("startTime"), r.need("endTime")});
            return null;
        });
        route("account/timetable/update", r -> {
            Store.User u = user(r);
            u.timetable = new String[]{r.need("weeks"), r.need("startTime"), r.need("endTime")};
            return null;
        });
        route("account/timetable/query", r -> {
            Store.User u = user(r);
            int finished = 0, open = 0;
            for (Store.Course c : store.courses.values()) {
                if (access(u, c) == 0) continue;
                for (Store.Loc loc : store.charsOf(c)) {
                    if (store.learned(u, loc.ch.charId)) finished++;
                    else open++;
                }
            }
            return m("learningNum", 0, "finishNum", finished, "notTimeNum", open, "courseName", "",
                    "startTime", u.timetable[1], "endTime", u.timetable[2], "charNum", finished + open,
                    "weeks", u.timetable[0], "isTry", 0, "finishList", new ArrayList<>(), "scheduleList", new ArrayList<>(),
                    "unitId", "", "unitName", "", "page", 0, "bookId", 0, "bookStyle", 0, "showVideo", 0,
                    "teacherMessageVideoUrl", "");
        });

        // ----- study plan: units, texts, characters -----
        route("account/unit/query", r -> {
            Store.Course c = course(r.need("courseId"));
            List<Object> units = new ArrayList<>();
            for (Store.Unit unit : c.units) {
                int chars = 0;
                for (Store.Text text : unit.texts) chars += text.chars.size();
                units.add(m("unitId", unit.unitId, "unitNo", unit.unitNo, "unitName", unit.unitName, "charNum", chars));
            }
            return m("unitList", units);
        });
        route("account/text/query", r -> {
            Store.User u = optUser(r);
            Store.Course c = course(r.need("courseId"));
            String unitId = r.get("unitId");
            List<Store.Loc> texts = store.textsOf(c).stream()
                    .filter(t -> empty(unitId) || t.unit.unitId.equals(unitId)).collect(Collectors.toList());
            return textList(u, texts, c);
        });
        route("user/course/study", r -> {
            Store.User u = optUser(r);
            Store.Course c = course(r.need("courseId"));
            String unitId = r.get("unitId"), textId = r.get("textId");
            List<Store.Loc> texts = store.textsOf(c).stream()
                    .filter(t -> empty(unitId) || t.unit.unitId.equals(unitId))
                    .filter(t -> empty(textId) || t.text.textId.equals(textId)).collect(Collectors.toList());
            return textList(u, page(texts, r.num("page", 1), r.num("pageSize", 10), 1), c);
        });
        route("account/course/wordquery", r -> {
            Store.User u = optUser(r);
            String word = r.need("word");
            List<Store.Loc> texts = new ArrayList<>();
            for (Store.Course c : store.courses.values()) {
                for (Store.Loc t : store.textsOf(c)) {
                    if (t.text.chars.stream().anyMatch(ch -> word.contains(ch.charName))) texts.add(t);
                }
            }
            return textList(u, page(texts, r.num("page", 1), r.num("pageSize", 10), 1), null);
        });
        route("account/course/charlist", r -> {
            Store.User u = optUser(r);
            Store.Course c = course(r.need("courseId"));
            List<Store.Loc> group = store.groupChars(r.need("textId"));
            List<Object> chars = new ArrayList<>();
            for (Store.Loc loc : page(group, r.num("page", 1), r.num("pageSize", 20), 1)) chars.add(charBean(u, loc));
            List<String> finished = new ArrayList<>(), open = new ArrayList<>();
            progress(u, c, finished, open);
            return m("charList", chars, "finishList", finished, "scheduleList", open);
        });
        route("account/charactor/detail", r -> {
            Store.User u = optUser(r);
            Store.Loc loc = loc(u, r.need("charId"));
            // charList is the previous and the next character of the course; an empty one is none.
            List<Store.Loc> order = store.charsOf(loc.course);
            int at = order.indexOf(loc);
            List<Object> chars = new ArrayList<>();
            for (int i : new int[]{at - 1, at + 1}) chars.add(i >= 0 && i < order.size() ? charBean(u, order.get(i)) : m());
            return m("currentChar", charBean(u, loc), "charList", chars,
                    "isTry", access(u, loc.course) == 1 ? 1 : 0);
        });
        route("account/learn/Page", r -> {
            List<Object> words = new ArrayList<>();
            for (Store.Loc loc : store.chars.values()) {
                words.add(m("learnId", loc.ch.charId, "charName", loc.ch.charName, "charSpell", loc.ch.spell,
                        "snapshot", storage(IMAGE),
                        "learnVideo", storage(VIDEO)));
            }
            // count is the number of pages of 20 words, as NewLiteracyActivity reads it.
            return m("count", (words.size() + 19) / 20, "list", page(words, r.num("page", 1), 20, 1));
        });
        route("account/standardWord/query", r -> {
            String name = r.get("name");
            return m("standardList", store.seed.standardWords.stream()
                    .filter(w -> empty(name) || name.equals(w.name)).collect(Collectors.toList()));
        });

        // ----- homework: detail, commit, works wall, portfolio -----
        route("homework/homework/detail", r -> {
            Store.User u = user(r);
            Store.Loc loc = loc(u, r.need("charId"));
            checkOpen(u, loc);
            return homeworkDetail(u, loc);
        });
        route("account/homework/detail", r -> {
            Store.User u = user(r);
            Store.Loc loc = store.byPage(r.num("bookId", -1), r.num("pageId", -1), r.num("patternId", -1));
            if (loc == null) throw new ApiError(1160, "this page is not in any course");
            checkOpen(u, loc);
            return homeworkDetail(u, loc);
        });
        route("homework/homework/commit", r -> {
            Store.User u = user(r);
            Store.Commit h = new Store.Commit();
            h.homeworkId = String.valueOf(store.nextId++);
            h.userId = u.userId;
            h.time = now();
            for (String name : r.params.keySet()) {
                if (!name.equals("token") && !name.equals("userId")) h.fields.put(name, r.get(name));
            }
            Store.Loc loc = store.chars.get(h.get("charId"));
            if (loc != null) {
                checkOpen(u, loc);
                h.fields.putIfAbsent("courseId", loc.course.courseId);
            }
            store.commits.add(h);
            return m("homeworkId", h.homeworkId);
        });
        route("homework/index/get", r -> {
            Store.User u = optUser(r);
            String type = r.get("type"), hwType = r.get("hwType"), scheduleId = r.get("scheduleId");
            List<Object> list = new ArrayList<>();
            List<Store.Commit> newestFirst = new ArrayList<>(store.commits);
            Collections.reverse(newestFirst);
            for (Store.Commit h : newestFirst) {
                Store.Course course = store.courses.get(h.get("courseId"));
                boolean keep;
                if ("1".equals(type)) {
                    // The works wall: everyone's works that were committed for showing.
                    keep = "1".equals(h.get("showOnWall"));
                } else {
                    if (u == null) throw new ApiError(1122, "not logged in");
                    keep = h.userId.equals(u.userId);
                    if ("2".equals(type)) {
                        keep &= empty(hwType) || hwType.equals(h.get("courseId"));
                        keep &= empty(scheduleId) || scheduleId.equals(h.get("textId"));
                    }
                }
                // hwType names a list: on the wall (type 1) 1 check-in, 2 trophy and 3 one-word
                // practice works; in the portfolio (type 3) 0 course, 1 on the wall and 4 one-word
                // practice works. One-word practice is a course of type 2.
                int courseType = course == null ? 0 : course.type;
                if ("1".equals(type) && !empty(hwType)) {
                    if ("1".equals(hwType)) keep &= courseType == 1;
                    if ("2".equals(hwType)) keep &= h.num("trophyNum") > 0;
                    if ("3".equals(hwType)) keep &= courseType == 2;
                } else if ("3".equals(type) && !empty(hwType)) {
                    if ("0".equals(hwType)) keep &= courseType == 1;
                    if ("1".equals(hwType)) keep &= "1".equals(h.get("showOnWall"));
                    if ("4".equals(hwType)) keep &= courseType == 2;
                }
                if (keep) list.add(homeworkBean(u, h));
            }
            return m("homeworkList", page(list, r.num("page", 1), r.num("pageSize", 10), 1));
        });
        route("homework/index/praise", r -> {
            Store.User u = user(r);
            Store.Commit h = store.commit(r.need("homeworkId"));
            if (r.num("isAdd", 1) == 1) h.praisers.add(u.userId);
            else h.praisers.remove(u.userId);
            return m("praiseNum", h.praisers.size());
        });
        route("homework/assesHomework/commit", r -> {
            Store.User u = user(r);
            store.assessments.add(new String[]{u.userId, now(), r.get("phone"), r.need("name"), r.get("picUrl")});
            return null;
        });
        route("homework/assesHomework/query", r -> {
            Store.User u = user(r);
            String name = r.get("name");
            List<Object> list = new ArrayList<>();
            for (int i = store.assessments.size() - 1; i >= 0; i--) {
                String[] a = store.assessments.get(i);
                if (a[0].equals(u.userId) && (empty(name) || a[3].contains(name))) {
                    list.add(m("createTime", a[1], "phone", a[2], "name", a[3], "picUrl", storage(a[4])));
                }
            }
            return m("total", list.size(), "assessList", page(list, r.num("page", 1), r.num("pageSize", 10), 1));
        });

        // ----- study report -----
        route("statistic/homework/query", r -> {
            Store.User u = user(r);
            List<Object> list = new ArrayList<>();
            for (Store.Commit h : commitsBetween(u, r.time("startTime", 0), r.time("endTime", Long.MAX_VALUE))) {
                Store.Loc loc = store.chars.get(h.get("charId"));
                list.add(m("homeworkId", h.homeworkId, "charId", h.get("charId"),
                        "charName", loc == null ? "" : loc.ch.charName, "avgLen", h.num("strokeLengthScore"),
                        "avgOrder", h.num("strokeOrderScore"), "avgJiegou", h.num("spacingStructureScore"),
                        "avgBihuaNum", h.num("strokeCountScore"), "createTime", h.time,
                        "textName", loc == null ? "" : loc.course.courseName + "：" + loc.text.textName));
            }
            return m("homeworkList", page(list, r.num("page", 1), r.num("pageSize", 10), 1));
        });
        route("statistic/study/report", r -> {
            Store.User u = user(r);
            long start = r.time("startTime", 0), end = r.time("endTime", System.currentTimeMillis() / 1000);
            List<Store.Commit> list = commitsBetween(u, start, end);
            Set<String> chars = new HashSet<>();
            Set<LocalDate> practised = new HashSet<>();
            List<Object> ugly = new ArrayList<>();
            for (Store.Commit h : list) {
                chars.add(h.get("charId"));
                practised.add(day(h.time));
                if (h.num("uglyCharType") == 1) {
                    ugly.add(m("charId", h.get("uglyCharId"), "wordId", h.homeworkId, "charName", h.get("uglyCharName"),
                            "score", h.get("lowestScore"), "createTime", h.time, "rectId", h.num("rectId"),
                            "charDot", storage(h.get("singleWordDotFilePath")), "uglyCharType", 1));
                }
            }
            // Absent: days of the timetable in the range, up to today, with nothing committed.
            int absent = 0;
            Set<String> weekdays = new HashSet<>(List.of(u.timetable[0].split("#")));
            LocalDate last = day(String.valueOf(Math.min(end, System.currentTimeMillis() / 1000)));
            for (LocalDate d = day(String.valueOf(start)); !d.isAfter(last) && start > 0; d = d.plusDays(1)) {
                DayOfWeek w = d.getDayOfWeek();
                if (weekdays.contains(String.valueOf(w.getValue())) && !practised.contains(d)) absent++;
            }
            return m("charList", ugly, "practiceNum", list.size(), "homeworkNum", chars.size(), "absentNum", absent,
                    "starNum", sum(list, "starNum"), "trophyNum", sum(list, "trophyNum"),
                    "avgScore", avg(list, "averageScore"), "avgLen", avg(list, "strokeLengthScore"),
                    "avgOrder", avg(list, "strokeOrderScore"), "avgJiegou", avg(list, "spacingStructureScore"),
                    "avgBihuaNum", avg(list, "strokeCountScore"));
        });

        // ----- pens -----
        route("user/pen/query", r -> {
            Store.User u = user(r);
            String mac = r.need("macId");
            Store.Pen pen = store.pens.get(mac);
            if (pen == null) {
                pen = new Store.Pen();
                pen.penId = "P" + store.nextId++;
                pen.penMac = mac;
                pen.penName = "Pen-" + mac.replace(":", "").substring(Math.max(0, mac.replace(":", "").length() - 4));
                store.pens.put(mac, pen);
            }
            // "1" bound to this account, "0" free (now in this account's list), "2" bound elsewhere.
            if (pen.ownerId != null && !pen.ownerId.equals(u.userId)) return m("status", "2");
            u.pens.add(mac);
            return m("status", u.userId.equals(pen.ownerId) ? "1" : "0");
        });
        route("user/penlist/query", r -> {
            Store.User u = user(r);
            List<Object> list = new ArrayList<>();
            for (String mac : u.pens) {
                Store.Pen pen = store.pens.get(mac);
                list.add(m("penId", pen.penId, "penName", pen.penName, "penMac", pen.penMac,
                        "isBound", u.userId.equals(pen.ownerId) ? 1 : 0));
            }
            return m("penList", page(list, r.num("page", 1), r.num("pageSize", 10), 1));
        });
        route("user/pen/update", r -> {
            Store.User u = user(r);
            String penId = r.need("penId");
            Store.Pen pen = store.pens.values().stream()
                    .filter(p -> p.penId.equals(penId) || p.penMac.equals(penId)).findFirst()
                    .orElseThrow(() -> new ApiError(1002, "unknown pen " + penId));
            boolean mine = u.userId.equals(pen.ownerId);
            switch (r.num("type", 0)) {
                case 1: // bind
                    if (pen.ownerId != null && !mine) throw new ApiError(1002, "pen is bound to another account");
                    pen.ownerId = u.userId;
                    u.pens.add(pen.penMac);
                    break;
                case 2: // delete from this account's list
                    if (mine) pen.ownerId = null;
                    u.pens.remove(pen.penMac);
                    break;
                case 3: // unbind
                    if (mine) pen.ownerId = null;
                    break;
                default:
                    throw new ApiError(1002, "unknown pen operation");
            }
            return null;
        });

        // ----- cloud classroom -----
        route("class/room/list", r -> {
            Store.User u = user(r);
            List<Object> list = new ArrayList<>();
            for (Store.Classroom room : store.classrooms.values()) {
                if (room.member(u.userId) != null) list.add(classroomInfo(room));
            }
            return m("count", list.size(), "roomList", page(list, r.num("page", 0), r.num("pageSize", 10), 0));
        });
        route("learning/getClassroomInfo", r -> {
            user(r);
            return classroomInfo(classroom(r.get("classroomId")));
        });
        route("learning/editClassroom", r -> {
            Store.User u = user(r);
            int operate = r.num("classroomOperate", 0);
            Store.Classroom room;
            if (operate == 0) {
                room = store.newClassroom(u, r.get("classroomName"), r.get("classroomPassword"));
            } else {
                room = classroom(r.get("classroomId"));
                if (!room.sponsorId.equals(u.userId)) throw new ApiError(1002, "only the teacher can change the classroom");
                if (r.get("classroomName") != null) room.name = r.get("classroomName");
                if (r.get("classroomPassword") != null) room.password = r.get("classroomPassword");
            }
            room.type = r.num("type", room.type);
            room.speak = r.num("enableStudentSpeak", room.speak);
            room.monitor = r.num("enableParentMonitor", room.monitor);
            if (r.get("mode") != null) room.mode = r.get("mode");
            if (r.get("startTime") != null) room.startTime = r.get("startTime");
            if (r.get("endTime") != null) room.endTime = r.get("endTime");
            room.authority.put(1, room.speak);
            room.authority.put(4, room.monitor);
            if (operate == 2) {
                // Deleting the classroom.
                store.classrooms.remove(room.classroomId);
            }
            Map<String, Object> bean = m("classroomId", room.classroomId);
            bean.put("time", room.teachStartTime == null ? room.createTime : room.teachStartTime);
            return bean;
        });
        route("learning/joinClassroom", r -> {
            Store.User u = user(r);
            Store.Classroom room = classroom(r.get("classroomId"));
            if (room.status == 2) throw new ApiError(1304, "the classroom has ended");
            if (room.member(u.userId) == null) {
                if (!empty(room.password) && !room.password.equals(r.get("classroomPassword"))) {
                    throw new ApiError(1305, "wrong classroom password");
                }
                if (room.members.size() >= Store.Classroom.CAPACITY) throw new ApiError(1307, "the classroom is full");
                room.join(u.userId);
            }
            if (room.status == 0 && room.sponsorId.equals(u.userId)) {
                // The class starts when its teacher enters.
                room.status = 1;
                room.teachStartTime = now();
            }
            Store.User sponsor = store.users.get(room.sponsorId);
            long start = empty(room.startTime) ? 0 : Long.parseLong(room.startTime);
            long endTime = empty(room.endTime) ? 0 : Long.parseLong(room.endTime);
            long teach = room.teachStartTime == null ? 0 : Long.parseLong(room.teachStartTime);
            return m("classroomId", room.classroomId, "time", now(), "teachStartTime", room.teachStartTime == null ? "" : room.teachStartTime,
                    "sponsorId", room.sponsorId, "sponsorName", sponsor.name, "classroomName", room.name,
                    "mode", room.modeNumber(), "type", room.type, "whiteBoardPage", room.whiteBoardPage,
                    "coursewarePage", room.coursewarePage, "coursewareId", room.coursewareId,
                    "whiteBoardBgPath", storage(IMAGE),
                    "selectionBgPath", "", "isContainSelection", 0, "whiteBoardInfo", whiteboards(room),
                    "fileTotalPage", room.pages.size(), "workingTime", teach == 0 ? 0 : System.currentTimeMillis() / 1000 - teach,
                    "startTime", start, "endTime", endTime);
        });
        route("learning/closeClassroom", r -> {
            Store.User u = user(r);
            Store.Classroom room = classroom(r.get("classroomId"));
            if (!room.sponsorId.equals(u.userId)) throw new ApiError(1002, "only the teacher can close the classroom");
            room.status = 2;
            return null;
        });
        route("learning/exitClassroom", r -> {
            Store.User u = user(r);
            Store.Classroom room = classroom(r.get("classroomId"));
            if (!room.sponsorId.equals(u.userId)) room.members.remove(room.member(u.userId));
            return null;
        });
        route("learning/getMembers", r -> {
            user(r);
            Store.Classroom room = classroom(r.get("classroomId"));
            List<Object> list = new ArrayList<>();
            for (Store.Member mb : room.members) list.add(member(room, mb));
            return m("membersInfo", list);
        });
        route("learning/getMemberDetail", r -> {
            user(r);
            String memberId = r.need("memberId");
            for (Store.Classroom room : store.classrooms.values()) {
                Store.Member mb = room.member(memberId);
                if (mb != null) return member(room, mb);
            }
            throw new ApiError(1002, "no member " + memberId);
        });
        route("learning/getClassroomGlobalauthority", r -> {
            user(r);
            return m("authority", authority(classroom(r.get("classroomId")).authority));
        });
        route("learning/setClassroomGlobalauthority", r -> {
            Store.User u = user(r);
            Store.Classroom room = classroom(r.get("classroomId"));
            if (!room.sponsorId.equals(u.userId)) throw new ApiError(1002, "only the teacher sets authority");
            int type = r.num("authorityType", 0), value = r.num("authorityValue", 0);
            room.authority.put(type, value);
            for (Store.Member mb : room.members) if (!mb.uid.equals(room.sponsorId)) mb.authority.put(type, value);
            return null;
        });
        route("learning/setMemberAuthority", r -> {
            Store.User u = user(r);
            Store.Classroom room = classroom(r.get("classroomId"));
            if (!room.sponsorId.equals(u.userId)) throw new ApiError(1002, "only the teacher sets authority");
            Store.Member mb = room.member(r.need("memberId"));
            if (mb == null) throw new ApiError(1002, "not a member");
            mb.authority.put(r.num("authorityType", 0), r.num("authorityValue", 0));
            return null;
        });
        route("learning/saveClassroomState", r -> {
            user(r);
            Store.Classroom room = classroom(r.get("classroomId"));
            room.whiteBoardPage = r.num("whiteBoardPage", room.whiteBoardPage);
            if (r.get("coursewarePage") != null) {
                room.coursewarePage = r.num("coursewarePage", 0);
                room.coursewareId = r.get("coursewareId");
            }
            room.pages.removeIf(p -> p[0] == room.whiteBoardPage);
            room.pages.add(new int[]{room.whiteBoardPage, room.coursewarePage});
            room.pages.sort((a, b) -> a[0] - b[0]);
            return null;
        });
        route("learning/getRTCToken", r -> {
            Store.User u = user(r);
            String channel = r.need("channelId");
            String nonce = "AK-" + randomHex(8);
            String timestamp = String.valueOf(System.currentTimeMillis() / 1000 + 24 * 60 * 60);
            String appId = "valreto-rtc";
            // The token is formed the way AliRTC tokens are: the SHA-256 hex of app id, app key,
            // channel id, user id, nonce and timestamp, joined in that order, with a nonce
            // starting "AK-". Unlike the service, the app id is fixed, the key is the store's own,
            // and the only gateway address returned is the loopback.
            return m("rtcToken", sha256(appId + store.rtcKey + channel + u.userId + nonce + timestamp),
                    "rtcAppid", appId, "rtcNonce", nonce, "rtcTimestamp", timestamp, "rtcChannelid", channel,
                    "rtcUid", u.userId, "rtcAddress", List.of("127.0.0.1"));
        });
    }

    /** Compares dotted versions numerically, e.g. 1.10.0 is newer than 1.9.3. */
    static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? Integer.parseInt(x[i].replaceAll("\\D", "0")) : 0;
            int q = i < y.length ? Integer.parseInt(y[i].replaceAll("\\D", "0")) : 0;
            if (p != q) return Integer.compare(p, q);
        }
        return 0;
    }
}
