// Part of the stand-in for the app's HTTP backend (see BackendServer): the in-memory store, seeded
// from stub/backend/seed.json (courses with units, texts and characters, activation codes, one
// teacher with a classroom, the version record, grades and standard words).
package stub.backend;

import com.google.gson.Gson;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class Store {

    static final class Seed {
        List<Map<String, String>> grades;
        Map<String, String> customService;
        String shareCode;
        Map<String, String> version;
        Map<String, Object> understand;
        List<StandardWord> standardWords;
        List<Map<String, String>> activationCodes;
        Teacher teacher;
        List<Course> courses;
    }

    static final class StandardWord {
        int id;
        String name;
    }

    static final class Teacher {
        String userId, phone, passwd, name, gradeId;
        Map<String, Object> classroom;
    }

    static final class Course {
        String courseId, courseName, gradeName, originalPrice, currentPrice, introduce, teacherMessage;
        int type, isChargeable, free, bookId, bookStyle, showVideo;
        List<String> pictures;
        List<Unit> units;
    }

    static final class Unit {
        String unitId, unitName;
        int unitNo;
        List<Text> texts;
    }

    static final class Text {
        String textId, textName, textPage, require;
        int pageId;
        List<Char> chars;
    }

    static final class Char {
        String charId, charName, spell, strokeNum, radical, charStructure, strokes;
        int free, patternId;
    }

    /** Where a character (or, with its first character, a text) stands in the course tree. */
    static final class Loc {
        Course course;
        Unit unit;
        Text text;
        Char ch;
    }

    static final class User {
        /** birthday: seconds as text, null while unset (the app shows an age of 0 then). */
        String userId, phone, passwd, birthday, name = "", head = "", gradeId = "0", regId = "";
        String thirdKey, thirdType;
        int gender, newUser;
        /** courseId to 1 (free trial) or 2 (activated). */
        final Map<String, Integer> access = new HashMap<>();
        /** courseId to {weeks, startTime, endTime}. */
        final Map<String, String[]> schedules = new HashMap<>();
        /** {weeks, startTime, endTime}: no days yet, and the app's default 19:00 to 19:30 in seconds. */
        String[] timetable = {"", "68400", "70200"};
        /** MAC addresses of the pens in this account's list. */
        final Set<String> pens = new LinkedHashSet<>();
    }

    static final class Session {
        String userId;
        long expires;
    }

    /** One committed homework: the form fields as posted, with its id, author and time. */
    static final class Commit {
        String homeworkId, userId, time;
        final Map<String, String> fields = new HashMap<>();
        final Set<String> praisers = new LinkedHashSet<>();

        String get(String name) {
            return fields.getOrDefault(name, "");
        }

        int num(String name) {
            try {
                return (int) Double.parseDouble(get(name));
            } catch (NumberFormatException e) {
                return 0;
            }
        }
    }

    static final class Pen {
        String penId, penName, penMac, ownerId;
    }

    static final class Member {
        String uid, joinTime;
        final Map<Integer, Integer> authority = new LinkedHashMap<>();
    }

    static final class Classroom {
        static final int CAPACITY = 50;
        int id, type, status, speak = 1, monitor, whiteBoardPage = 1, coursewarePage;
        String classroomId, name, password, sponsorId, mode = "0", startTime = "", endTime = "", createTime;
        String teachStartTime, coursewareId = "";
        final List<Member> members = new ArrayList<>();
        final Map<Integer, Integer> authority = new LinkedHashMap<>();
        /** Whiteboard pages in use, as {whiteBoardPage, coursewarePage}. */
        final List<int[]> pages = new ArrayList<>();

        Member member(String uid) {
            for (Member m : members) if (m.uid.equals(uid)) return m;
            return null;
        }

        void join(String uid) {
            Member m = new Member();
            m.uid = uid;
            m.joinTime = BackendServer.now();
            m.authority.putAll(authority);
            members.add(m);
        }

        /** Length of the class in minutes, 0 while no time is set. */
        int timeInterval() {
            if (startTime.isEmpty() || endTime.isEmpty()) return 0;
            return (int) ((Long.parseLong(endTime) - Long.parseLong(startTime)) / 60);
        }

        int modeNumber() {
            return mode.matches("\\d+") ? Integer.parseInt(mode) : 0;
        }
    }

    final Seed seed;
    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, Session> sessions = new HashMap<>();
    final Map<String, String> refreshTokens = new HashMap<>();
    final Map<String, Course> courses = new LinkedHashMap<>();
    final Map<String, Loc> chars = new LinkedHashMap<>();
    final Map<String, String> codes = new HashMap<>();
    final Map<String, String> usedCodes = new HashMap<>();
    final List<Commit> commits = new ArrayList<>();
    final Map<String, Pen> pens = new LinkedHashMap<>();
    final Map<String, Classroom> classrooms = new LinkedHashMap<>();
    /** {userId, createTime, phone, name, picUrl} per assessment. */
    final List<String[]> assessments = new ArrayList<>();
    final String rtcKey = BackendServer.randomHex(16);
    long nextId = 100001;
    private int nextUser = 300001;
    private int nextRoom = 1;

    private Store(Seed seed) {
        this.seed = seed;
    }

    static Store seeded() {
        Seed seed = new Gson().fromJson(new InputStreamReader(
                Store.class.getResourceAsStream("/stub/backend/seed.json"), StandardCharsets.UTF_8), Seed.class);
        Store store = new Store(seed);
        for (Course c : seed.courses) {
            store.courses.put(c.courseId, c);
            for (Unit u : c.units) {
                for (Text t : u.texts) {
                    for (Char ch : t.chars) store.chars.put(ch.charId, loc(c, u, t, ch));
                }
            }
        }
        for (Map<String, String> code : seed.activationCodes) store.codes.put(code.get("code"), code.get("courseId"));
        Teacher t = seed.teacher;
        User teacher = new User();
        teacher.userId = t.userId;
        teacher.phone = t.phone;
        teacher.passwd = t.passwd;
        teacher.name = t.name;
        teacher.gradeId = t.gradeId;
        store.users.put(teacher.userId, teacher);
        Map<String, Object> r = t.classroom;
        Classroom room = store.newClassroom(teacher, (String) r.get("classroomName"), (String) r.get("classroomPassword"));
        store.classrooms.remove(room.classroomId);
        room.classroomId = (String) r.get("classroomId");
        room.mode = (String) r.get("mode");
        room.type = ((Number) r.get("type")).intValue();
        room.startTime = (String) r.get("startTime");
        room.endTime = (String) r.get("endTime");
        store.classrooms.put(room.classroomId, room);
        return store;
    }

    static Loc loc(Course c, Unit u, Text t, Char ch) {
        Loc loc = new Loc();
        loc.course = c;
        loc.unit = u;
        loc.text = t;
        loc.ch = ch;
        return loc;
    }

    User byPhone(String phone) {
        for (User u : users.values()) if (phone.equals(u.phone)) return u;
        return null;
    }

    User byThird(String thirdKey, String thirdType) {
        for (User u : users.values()) if (thirdKey.equals(u.thirdKey) && thirdType.equals(u.thirdType)) return u;
        return null;
    }

    /** Signs up a phone number; newUser 1 sends the app to set a password first. */
    User newUser(String phone) {
        User u = new User();
        u.userId = String.valueOf(nextUser++);
        u.phone = phone;
        u.newUser = 1;
        users.put(u.userId, u);
        return u;
    }

    String gradeName(String gradeId) {
        for (Map<String, String> g : seed.grades) if (g.get("gradeId").equals(gradeId)) return g.get("gradeName");
        return "";
    }

    /** A user's commits of one character (every user's when user is null), newest first. */
    List<Commit> commitsOf(User user, String charId) {
        List<Commit> list = new ArrayList<>();
        for (int i = commits.size() - 1; i >= 0; i--) {
            Commit h = commits.get(i);
            if (h.get("charId").equals(charId) && (user == null || h.userId.equals(user.userId))) list.add(h);
        }
        return list;
    }

    boolean learned(User user, String charId) {
        return user != null && !commitsOf(user, charId).isEmpty();
    }

    List<Loc> charsOf(Course c) {
        List<Loc> list = new ArrayList<>();
        for (Loc loc : chars.values()) if (loc.course == c) list.add(loc);
        return list;
    }

    /** The texts of a course, each with its first character. */
    List<Loc> textsOf(Course c) {
        List<Loc> list = new ArrayList<>();
        for (Unit u : c.units) for (Text t : u.texts) list.add(loc(c, u, t, t.chars.get(0)));
        return list;
    }

    /** The characters of a text or of a unit, by its id. */
    List<Loc> groupChars(String id) {
        List<Loc> list = new ArrayList<>();
        for (Loc loc : chars.values()) {
            if (loc.text.textId.equals(id) || loc.unit.unitId.equals(id)) list.add(loc);
        }
        return list;
    }

    /** The character printed at a pattern of a page of a book (the pen's paper codes). */
    Loc byPage(int bookId, int pageId, int patternId) {
        for (Loc loc : chars.values()) {
            if (loc.course.bookId == bookId && loc.text.pageId == pageId && loc.ch.patternId == patternId) return loc;
        }
        return null;
    }

    Commit commit(String homeworkId) {
        for (Commit h : commits) if (h.homeworkId.equals(homeworkId)) return h;
        throw new BackendServer.ApiError(1002, "no homework " + homeworkId);
    }

    Classroom newClassroom(User sponsor, String name, String password) {
        Classroom room = new Classroom();
        room.id = nextRoom++;
        do {
            room.classroomId = String.valueOf(100000000 + BackendServer.RANDOM.nextInt(900000000));
        } while (classrooms.containsKey(room.classroomId));
        room.name = name == null ? "" : name;
        room.password = password == null ? "" : password;
        room.sponsorId = sponsor.userId;
        room.createTime = BackendServer.now();
        // A class started at once runs from now for half an hour, unless times are given.
        room.startTime = room.createTime;
        room.endTime = String.valueOf(Long.parseLong(room.createTime) + 30 * 60);
        // Authority types 0 pen, 1 speak, 2 video, 4 parent monitor: students start without the pen.
        room.authority.put(0, 0);
        room.authority.put(1, 1);
        room.authority.put(2, 1);
        room.authority.put(4, 0);
        room.join(sponsor.userId);
        classrooms.put(room.classroomId, room);
        return room;
    }
}
