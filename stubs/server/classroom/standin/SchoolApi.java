/*
 * Every non-private method is synchronized on the one instance, so the HTTP pool's threads and
 * ClassRelay's handlers take turns over the same in-memory db, tokens, uploads and lists. route
 * answers a few paths without a session, then resolves the calling teacher through me, which
 * throws Fail 409 or 401 before any of the remaining paths runs, then tries prefix matches and
 * finally returns null. Failures travel as Fail with a string code for ClassroomServer to put in
 * its envelope. The arr and obj helpers store an empty array or object under a missing key, so
 * even reads can add fields to stored rows. Answer ids, push ids and upload keys all come from the
 * one counter seq, the first being 1001.
 */
package classroom.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.spec.PKCS8EncodedKeySpec;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.crypto.Cipher;
import javax.imageio.ImageIO;

/**
 * Stands in for the school's HTTP API, the classroom box's HTTP service and the file store: every
 * answer is computed from the seed data (stubs/server/seed.json) and the request, and writes change
 * the data in memory. The JSON field names are those of the app's beans. ClassRelay reads and
 * changes the class state through the synchronized methods at the end.
 */
final class SchoolApi {
    static final class Fail extends RuntimeException {
        final String code;

        Fail(String code, String message) {
            super(message);
            this.code = code;
        }
    }

    static final class Upload {
        final String name;
        final String type;
        final byte[] bytes;

        Upload(String name, String type, byte[] bytes) {
            this.name = name;
            this.type = type;
            this.bytes = bytes;
        }
    }

    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    final String base;
    final String socketUrl;
    private final JsonObject db;
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, Long> signedIn = new HashMap<>();
    private final Map<String, String> resets = new HashMap<>();
    private final Map<String, Upload> files = new HashMap<>();
    private final Map<String, JsonArray> redis = new HashMap<>();
    private final Map<Long, Map<String, Integer>> sceneUndo = new HashMap<>();
    private int seq = 1000;

    SchoolApi(String seed, String base, String socketUrl) {
        this.base = base;
        this.socketUrl = socketUrl;
        db = resolveDates(JsonParser.parseString(seed.replace("{base}", base))).getAsJsonObject();
        for (Map.Entry<String, JsonElement> f : obj(db, "files").entrySet()) {
            String name = f.getKey();
            files.put(name, new Upload(name, contentType(name), Base64.getDecoder().decode(f.getValue().getAsString())));
        }
    }

    /** "@N HH:mm" in the seed is the date N days from today at that time. */
    private static JsonElement resolveDates(JsonElement e) {
        if (e.isJsonObject()) {
            for (Map.Entry<String, JsonElement> en : e.getAsJsonObject().entrySet()) en.setValue(resolveDates(en.getValue()));
        } else if (e.isJsonArray()) {
            JsonArray a = e.getAsJsonArray();
            for (int i = 0; i < a.size(); i++) a.set(i, resolveDates(a.get(i)));
        } else if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString() && e.getAsString().matches("@-?\\d+ \\d\\d:\\d\\d")) {
            String[] p = e.getAsString().substring(1).split(" ");
            return new JsonPrimitive(LocalDate.now().plusDays(Integer.parseInt(p[0])) + " " + p[1] + ":00");
        }
        return e;
    }

    // ------------------------------------------------------------------ dispatch

    synchronized String table(String name) {
        return db.has(name) ? db.get(name).toString() : "[]";
    }

    /** The data of the answer, or null for an unknown path; beans answered carry success (BaseBean). */
    synchronized JsonElement call(ClassroomServer.Req r) {
        JsonElement out = route(r);
        if (out != null && out.isJsonObject() && !r.path.equals("ppt") && !out.getAsJsonObject().has("success")) {
            out.getAsJsonObject().addProperty("success", true);
        }
        return out;
    }

    private JsonElement route(ClassroomServer.Req r) {
        String p = r.path;
        switch (p) {
            case "login": return login(r);
            case "resetPasswordCheck": return resetPasswordCheck(r);
            case "resetPassword": return resetPassword(r);
            case "logs/app/event": arr(db, "appEvents").add(params(r)); return new JsonObject();
            case "checkVersion": return checkVersion(r);
            case "info": return boxInfo(r);
            case "roomName": return o("roomName", roomOf(find(rows("boxes"), "local", "true")).get("roomName"));
            case "ppt": return need(obj(db, "pptNotes"), arg(r, "furl"), "notes").deepCopy();
            default:
        }
        JsonObject me = me(r);
        switch (p) {
            case "loginByQRCode": arr(db, "pcLogins").add(o("code", plain(arg(r, "code")), "userId", s(me, "userId"), "time", now())); return new JsonObject();
            case "updatePassword":
                if (!plain(arg(r, "oldPassword")).equals(s(me, "password"))) throw new Fail("400", "The old password is wrong");
                me.addProperty("password", plain(arg(r, "password"))); return new JsonObject();
            case "headImageUrl": return headImage(r, me);
            case "advice": arr(db, "feedback").add(params(r)); return new JsonObject();
            case "upload/": return o("fileName", store(upload(r)));
            case "course/selectTermList": return o("termList", db.get("terms"));
            case "course/query": return courseQuery(r, me);
            case "course/teaching": return courseTeachingList(me);
            case "homework/list": return homeworkList(r);
            case "homework/detail": return homeworkDetail(r);
            case "homework/view": return homeworkView(r);
            case "homework/comment": return homeworkComment(r);
            case "homework/info": return homeworkInfo(r);
            case "homework/turnDown": return homeworkTurnDown(r);
            case "question/list": return questionList(r);
            case "question/detail": return questionDetail(r);
            case "question/answer/list": return answerList(r, me);
            case "question/save": return saveAnswer(r, me);
            case "source/question/queryList": return examList(r, me);
            case "getStore": return store(snapshot(arg(r, "snapshotId")), r);
            case "getStoreByQrcode": return store(need(rows("snapshots"), "qrcode", arg(r, "qrcode"), "class"), r);
            case "courseTeaching/getSource": return source(r);
            case "courseTeaching/getCurrentContentId": return new JsonPrimitive(n(snapshot(arg(r, "snapshotId")), "currentContentId"));
            case "courseTeaching/checkAutoScene": return autoScene(r);
            case "courseTeaching/exeScene": return exeScene(r);
            case "courseTeaching/getAttendStatus": return o("attendStatus", b(snapshot(arg(r, "snapshotId")), "enableAttend"));
            case "courseTeaching/updateAttendStatus":
                snapshot(arg(r, "snapshotId")).addProperty("enableAttend", Boolean.parseBoolean(arg(r, "attendStatus")));
                return new JsonObject();
            case "courseTeaching/publishStatistics": return publish(r, "voteId");
            case "courseTeaching/publishAnswer": return publish(r, "examId");
            case "courseTeaching/publishQuestionStatistics": return publishPushed(r, "voteId");
            case "courseTeaching/publishQuestionExamAnswer": return publishPushed(r, "examId");
            case "courseTeaching/push/question": return pushQuestion(r);
            case "courseTeaching/getQuestionSource": return questionSource(r);
            case "courseAcitivity/saveApplyScreen": return saveApplyScreen(r);
            case "courseTeaching/getTeachingInfo": return teachingInfo(r);
            case "courseTeaching/getIncomprehensionStatistics": return incomprehension(r);
            case "courseTeaching/getExamStatistics": return examStatistics(r);
            case "courseTeaching/getStudentList": return studentList(r);
            case "environment/getEnvironmentStatus": {
                JsonObject iot = iot(r);
                JsonObject env = obj(iot, "env").deepCopy();
                env.add("smartisysCode", iot.get("smartisysCode"));
                return env;
            }
            case "environment/checkSmartiot": return o("smartiot", b(box(arg(r, "boxId")), "smartiot"));
            case "environment/selectAirConditionList": return o("airConditionList", devices(iot(r), 2));
            case "environment/lightList": return o("lightList", devices(iot(r), 1));
            case "environment/sceneList": return o("sceneList", arr(iot(r), "scenes"));
            case "environment/getWindowStatus": {
                List<JsonObject> c = rows(iot(r), "curtains");
                return o("hasCL", find(c, "type", "1") != null, "hasJL", find(c, "type", "2") != null);
            }
            case "environment/sendCommond": return sendCommand(r);
            case "environment/sendSceneCommond": applyScene(scene(arg(r, "sceneId")), null); return new JsonObject();
            case "environment/sendLightCommond":
                for (JsonElement d : devices(iot(r), 1)) setMetric(d.getAsJsonObject(), s(d.getAsJsonObject(), "switchMetric"), (int) larg(r, "status"));
                return new JsonObject();
            case "environment/sendWindowCommond":
                need(rows(iot(r), "curtains"), "type", arg(r, "type"), "curtain").addProperty("status", larg(r, "status"));
                return new JsonObject();
            case "building/listWithRoom": return buildings();
            case "teachingMonitor/getUserAcdemy": return academies(me);
            case "teachingMonitor/monitorData": return o("attendancePercent", attendancePercent(snapshot(arg(r, "snapshotId"))));
            case "teachingMonitor/dataList": return liveList(r);
            case "teachingMonitor/emotionDataList": return recordedList(r, me);
            case "teachingMonitor/teacherRecordList": return dynamics(r);
            case "evaluation/getAdminEvaluationStatistics": return evaluation(snapshot(arg(r, "snapshotId")), me);
            case "evaluation/saveAdminEvaluation": return saveEvaluation(r, me);
            case "redis/lpush": return lpush(r);
            case "clearViceScreenRedis": redis.remove(arg(r, "studentId")); return new JsonObject();
            case "compose": return compose(r);
            default:
        }
        if (p.startsWith("courseTeaching/statistics/")) return statistics(snapshot(p.substring(p.lastIndexOf('/') + 1)));
        if (p.matches("courseTeaching/\\d+")) return courseware(snapshot(p.substring(p.lastIndexOf('/') + 1)));
        if (p.startsWith("source/question/content/")) return need(rows("bank"), "questionId", p.substring(p.lastIndexOf('/') + 1), "question").deepCopy();
        return null;
    }

    synchronized JsonElement callUpload(ClassroomServer.Req r) {
        return o("fileName", store(upload(r)));
    }

    synchronized Upload file(String name) {
        return files.get(name);
    }

    // ------------------------------------------------------------------ account

    /**
     * The teacher of the request's token: 409 for a token the school does not know (never issued, or
     * ended by a later sign-in of the same account), 401 once the session is older than the
     * school's session time (classroom.sessionMinutes, default 480).
     */
    private JsonObject me(ClassroomServer.Req r) {
        String id = r.token == null ? null : tokens.get(r.token);
        if (id == null) throw new Fail("409", "Please sign in again");
        if (System.currentTimeMillis() - signedIn.get(r.token) >= Long.getLong("classroom.sessionMinutes", 480) * 60000) {
            throw new Fail("401", "Session expired");
        }
        return find(rows("teachers"), "userId", id);
    }

    private JsonElement login(ClassroomServer.Req r) {
        String account = arg(r, "username");
        String password = plain(arg(r, "password"));
        JsonObject t = first(rows("teachers"), x -> (account.equals(s(x, "mobile")) || account.equals(s(x, "email")))
                && password.equals(s(x, "password")));
        if (t == null) throw new Fail("403", "Wrong account or password");
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.values().remove(s(t, "userId")); // one session per account: a new sign-in ends the last
        tokens.put(token, s(t, "userId"));
        signedIn.put(token, System.currentTimeMillis());
        JsonObject school = obj(db, "school");
        return o("userId", s(t, "userId"), "originId", s(t, "originId"), "name", s(t, "name"), "userType", n(t, "userType"),
                "token", token, "schoolId", s(school, "schoolId"), "schoolName", s(school, "schoolName"),
                "headImageUrl", s(t, "headImageUrl"), "authorityList", t.get("authorityList"), "hasJXDDRole", b(t, "hasJXDDRole"));
    }

    private JsonElement resetPasswordCheck(ClassroomServer.Req r) {
        String account = arg(r, "userName");
        JsonObject t = first(rows("teachers"), x -> (account.equals(s(x, "mobile")) || account.equals(s(x, "email")))
                && arg(r, "name").equals(s(x, "name")) && arg(r, "code").equals(s(x, "staffCode")) && arg(r, "idNumber").equals(s(x, "idNumber")));
        if (t == null) throw new Fail("400", "The details do not match an account");
        String ticket = UUID.randomUUID().toString();
        resets.put(ticket, s(t, "userId"));
        return o("data", ticket);
    }

    private JsonElement resetPassword(ClassroomServer.Req r) {
        String id = resets.remove(arg(r, "rsaUserId"));
        if (id == null) throw new Fail("404", "Unknown reset request");
        find(rows("teachers"), "userId", id).addProperty("password", plain(arg(r, "rsaPassword")));
        return new JsonObject();
    }

    /** The school's private key (PKCS#8), whose public half the app encrypts passwords with. */
    private static final String PRIVATE_KEY = "MIICdQIBADANBgkqhkiG9w0BAQEFAASCAl8wggJbAgIPAeRGDZksiMrYgFKWpaC7bF9Ac5whgb1ohvIYjyv90mxL7JKiDlgEZwFflBcXD4OYLQYkXraCl2sSmLPAsbwPllicGLh18PmmHQEi0LppQceoQUCaQEEBT6FD/hLcGaNSsYWY5WS4ghXoZA7t1y5SaVFxE4p515MEz3W6xlpf+8w+sTq5AdDFSRXEbLVAIrIjXrK4Hs2851fANTZM/KS6jInKIB9/ifhWUoL3O+340zpIQtndE0irObMr19ggSArYS+KnotggkcBdgh1BIfz2/2+k54pCtFT/NPBvKA3RF/cqFIwq5tR3LLbX7Q6vA/vsBlSHFAui3I+ByZIbGP3FlFN/MJGykxgbdUnVGOMSLDvj1KqXOq8iGZWIQ/fDMiMoGD9mcvZwALXYfoCURNKsUa64zvyGTnGUCePV2r2Xa6r7ecCmdc9q0OZOuYs5Wp8ZUAENNfBoEBgcOnpvVAjnI4fJ8HmaU6G33fglpJ8WHTUtpeyo5aMJNuJeDn9SQqfx6AhUApjtm1VL3skCyRvcaKUCWxCcxKoToJXa62vhLyJYDYm6hX8Kv09lpdH5rumxJRVYgIvXLbgDA1VVCVOAKqgq+dSDk0ScU9f+DhMJCpBMwn3DNhO2rIyRhljyWLAQAWSNaT0Sv2nljjleam1s0BZBODqoItGroFoSUetmm4KVHDe3uZ0f4RFgFAlM/J24+EjO+C0qWtR7Vjh63hXZmH4o4qlYHBuKTcI5TtA86e+3UOW6EFnSiYvZVEa8U0utWwxGe/0dfa2SqWGdePZtt1dMk3wjKg3A";

    /** A password the app sent RSA-encrypted in Base64 (the login's is URL-encoded once more). */
    private static String plain(String sent) {
        try {
            String base64 = sent.contains("%") ? URLDecoder.decode(sent, StandardCharsets.UTF_8) : sent;
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, KeyFactory.getInstance("RSA")
                    .generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(PRIVATE_KEY))));
            return new String(cipher.doFinal(Base64.getDecoder().decode(base64)), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            throw new Fail("400", "Password not encrypted with the school's key");
        }
    }

    private JsonElement headImage(ClassroomServer.Req r, JsonObject me) {
        Upload u = upload(r);
        String url = store(u);
        me.addProperty("headImageUrl", url);
        return o("fileUrl", url, "fileName", u.name);
    }

    private JsonElement checkVersion(ClassroomServer.Req r) {
        String type = arg(r, "terminalType");
        JsonObject v = rows("versions").stream().filter(x -> type.equals(s(x, "terminalType")))
                .max(Comparator.comparingLong(x -> n(x, "versionCode"))).orElseThrow(() -> new Fail("404", "No version for " + type)).deepCopy();
        // forced when a version between the installed one and the latest was released as forced
        long installed = larg(r, "versionCode");
        v.addProperty("forceUpdate", rows("versions").stream().anyMatch(x -> type.equals(s(x, "terminalType"))
                && n(x, "versionCode") > installed && b(x, "forceUpdate")));
        return v;
    }

    // ------------------------------------------------------------------ box service

    private JsonElement boxInfo(ClassroomServer.Req r) {
        JsonObject box = need(rows("boxes"), "sn", arg(r, "sn"), "box");
        String id = s(box, "boxId");
        boolean busy = first(rows("snapshots"), x -> id.equals(s(x, "boxId")) && n(x, "status") == 1) != null;
        return o("boxId", id, "sn", s(box, "sn"), "serverAddress", base, "socketIOAddress", socketUrl,
                "broadcastModelIP", "127.0.0.1", "controlModelIP", "127.0.0.1", "cacheModelIP", "127.0.0.1", "free", !busy,
                "room", roomOf(box).get("roomName"), "broadcast", b(box, "broadcast"), "local", b(box, "local"),
                "broadcastFactory", s(box, "broadcastFactory"), "smartiot", b(box, "smartiot"), "appAssistant", b(box, "appAssistant"),
                "broadcastOnUpload", b(box, "broadcastOnUpload"));
    }

    private JsonObject roomOf(JsonObject box) {
        for (JsonObject bld : rows("buildings")) {
            JsonObject room = find(rows(bld, "rooms"), "roomId", s(box, "roomId"));
            if (room != null) return room;
        }
        throw new Fail("404", "Room not found");
    }

    // ------------------------------------------------------------------ courses and homework

    private JsonElement courseQuery(ClassroomServer.Req r, JsonObject me) {
        String category = r.p("courseCategory"), term = r.p("term"), name = r.p("courseName");
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject c : rows("courses")) {
            if (!s(c, "teacherId").equals(s(me, "userId")) || (category != null && !category.equals(s(c, "courseCategory")))
                    || (term != null && !term.equals(s(c, "term"))) || (name != null && !s(c, "courseName").contains(name))) continue;
            JsonObject x = c.deepCopy();
            x.addProperty("teacherNoRead", rows("questions").stream().filter(q -> s(q, "courseId").equals(s(c, "courseId")) && !b(q, "teacherRead")).count());
            list.add(x);
        }
        return page(list, r);
    }

    private JsonElement courseTeachingList(JsonObject me) {
        JsonArray out = new JsonArray();
        rows("snapshots").stream().filter(x -> s(x, "teacherId").equals(s(me, "userId")) && n(x, "status") != 2)
                .sorted(Comparator.comparing(x -> s(x, "beginTime"))).forEach(x -> {
                    JsonObject c = course(s(x, "courseId"));
                    out.add(o("courseId", n(c, "courseId"), "courseName", s(c, "courseName"), "snapshotId", n(x, "snapshotId"),
                            "level2Id", n(x, "level2Id"), "level2Name", s(x, "level2Name"), "beginTime", s(x, "beginTime"), "indexUrl", s(c, "indexUrl")));
                });
        return out;
    }

    private JsonObject course(String id) {
        return need(rows("courses"), "courseId", id, "course");
    }

    private JsonObject homework(String id) {
        return need(rows("homework"), "homeworkId", id, "homework");
    }

    private List<JsonObject> targets(JsonObject hw) {
        Set<String> classes = rows(hw, "publishTarget").stream().map(t -> s(t, "id")).collect(Collectors.toSet());
        return rows("students").stream().filter(st -> classes.contains(s(st, "classId"))).collect(Collectors.toList());
    }

    /** 0 handed in, 1 graded, 2 not handed in, 4 returned. */
    private static int status(JsonObject submission) {
        return submission == null ? 2 : (int) n(submission, "status");
    }

    private JsonElement homeworkList(ClassroomServer.Req r) {
        JsonObject course = course(arg(r, "courseId"));
        List<JsonObject> list = new ArrayList<>();
        rows("homework").stream().filter(h -> s(h, "courseId").equals(s(course, "courseId")))
                .sorted(Comparator.comparing((JsonObject h) -> s(h, "createTime")).reversed()).forEach(h -> {
                    JsonObject x = h.deepCopy();
                    x.remove("submissions");
                    List<JsonObject> students = targets(h);
                    long unComment = students.stream().filter(st -> status(find(rows(h, "submissions"), "userId", s(st, "studentId"))) == 0).count();
                    x.addProperty("courseCategory", n(course, "courseCategory"));
                    x.addProperty("sumCount", students.size());
                    x.addProperty("unCommentCount", unComment);
                    x.addProperty("unSubmitCount", students.stream().filter(st -> status(find(rows(h, "submissions"), "userId", s(st, "studentId"))) == 2).count());
                    x.addProperty("teacherNoRead", unComment);
                    list.add(x);
                });
        return page(list, r);
    }

    private JsonElement homeworkDetail(ClassroomServer.Req r) {
        JsonObject hw = homework(arg(r, "homeworkId"));
        int wanted = Integer.parseInt(r.params.getOrDefault("commentStatus", "3"));
        String name = r.p("name"), classId = r.p("classId");
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject st : targets(hw)) {
            JsonObject sub = find(rows(hw, "submissions"), "userId", s(st, "studentId"));
            int status = status(sub);
            if ((wanted != 3 && wanted != status) || (name != null && !s(st, "name").contains(name))
                    || (classId != null && !classId.equals(s(st, "classId")))) continue;
            list.add(o("userId", s(st, "studentId"), "homeworkId", n(hw, "homeworkId"), "name", s(st, "name"),
                    "isOverTime", sub != null && s(sub, "submitTime").compareTo(s(hw, "endTime")) > 0, "comment", sub == null ? "" : s(sub, "comment"),
                    "submitTime", sub == null ? "" : s(sub, "submitTime"), "publishStatus", n(hw, "publishStatus"), "commentStatus", status,
                    "score", sub == null ? 0 : n(sub, "score"), "endTime", s(hw, "endTime")));
        }
        return page(list, r);
    }

    private JsonObject targetStudent(JsonObject hw, String userId) {
        JsonObject st = first(targets(hw), x -> s(x, "studentId").equals(userId));
        if (st == null) throw new Fail("404", "Student " + userId + " not found for this homework");
        return st;
    }

    private JsonElement homeworkView(ClassroomServer.Req r) {
        JsonObject hw = homework(arg(r, "homeworkId"));
        JsonObject st = targetStudent(hw, arg(r, "userId"));
        JsonObject sub = find(rows(hw, "submissions"), "userId", s(st, "studentId"));
        JsonObject course = course(s(hw, "courseId"));
        JsonObject cls = find(rows("classes"), "classId", s(st, "classId"));
        return o("userId", s(st, "studentId"), "homeworkId", s(hw, "homeworkId"), "name", s(st, "name"),
                "isOverTime", sub != null && s(sub, "submitTime").compareTo(s(hw, "endTime")) > 0,
                "comment", sub == null ? "" : s(sub, "comment"), "submitTime", sub == null ? "" : s(sub, "submitTime"),
                "className", s(cls, "className"), "studentNumber", s(st, "studentNumber"), "score", sub == null ? "" : s(sub, "score"),
                "title", s(hw, "title"), "createTime", s(hw, "createTime"), "endTime", s(hw, "endTime"), "content", s(hw, "content"),
                "commentStatus", status(sub) == 1, "courseId", n(course, "courseId"), "courseName", s(course, "courseName"),
                "answer", sub == null ? "" : s(sub, "answer"), "departmentName", "", "teacherAttachment", arr(hw, "attachments"),
                "studentAttachment", sub == null ? new JsonArray() : arr(sub, "attachments"), "grade", s(st, "grade"),
                "specialtyName", s(st, "specialtyName"), "userType", 2);
    }

    private JsonObject handedIn(ClassroomServer.Req r) {
        JsonObject hw = homework(arg(r, "homeworkId"));
        JsonObject sub = find(rows(hw, "submissions"), "userId", s(targetStudent(hw, arg(r, "userId")), "studentId"));
        if (status(sub) != 0 && status(sub) != 1) throw new Fail("400", "Nothing handed in to mark");
        return sub;
    }

    private JsonElement homeworkComment(ClassroomServer.Req r) {
        JsonObject sub = handedIn(r);
        java.math.BigDecimal score;
        try {
            score = new java.math.BigDecimal(arg(r, "score").trim());
        } catch (NumberFormatException e) {
            throw new Fail("400", "The score must be a number");
        }
        sub.addProperty("status", 1);
        sub.addProperty("score", score);
        sub.addProperty("comment", r.params.getOrDefault("comment", ""));
        return new JsonObject();
    }

    private JsonElement homeworkTurnDown(ClassroomServer.Req r) {
        JsonObject sub = handedIn(r);
        sub.addProperty("status", 4);
        sub.remove("score");
        sub.addProperty("comment", r.params.getOrDefault("comment", ""));
        return new JsonObject();
    }

    private JsonElement homeworkInfo(ClassroomServer.Req r) {
        JsonObject hw = homework(arg(r, "homeworkId"));
        return o("homeworkId", n(hw, "homeworkId"), "title", s(hw, "title"), "publishStatus", n(hw, "publishStatus"), "level2Id", n(hw, "level2Id"),
                "courseId", n(hw, "courseId"), "createTime", s(hw, "createTime"), "endTime", s(hw, "endTime"),
                "createrId", n(course(s(hw, "courseId")), "teacherId"), "content", s(hw, "content"), "homeworkAttachmentList", arr(hw, "attachments"));
    }

    // ------------------------------------------------------------------ questions and answers

    private JsonObject question(ClassroomServer.Req r) {
        JsonObject q = need(rows("questions"), "questionId", arg(r, "questionId"), "question");
        if (r.p("courseId") != null && !r.p("courseId").equals(s(q, "courseId"))) throw new Fail("404", "Question not found in this course");
        return q;
    }

    private List<JsonObject> answersOf(JsonObject q) {
        return rows("answers").stream().filter(a -> s(a, "questionId").equals(s(q, "questionId")))
                .sorted(Comparator.comparing(a -> s(a, "answerTime"))).collect(Collectors.toList());
    }

    private JsonObject questionBean(JsonObject q) {
        JsonObject x = q.deepCopy();
        List<JsonObject> answers = answersOf(q);
        x.addProperty("answerCount", answers.size());
        x.addProperty("teacherNoRead", b(q, "teacherRead") ? 0 : 1);
        if (!answers.isEmpty()) {
            JsonObject last = answers.get(answers.size() - 1);
            x.addProperty("lastAnswerTime", s(last, "answerTime"));
            x.add("newestAnswer", last);
        }
        return x;
    }

    private JsonElement questionList(ClassroomServer.Req r) {
        String courseId = s(course(arg(r, "courseId")), "courseId");
        List<JsonObject> list = rows("questions").stream().filter(q -> s(q, "courseId").equals(courseId))
                .sorted(Comparator.comparing((JsonObject q) -> b(q, "isTop")).thenComparing(q -> s(q, "createTime")).reversed())
                .map(this::questionBean).collect(Collectors.toList());
        return page(list, r);
    }

    private JsonElement questionDetail(ClassroomServer.Req r) {
        JsonObject q = question(r);
        q.addProperty("viewCount", n(q, "viewCount") + 1);
        q.addProperty("teacherRead", true);
        return questionBean(q);
    }

    private JsonElement answerList(ClassroomServer.Req r, JsonObject me) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject a : answersOf(question(r))) {
            JsonObject x = a.deepCopy();
            x.addProperty("isSelf", n(a, "userType") == 1 && s(a, "userId").equals(s(me, "userId")));
            list.add(x);
        }
        return page(list, r);
    }

    private JsonElement saveAnswer(ClassroomServer.Req r, JsonObject me) {
        JsonObject q = question(r);
        arr(db, "answers").add(o("answerId", ++seq, "questionId", n(q, "questionId"), "courseId", n(q, "courseId"),
                "userId", n(me, "userId"), "userType", 1, "answerName", s(me, "name"), "content", arg(r, "content"),
                "answerTime", now(), "headImageUrl", s(me, "headImageUrl")));
        return new JsonObject();
    }

    private JsonElement examList(ClassroomServer.Req r, JsonObject me) {
        String share = r.p("share"), type = r.p("type"), key = r.p("searchKey");
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject q : rows("bank")) {
            boolean mine = s(q, "createrId").equals(s(me, "userId"));
            if (share == null ? !(mine || b(q, "share")) : "0".equals(share) ? !mine : !b(q, "share")) continue;
            if (type != null && !type.equals(s(q, "type"))) continue;
            if (key != null && !(s(q, "title") + "|" + s(q, "knowledgePoints") + "|" + s(q, "relatedCourseName")
                    + ("1".equals(share) ? "|" + s(q, "createrName") : "")).contains(key)) continue;
            JsonObject x = q.deepCopy();
            x.addProperty("operateAuthority", mine);
            list.add(x);
        }
        return page(list, r);
    }

    // ------------------------------------------------------------------ class snapshots

    private JsonObject snapshot(String id) {
        return need(rows("snapshots"), "snapshotId", id, "class");
    }

    private JsonObject content(JsonObject snap, String contentId) {
        return need(rows(snap, "coursewares"), "snapshotContentId", contentId, "courseware");
    }

    private List<JsonObject> studentsOf(JsonObject snap) {
        Set<String> classes = new java.util.HashSet<>();
        for (JsonElement c : arr(snap, "classIds")) classes.add(c.getAsString());
        return rows("students").stream().filter(st -> classes.contains(s(st, "classId"))).collect(Collectors.toList());
    }

    private String group(JsonObject snap) {
        return s(obj(db, "school"), "schoolId") + "_teacherRoom_" + s(snap, "snapshotId");
    }

    private JsonElement store(JsonObject snap, ClassroomServer.Req r) {
        JsonObject box = box(s(snap, "boxId"));
        JsonObject school = obj(db, "school");
        return o("status", n(snap, "status"), "schoolId", s(school, "schoolId"), "schoolName", s(school, "schoolName"),
                "boxId", s(box, "boxId"), "group", group(snap), "qrCodeStr", "http://weixin.qq.com/q/" + s(snap, "qrcode"),
                "addressServer", base, "socketServer", socketUrl, "rainBoxIp", "127.0.0.1", "uploadUrl", base + "vicescreen/upload",
                "appAssistant", b(box, "appAssistant"), "token", r.token, "teacherName", s(find(rows("teachers"), "userId", s(snap, "teacherId")), "name"),
                "code", s(snap, "code"), "record", b(snap, "record"));
    }

    private JsonElement courseware(JsonObject snap) {
        JsonArray list = new JsonArray();
        for (JsonObject c : rows(snap, "coursewares")) {
            JsonObject x = c.deepCopy();
            x.remove("source");
            list.add(x);
        }
        return o("teachingTarget", s(snap, "teachingTarget"), "fCode", s(snap, "fCode"), "furl", s(snap, "furl"),
                "pptAddress", s(snap, "pptAddress"), "hasCourseWare", list.size() > 0, "list", list,
                "level1Name", s(snap, "level1Name"), "level2Name", s(snap, "level2Name"));
    }

    /** The chosen option of each student, by exam or vote id. */
    private JsonObject answersTo(JsonObject snap, String id) {
        return obj(obj(snap, "answers"), id);
    }

    private JsonElement statistics(JsonObject snap) {
        JsonArray list = new JsonArray();
        for (JsonObject c : rows(snap, "coursewares")) {
            JsonObject x = c.deepCopy();
            JsonObject src = obj(x, "source");
            x.remove("source");
            x.add("snapshotId", snap.get("snapshotId"));
            x.add("courseId", snap.get("courseId"));
            x.addProperty("incomprehensionCount", arr(obj(snap, "understand"), s(c, "snapshotContentId")).size());
            if (src.has("examId")) {
                JsonObject answers = answersTo(snap, s(src, "examId"));
                long right = answers.entrySet().stream().filter(e -> e.getValue().getAsString().equals(s(src, "answer"))).count();
                x.addProperty("correctPercent", answers.size() == 0 ? 0 : Math.round(right * 1000.0 / answers.size()) / 10.0);
            }
            list.add(x);
        }
        return o("list", list);
    }

    private JsonElement source(ClassroomServer.Req r) {
        JsonObject c = content(snapshot(arg(r, "snapshotId")), arg(r, "snapshotContentId"));
        JsonObject x = obj(c, "source").deepCopy();
        x.add("sourceType", c.get("sourceType"));
        x.add("sourceId", c.get("sourceId"));
        x.addProperty("isPush", b(c, "isPush"));
        x.addProperty("isPublish", b(c, "isPublish"));
        return x;
    }

    private JsonElement publish(ClassroomServer.Req r, String idKey) {
        String id = arg(r, idKey);
        JsonObject c = first(rows(snapshot(arg(r, "snapshotId")), "coursewares"), x -> id.equals(s(obj(x, "source"), idKey)));
        if (c == null) throw new Fail("404", "Nothing with " + idKey + " " + id + " in this class");
        c.addProperty("isPublish", true);
        return new JsonObject();
    }

    private JsonElement publishPushed(ClassroomServer.Req r, String idKey) {
        need(rows(snapshot(arg(r, "snapshotId")), "pushes"), "id", arg(r, idKey), "pushed question").addProperty("isPublish", true);
        return new JsonObject();
    }

    private JsonElement pushQuestion(ClassroomServer.Req r) {
        JsonObject snap = snapshot(arg(r, "snapshotId"));
        JsonObject q = need(rows("bank"), "questionId", arg(r, "questionId"), "question");
        long type = n(q, "type") <= 3 ? 15 : n(q, "type") == 4 ? 16 : 17;
        JsonObject push = o("id", ++seq, "questionId", n(q, "questionId"), "type", type, "time", now());
        arr(snap, "pushes").add(push);
        arr(snap, "log").add(o("event", "push", "pushId", n(push, "id"), "time", now()));
        return o("id", n(push, "id"), "type", type);
    }

    private JsonElement questionSource(ClassroomServer.Req r) {
        JsonObject snap = snapshot(arg(r, "snapshotId"));
        JsonObject push = find(rows(snap, "pushes"), "id", arg(r, "id"));
        JsonObject q = need(rows("bank"), "questionId", push != null ? s(push, "questionId") : arg(r, "id"), "question");
        long id = push != null ? n(push, "id") : n(q, "questionId");
        JsonArray options = new JsonArray();
        List<JsonObject> opts = rows(q, "optionList");
        for (int i = 0; i < opts.size(); i++) {
            options.add(o("id", i + 1, "optionId", i + 1, "optionName", s(opts.get(i), "optionName"),
                    "optionValue", s(opts.get(i), "optionValue"), "imageUrlList", new JsonArray()));
        }
        return o("sourceType", push != null ? n(push, "type") : Long.parseLong(arg(r, "type")), "title", s(q, "title"), "content", s(q, "content"),
                "answer", s(q, "answer"), "analysis", s(q, "analysis"), "questionId", n(q, "questionId"), "examId", id, "voteId", id,
                "subjectiveId", id, "sourceId", n(q, "questionId"), "status", n(q, "type") == 4 ? n(q, "voteType") : n(q, "type"),
                "isPush", push != null, "isPublish", push != null && b(push, "isPublish"), "imageUrlList", new JsonArray(), "list", options);
    }

    private JsonElement saveApplyScreen(ClassroomServer.Req r) {
        JsonObject snap = snapshot(arg(r, "snapshotId"));
        String url = store(upload(r));
        arr(snap, "applyScreens").add(url);
        return o("data", url);
    }

    private JsonElement teachingInfo(ClassroomServer.Req r) {
        JsonObject snap = snapshot(arg(r, "snapshotId"));
        List<JsonObject> cw = rows(snap, "coursewares");
        return o("level2Id", s(snap, "level2Id"), "level1Name", s(snap, "level1Name"), "teachingTarget", s(snap, "teachingTarget"),
                "snapshotId", s(snap, "snapshotId"), "courseName", s(course(s(snap, "courseId")), "courseName"), "level2Name", s(snap, "level2Name"),
                "hasCourseWare", !cw.isEmpty(), "hasSource", !s(snap, "teachingTarget").isEmpty(),
                "imagePath", cw.isEmpty() ? "" : s(cw.get(0), "ossPath"), "teachingId", s(snap, "snapshotId"), "documentStatus", cw.isEmpty() ? 0 : 2);
    }

    private JsonObject studentBean(JsonObject st, int status) {
        return o("studentId", n(st, "studentId"), "studentName", s(st, "name"), "studentNumber", s(st, "studentNumber"), "status", status);
    }

    private JsonElement incomprehension(ClassroomServer.Req r) {
        JsonObject snap = snapshot(arg(r, "snapshotId"));
        JsonArray ids = arr(obj(snap, "understand"), s(content(snap, arg(r, "snapshotContentId")), "snapshotContentId"));
        JsonArray out = new JsonArray();
        for (JsonObject st : studentsOf(snap)) if (ids.contains(st.get("studentId"))) out.add(studentBean(st, 1));
        return out;
    }

    /** 1 right, 0 wrong, -1 not answered. */
    private JsonElement examStatistics(ClassroomServer.Req r) {
        JsonObject snap = snapshot(arg(r, "snapshotId"));
        String examId = arg(r, "examId");
        JsonObject c = first(rows(snap, "coursewares"), x -> examId.equals(s(obj(x, "source"), "examId")));
        JsonObject push = find(rows(snap, "pushes"), "id", examId);
        if (c == null && push == null) throw new Fail("404", "No exam " + examId + " in this class");
        String right = c != null ? s(obj(c, "source"), "answer") : s(find(rows("bank"), "questionId", s(push, "questionId")), "answer");
        JsonObject answers = answersTo(snap, examId);
        JsonArray out = new JsonArray();
        for (JsonObject st : studentsOf(snap)) {
            String a = s(answers, s(st, "studentId"));
            out.add(studentBean(st, a.isEmpty() ? -1 : a.equals(right) ? 1 : 0));
        }
        return out;
    }

    private JsonElement studentList(ClassroomServer.Req r) {
        JsonObject snap = snapshot(arg(r, "snapshotId"));
        JsonArray out = new JsonArray();
        for (JsonObject st : studentsOf(snap)) {
            out.add(o("studentId", n(st, "studentId"), "studentName", s(st, "name"), "headImageUrl", s(st, "headImageUrl"),
                    "isLead", b(st, "isLead"), "signStatus", arr(snap, "signs").contains(st.get("studentId")), "isNormal", true));
        }
        return out;
    }

    // ------------------------------------------------------------------ classroom devices

    private JsonObject box(String id) {
        return need(rows("boxes"), "boxId", id, "box");
    }

    private JsonObject iot(ClassroomServer.Req r) {
        return obj(box(arg(r, "boxId")), "iot");
    }

    private static JsonArray devices(JsonObject iot, int type) {
        JsonArray out = new JsonArray();
        for (JsonObject d : rows(iot, "devices")) if (n(d, "deviceType") == type) out.add(d);
        return out;
    }

    private JsonObject scene(String id) {
        for (JsonObject box : rows("boxes")) {
            JsonObject sc = find(rows(obj(box, "iot"), "scenes"), "sceneId", id);
            if (sc != null) return sc;
        }
        throw new Fail("404", "Scene " + id + " not found");
    }

    private JsonObject boxOfScene(JsonObject scene) {
        return first(rows("boxes"), box -> rows(obj(box, "iot"), "scenes").contains(scene));
    }

    /** Sets one metric of a device; the device's switch follows its switch metric. Returns the old value. */
    private static int setMetric(JsonObject device, String metricId, int value) {
        JsonObject m = find(rows(device, "metricList"), "metricDefinitionId", metricId);
        if (m == null) throw new Fail("400", "Device " + s(device, "code") + " has no " + metricId);
        int old = (int) n(m, "value");
        m.addProperty("value", value);
        if (metricId.equals(s(device, "switchMetric"))) device.addProperty("switchValue", value);
        return old;
    }

    /** A command is "<metric>_<value>", e.g. BAS_KT_02_26 sets BAS_KT_02 to 26. */
    private static int command(JsonObject device, String command) {
        int cut = command.lastIndexOf('_');
        try {
            return setMetric(device, command.substring(0, Math.max(cut, 0)), Integer.parseInt(command.substring(cut + 1)));
        } catch (NumberFormatException e) {
            throw new Fail("400", "Bad command " + command);
        }
    }

    private JsonElement sendCommand(ClassroomServer.Req r) {
        JsonObject iot = iot(r);
        if (!arg(r, "smartisysCode").equals(s(iot, "smartisysCode"))) throw new Fail("400", "Wrong control system for this room");
        command(need(rows(iot, "devices"), "code", arg(r, "deviceCode"), "device"), arg(r, "command"));
        return new JsonObject();
    }

    private void applyScene(JsonObject scene, Map<String, Integer> undo) {
        JsonObject iot = obj(boxOfScene(scene), "iot");
        for (JsonObject a : rows(scene, "actions")) {
            JsonObject device = need(rows(iot, "devices"), "code", s(a, "deviceCode"), "device");
            String cmd = s(a, "command");
            int old = command(device, cmd);
            if (undo != null) undo.putIfAbsent(s(device, "code") + "|" + cmd.substring(0, cmd.lastIndexOf('_')), old);
        }
    }

    private JsonElement autoScene(ClassroomServer.Req r) {
        JsonObject iot = iot(r);
        JsonObject sc = find(rows(iot, "scenes"), "sceneId", s(iot, "autoSceneId"));
        return sc == null ? o("sceneId", -1) : sc.deepCopy();
    }

    /** flag 1 runs the scene and remembers what it changed; flag 0 puts that back. */
    private JsonElement exeScene(ClassroomServer.Req r) {
        JsonObject scene = scene(arg(r, "sceneId"));
        long id = n(scene, "sceneId");
        if (larg(r, "flag") == 1) {
            applyScene(scene, sceneUndo.computeIfAbsent(id, k -> new HashMap<>()));
        } else {
            Map<String, Integer> undo = sceneUndo.remove(id);
            if (undo != null) {
                JsonObject iot = obj(boxOfScene(scene), "iot");
                undo.forEach((k, v) -> setMetric(find(rows(iot, "devices"), "code", k.split("\\|")[0]), k.split("\\|")[1], v));
            }
        }
        return new JsonObject();
    }

    // ------------------------------------------------------------------ supervision

    private JsonElement buildings() {
        JsonArray out = new JsonArray();
        String school = s(obj(db, "school"), "schoolId");
        for (JsonObject b : rows("buildings")) {
            JsonArray rooms = new JsonArray();
            for (JsonObject room : rows(b, "rooms")) {
                rooms.add(o("roomId", n(room, "roomId"), "roomName", s(room, "roomName"), "buildingId", n(b, "buildingId"),
                        "schoolId", Long.parseLong(school), "boxId", s(room, "boxId")));
            }
            out.add(o("rooms", rooms, "buildingId", n(b, "buildingId"), "buildingName", s(b, "buildingName"), "schoolId", Long.parseLong(school)));
        }
        return out;
    }

    private JsonElement academies(JsonObject me) {
        JsonArray out = new JsonArray();
        for (JsonObject a : rows("academies")) {
            JsonObject x = a.deepCopy();
            x.addProperty("isCurrent", s(a, "acdemyId").equals(s(me, "acdemyId")));
            out.add(x);
        }
        return out;
    }

    private int attendancePercent(JsonObject snap) {
        int total = studentsOf(snap).size();
        return total == 0 ? 0 : arr(snap, "signs").size() * 100 / total;
    }

    /** The room and building a class is held in. */
    private JsonObject[] placeOf(JsonObject snap) {
        JsonObject box = box(s(snap, "boxId"));
        for (JsonObject b : rows("buildings")) {
            JsonObject room = find(rows(b, "rooms"), "roomId", s(box, "roomId"));
            if (room != null) return new JsonObject[]{room, b, box};
        }
        throw new Fail("404", "Room not found");
    }

    private JsonElement liveList(ClassroomServer.Req r) {
        JsonArray out = new JsonArray();
        for (JsonObject snap : rows("snapshots")) {
            if (n(snap, "status") != 1) continue;
            JsonObject[] place = placeOf(snap);
            JsonObject room = place[0], building = place[1], box = place[2];
            if ((r.p("buildingId") != null && !r.p("buildingId").equals(s(building, "buildingId")))
                    || (r.p("roomId") != null && !r.p("roomId").equals(s(room, "roomId")))
                    || (r.p("roomName") != null && !s(room, "roomName").contains(r.p("roomName")))) continue;
            int total = studentsOf(snap).size(), signed = arr(snap, "signs").size();
            long answered = obj(snap, "answers").entrySet().stream().mapToLong(e -> e.getValue().getAsJsonObject().size()).sum();
            long tasks = obj(snap, "answers").size();
            Set<String> active = new java.util.HashSet<>();
            obj(snap, "answers").entrySet().forEach(e -> active.addAll(e.getValue().getAsJsonObject().keySet()));
            obj(snap, "understand").entrySet().forEach(e -> e.getValue().getAsJsonArray().forEach(x -> active.add(x.getAsString())));
            out.add(o("buildingId", n(building, "buildingId"), "boxId", s(box, "boxId"), "roomId", n(room, "roomId"),
                    "liveAddr", s(room, "liveAddr"), "picture", s(snap, "picture"), "screenCount", arr(box, "screens").size(),
                    "totalStudentCount", total, "attendanceStudentCount", signed, "absentStudentCount", total - signed,
                    "attendancePercent", attendancePercent(snap), "interactionPercent", total == 0 ? 0 : active.size() * 100 / total,
                    "answerPercent", total == 0 || tasks == 0 ? 0 : answered * 100 / (total * tasks), "barrageCount", arr(snap, "barrages").size(),
                    "roomName", s(room, "roomName"), "snapshotId", n(snap, "snapshotId"), "buildingName", s(building, "buildingName"),
                    "roomStreams", arr(room, "roomStreams")));
        }
        return out;
    }

    private JsonElement recordedList(ClassroomServer.Req r, JsonObject me) {
        String academy = r.p("acdemyId"), name = r.p("courseName"), evaluated = r.p("evaluateStatus"), roomId = r.p("roomId");
        int days = new int[]{0, 7, 15, 30}[Math.min(3, Integer.parseInt(r.params.getOrDefault("queryType", "0")))];
        String since = days == 0 ? "" : LocalDate.now().minusDays(days).toString();
        List<JsonObject> list = new ArrayList<>();
        rows("snapshots").stream().filter(x -> n(x, "status") == 2 && !s(x, "videoPath").isEmpty())
                .sorted(Comparator.comparing((JsonObject x) -> s(x, "beginTime")).reversed()).forEach(snap -> {
                    JsonObject course = course(s(snap, "courseId"));
                    JsonObject[] place = placeOf(snap);
                    boolean mine = find(rows(snap, "evaluations"), "teacherId", s(me, "userId")) != null;
                    if ((academy != null && !academy.equals(s(course, "acdemyId"))) || (name != null && !s(course, "courseName").contains(name))
                            || (evaluated != null && Boolean.parseBoolean(evaluated) != mine) || (roomId != null && !roomId.equals(s(place[0], "roomId")))
                            || s(snap, "beginTime").compareTo(since) < 0) return;
                    JsonObject t = find(rows("teachers"), "userId", s(snap, "teacherId"));
                    JsonObject stats = evaluation(snap, me);
                    list.add(o("snapshotId", n(snap, "snapshotId"), "beginTime", s(snap, "beginTime"), "courseName", s(course, "courseName"),
                            "videoPath", s(snap, "videoPath"), "headImageUrl", s(t, "headImageUrl"), "level2Name", s(snap, "level2Name"),
                            "picture", s(snap, "picture"), "teacherName", s(t, "name"), "buildingId", n(place[1], "buildingId"),
                            "roomName", s(place[0], "roomName"), "buildingName", s(place[1], "buildingName"),
                            "score", n(stats, "teacherNumber") == 0 ? "" : String.format(java.util.Locale.ROOT, "%.1f", stats.get("avgScore").getAsDouble()),
                            "emotionIndex", s(snap, "emotionIndex")));
                });
        int size = Math.max(1, Integer.parseInt(r.params.getOrDefault("size", "10")));
        int current = Math.max(1, Integer.parseInt(r.params.getOrDefault("current", "1")));
        JsonArray records = new JsonArray();
        for (int i = (current - 1) * size; i < Math.min(list.size(), current * size); i++) records.add(list.get(i));
        return o("total", "" + list.size(), "current", "" + current, "size", "" + size,
                "pages", "" + (list.size() + size - 1) / size, "searchCount", "true", "records", records);
    }

    /** The class record: start, the coursewares shown and the questions pushed, with their results. */
    private JsonElement dynamics(ClassroomServer.Req r) {
        JsonObject snap = snapshot(arg(r, "snapshotId"));
        int total = studentsOf(snap).size();
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject e : rows(snap, "log")) {
            String time = s(e, "time");
            long begin = LocalDateTime.parse(time, TIME).atZone(java.time.ZoneId.systemDefault()).toInstant().toEpochMilli();
            JsonObject d = o("begin", begin, "beginTime", time, "time", time.substring(11, 16), "totalCount", total);
            switch (s(e, "event")) {
                case "start":
                    d.addProperty("type", 0);
                    d.addProperty("title", "Class started");
                    break;
                case "content": {
                    JsonObject c = find(rows(snap, "coursewares"), "snapshotContentId", s(e, "contentId"));
                    if (c == null) continue;
                    JsonObject src = obj(c, "source");
                    int t = (int) n(c, "sourceType");
                    d.addProperty("type", new int[]{3, 1, 2, 3, 4, 5, 6, 7, 8, 12, 13, 3}[t < 12 ? t : 0]);
                    d.addProperty("title", s(src, "title").isEmpty() ? s(obj(c, "subjectJson"), "title") : s(src, "title"));
                    d.addProperty("imgUrl", s(c, "ossPath"));
                    d.addProperty("content", t == 1 || t == 2 ? s(rows(src, "list").isEmpty() ? new JsonObject() : rows(src, "list").get(0), "path") : s(src, "content"));
                    String id = src.has("examId") ? s(src, "examId") : s(src, "voteId");
                    if (!id.isEmpty()) {
                        // a test or vote row: its label, the question, and the question's kind
                        d.addProperty("title", s(obj(c, "subjectJson"), "title"));
                        d.addProperty("subTitle", s(src, "title"));
                        d.addProperty("status", n(src, "status"));
                        results(d, rows(src, "list"), answersTo(snap, id), s(src, "answer"));
                    }
                    break;
                }
                case "push": {
                    JsonObject p = find(rows(snap, "pushes"), "id", s(e, "pushId"));
                    JsonObject q = find(rows("bank"), "questionId", s(p, "questionId"));
                    d.addProperty("type", n(p, "type"));
                    d.addProperty("title", s(q, "title"));
                    d.addProperty("subTitle", s(q, "title"));
                    d.addProperty("status", n(q, "type"));
                    results(d, rows(q, "optionList"), answersTo(snap, s(p, "id")), s(q, "answer"));
                    break;
                }
                default:
                    continue;
            }
            out.add(d);
        }
        out.sort(Comparator.comparingLong(d -> n(d, "begin")));
        if (Boolean.parseBoolean(r.params.getOrDefault("desc", "false"))) java.util.Collections.reverse(out);
        JsonArray a = new JsonArray();
        out.forEach(a::add);
        return a;
    }

    private static void results(JsonObject d, List<JsonObject> options, JsonObject answers, String right) {
        JsonArray list = new JsonArray();
        for (int i = 0; i < options.size(); i++) {
            JsonObject opt = options.get(i);
            String name = s(opt, "optionName");
            long count = answers.entrySet().stream().filter(en -> en.getValue().getAsString().contains(name)).count();
            list.add(o("optionName", name, "optionValue", s(opt, "optionValue"), "optionId", i + 1, "count", count,
                    "percent", answers.size() == 0 ? 0 : count * 100f / answers.size()));
        }
        long correct = answers.entrySet().stream().filter(en -> !right.isEmpty() && en.getValue().getAsString().equals(right)).count();
        d.add("optionList", list);
        d.addProperty("totalCount", answers.size());
        d.addProperty("correctCount", correct);
        d.addProperty("percent", answers.size() == 0 ? 0 : correct * 100f / answers.size());
    }

    /** The evaluationId of a class is its snapshotId. */
    private JsonObject evaluation(JsonObject snap, JsonObject me) {
        List<Integer> totals = new ArrayList<>();
        JsonObject mine = null;
        for (JsonObject ev : rows(snap, "evaluations")) {
            totals.add(obj(ev, "scores").entrySet().stream().mapToInt(e -> e.getValue().getAsInt()).sum());
            if (s(ev, "teacherId").equals(s(me, "userId"))) mine = ev;
        }
        int myScore = mine == null ? 0 : obj(mine, "scores").entrySet().stream().mapToInt(e -> e.getValue().getAsInt()).sum();
        JsonArray items = new JsonArray();
        for (JsonObject item : rows("evaluationItems")) {
            JsonObject x = item.deepCopy();
            x.add("snapshotId", snap.get("snapshotId"));
            for (JsonObject d : rows(x, "detailList")) {
                d.addProperty("itemId", n(item, "itemId"));
                d.add("snapshotId", snap.get("snapshotId"));
                if (mine != null) d.addProperty("score", n(obj(mine, "scores"), s(d, "detailId")));
            }
            items.add(x);
        }
        return o("maxScore", totals.stream().mapToInt(i -> i).max().orElse(0), "minScore", totals.stream().mapToInt(i -> i).min().orElse(0),
                "teacherNumber", totals.size(), "avgScore", totals.stream().mapToInt(i -> i).average().orElse(0),
                "isEvaluate", mine != null, "score", myScore, "advice", mine == null ? "" : s(mine, "advice"),
                "evaluationId", n(snap, "snapshotId"), "itemList", items);
    }

    private JsonElement saveEvaluation(ClassroomServer.Req r, JsonObject me) {
        JsonObject snap = snapshot(arg(r, "evaluationId"));
        Map<String, Long> max = new HashMap<>();
        for (JsonObject item : rows("evaluationItems")) for (JsonObject d : rows(item, "detailList")) max.put(s(d, "detailId"), n(d, "score"));
        JsonObject scores = new JsonObject();
        for (JsonElement e : JsonParser.parseString(URLDecoder.decode(arg(r, "json"), StandardCharsets.UTF_8)).getAsJsonArray()) {
            JsonObject x = e.getAsJsonObject();
            Long top = max.get(s(x, "detailId"));
            if (top == null || n(x, "score") < 0 || n(x, "score") > top) throw new Fail("400", "Bad score for item " + s(x, "detailId"));
            scores.addProperty(s(x, "detailId"), n(x, "score"));
        }
        if (scores.size() != max.size()) throw new Fail("400", "Every item needs a score");
        JsonArray evs = arr(snap, "evaluations");
        evs.remove(find(rows(snap, "evaluations"), "teacherId", s(me, "userId")));
        evs.add(o("teacherId", s(me, "userId"), "scores", scores, "advice", r.params.getOrDefault("advice", "")));
        JsonObject result = evaluation(snap, me);
        result.remove("itemList");
        return result;
    }

    // ------------------------------------------------------------------ files and screens

    private static Upload upload(ClassroomServer.Req r) {
        if (r.files.isEmpty()) throw new Fail("400", "No file");
        return r.files.get(0);
    }

    private String store(Upload u) {
        String key = "u" + (++seq) + "/" + u.name.replaceAll("[^A-Za-z0-9._-]", "_");
        files.put(key, new Upload(u.name, u.type.startsWith("application/octet") ? contentType(u.name) : u.type, u.bytes));
        return base + "files/" + key;
    }

    private static String contentType(String name) {
        String n = name.toLowerCase();
        return n.endsWith(".png") ? "image/png" : n.endsWith(".jpg") || n.endsWith(".jpeg") ? "image/jpeg"
                : n.endsWith(".html") ? "text/html" : n.endsWith(".apk") ? "application/vnd.android.package-archive" : "application/octet-stream";
    }

    private JsonElement lpush(ClassroomServer.Req r) {
        JsonArray list = redis.computeIfAbsent(arg(r, "key"), k -> new JsonArray());
        JsonElement values;
        try {
            values = JsonParser.parseString(arg(r, "values"));
        } catch (RuntimeException e) {
            values = new JsonPrimitive(arg(r, "values"));
        }
        JsonArray all = new JsonArray();
        if (values.isJsonArray()) for (JsonElement v : values.getAsJsonArray()) all.add(v);
        else all.add(values);
        all.addAll(list);
        redis.put(arg(r, "key"), all);
        return new JsonObject();
    }

    /** Puts the students' screen images side by side in one image (compare mode). */
    private JsonElement compose(ClassroomServer.Req r) {
        List<BufferedImage> images = new ArrayList<>();
        for (JsonElement e : JsonParser.parseString(arg(r, "json")).getAsJsonArray()) {
            String url = s(e.getAsJsonObject(), "fileName");
            Upload f = url.startsWith(base + "files/") ? files.get(url.substring((base + "files/").length())) : null;
            try {
                BufferedImage img = f == null ? null : ImageIO.read(new ByteArrayInputStream(f.bytes));
                if (img == null) throw new Fail("404", "Image not found: " + url);
                images.add(img);
            } catch (IOException ex) {
                throw new Fail("400", "Not an image: " + url);
            }
        }
        if (images.isEmpty()) throw new Fail("400", "No images");
        int cell = images.stream().mapToInt(BufferedImage::getHeight).max().getAsInt();
        int width = images.stream().mapToInt(BufferedImage::getWidth).sum();
        BufferedImage out = new BufferedImage(width, cell, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = out.createGraphics();
        int x = 0;
        for (BufferedImage img : images) {
            g.drawImage(img, x, 0, null);
            x += img.getWidth();
        }
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        try {
            ImageIO.write(out, "png", png);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return o("fileName", store(new Upload("compose.png", "image/png", png.toByteArray())));
    }

    // ------------------------------------------------------------------ class state for the socket relay

    /** The snapshot of a class room "<school>_teacherRoom_<id>" or "..._studentRoom_<id>", or null. */
    private JsonObject snapshotOfGroup(String group) {
        if (group == null || !group.matches(".*Room_\\d+")) return null;
        return find(rows("snapshots"), "snapshotId", group.substring(group.lastIndexOf('_') + 1));
    }

    private JsonObject boxOfGroup(String group) {
        return group != null && group.startsWith("vice_") ? find(rows("boxes"), "boxId", group.substring(5)) : null;
    }

    /** The store state sent with join_group_done, or null for an unknown class. */
    synchronized String classState(String group) {
        JsonObject snap = snapshotOfGroup(group);
        if (snap == null) return null;
        JsonObject state = obj(snap, "state").deepCopy();
        long status = n(snap, "status");
        state.addProperty("status", status == 1 ? "class" : status == 2 ? "end" : "ready");
        return state.toString();
    }

    /** The box state sent with join_box_group_done, or null for an unknown box. */
    synchronized String boxState(String group) {
        JsonObject box = boxOfGroup(group);
        return box == null ? null : o("screenList", arr(box, "screens"), "info", obj(box, "vice")).toString();
    }

    /** Applies a class event to the class it was sent to. */
    synchronized void classEvent(String group, String event, JsonObject data) {
        JsonObject snap = snapshotOfGroup(group);
        if (snap == null) return;
        JsonObject state = obj(snap, "state");
        switch (event) {
            case "start_class":
                snap.addProperty("status", 1);
                if (data.has("snapshotContentId")) snap.add("currentContentId", data.get("snapshotContentId"));
                arr(snap, "log").add(o("event", "start", "time", now()));
                break;
            case "end_class": snap.addProperty("status", 2); break;
            case "page_tap":
                snap.add("currentContentId", data.get("snapshotContentId"));
                arr(snap, "log").add(o("event", "content", "contentId", n(data, "snapshotContentId"), "time", now()));
                break;
            case "push_task": {
                JsonObject c = find(rows(snap, "coursewares"), "snapshotContentId", s(data, "snapshotContentId"));
                if (c != null) c.addProperty("isPush", true);
                break;
            }
            case "switch_barrage": state.add("barrage", data.get("open")); break;
            case "switch_synchronous": state.add("synch", data.get("open")); break;
            case "switch_auto_scene": state.add("autoScene", data.get("open")); break;
            case "show_qr_code": state.add("code", data.get("show")); break;
            case "jump_resource": state.add("jumpResource", data.get("id")); break;
            case "assign_group": state.add("assignGroup", data); break;
            case "class_enable_attend": snap.add("enableAttend", data.get("enableAttend")); break;
            case "record_class": recordClass(obj(state, "record"), (int) n(data, "state")); break;
            case "submit_result": {
                // A student's choice, kept as option names ("A", "A、C") under the exam or vote id.
                JsonObject c = find(rows(snap, "coursewares"), "snapshotContentId", s(data, "snapshotContentId"));
                if (c == null) break;
                JsonObject src = obj(c, "source");
                List<String> names = new ArrayList<>();
                for (String id : s(data, "optionIds").split(",")) {
                    JsonObject option = find(rows(src, "list"), "optionId", id);
                    if (option != null) names.add(s(option, "optionName"));
                }
                obj(obj(snap, "answers"), src.has("examId") ? s(src, "examId") : s(src, "voteId"))
                        .addProperty(s(data, "userId"), String.join("、", names));
                break;
            }
            case "understand_sign": {
                JsonArray ids = arr(obj(snap, "understand"), s(data, "snapshotContentId"));
                JsonPrimitive student = new JsonPrimitive(n(data, "userId"));
                if (!ids.contains(student)) ids.add(student);
                break;
            }
            default:
        }
    }

    /** state 1 starts recording; leaving 1 adds the stretch to the list and to lastTime (seconds). */
    private static void recordClass(JsonObject record, int state) {
        long nowMs = System.currentTimeMillis();
        if (state == 1 && n(record, "status") != 1) {
            record.addProperty("startTime", "" + nowMs);
        } else if (state != 1 && n(record, "status") == 1 && !s(record, "startTime").isEmpty()) {
            long start = Long.parseLong(s(record, "startTime"));
            long secs = (nowMs - start) / 1000;
            record.addProperty("lastTime", "" + (Long.parseLong(s(record, "lastTime").isEmpty() ? "0" : s(record, "lastTime")) + secs));
            arr(record, "list").add(o("startTime", TIME.format(LocalDateTime.now().minusSeconds(secs)), "endTime", now(),
                    "durationText", String.format("%02d:%02d", secs / 60, secs % 60)));
        }
        record.addProperty("status", state);
    }

    /**
     * Applies an event sent to a box room; returns the box's answer to the whole room as
     * {event, payload}, or null: the new vice-screen info after a switch, or the start and end of a
     * rush answer.
     */
    synchronized String[] boxEvent(String group, String event, JsonObject data) {
        JsonObject box = boxOfGroup(group);
        if (box == null) return null;
        JsonObject vice = obj(box, "vice");
        switch (event) {
            case "vice_screens_switch": vice.add("vice_screens", data.get("open")); break;
            case "vice_main_screen_switch": vice.add("vice_main_screen", data.get("open")); break;
            case "vice_main_broadcast_switch": vice.add("vice_main_broadcast", data.get("open")); break;
            case "vice_main_screen_mode_switch": vice.add("vice_screen_mode", data.get("mode")); break;
            case "teacher_mob_rush_answer_begin": {
                long t = System.currentTimeMillis();
                JsonObject rush = o("rush_id", UUID.randomUUID().toString(), "snapshotId", s(data, "snapshotId"), "startTime", t, "localTime", t);
                box.add("rush", rush);
                return new String[]{"teacher_rush_answer_begin", rush.toString()};
            }
            case "teacher_rush_answer_close": {
                JsonObject rush = obj(box, "rush");
                if (!s(data, "rush_id").isEmpty() && !s(data, "rush_id").equals(s(rush, "rush_id"))) return null;
                box.remove("rush");
                return new String[]{"teacher_rush_answer_close", rush.toString()};
            }
            default: return null;
        }
        return new String[]{"vice_info", vice.toString()};
    }

    // ------------------------------------------------------------------ JSON helpers

    private static JsonObject params(ClassroomServer.Req r) {
        JsonObject o = new JsonObject();
        r.params.forEach(o::addProperty);
        o.addProperty("time", now());
        return o;
    }

    private static String now() {
        return LocalDateTime.now().format(TIME);
    }

    private static String arg(ClassroomServer.Req r, String name) {
        String v = r.p(name);
        if (v == null || v.isEmpty()) throw new Fail("400", "Missing " + name);
        return v;
    }

    private static long larg(ClassroomServer.Req r, String name) {
        try {
            return Long.parseLong(arg(r, name));
        } catch (NumberFormatException e) {
            throw new Fail("400", "Bad " + name);
        }
    }

    private static JsonObject page(List<? extends JsonElement> all, ClassroomServer.Req r) {
        int size = Math.max(1, Integer.parseInt(r.params.getOrDefault("pageSize", "10")));
        int number = Math.max(1, Integer.parseInt(r.params.getOrDefault("pageNumber", "1")));
        JsonArray list = new JsonArray();
        for (int i = (number - 1) * size; i < Math.min(all.size(), number * size); i++) list.add(all.get(i));
        return o("pageNumber", "" + number, "pageSize", "" + size, "pageCount", "" + (all.size() + size - 1) / size,
                "totalCount", "" + all.size(), "list", list);
    }

    /** An object from name/value pairs. */
    private static JsonObject o(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            String k = (String) kv[i];
            Object v = kv[i + 1];
            if (v instanceof JsonElement) o.add(k, (JsonElement) v);
            else if (v instanceof Number) o.addProperty(k, (Number) v);
            else if (v instanceof Boolean) o.addProperty(k, (Boolean) v);
            else if (v != null) o.addProperty(k, v.toString());
        }
        return o;
    }

    private List<JsonObject> rows(String table) {
        return rows(db, table);
    }

    private static List<JsonObject> rows(JsonObject o, String key) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : arr(o, key)) out.add(e.getAsJsonObject());
        return out;
    }

    private static JsonObject find(List<JsonObject> list, String key, String value) {
        return first(list, x -> value != null && value.equals(s(x, key)));
    }

    private static JsonObject first(List<JsonObject> list, Predicate<JsonObject> p) {
        return list.stream().filter(p).findFirst().orElse(null);
    }

    private static JsonObject need(List<JsonObject> list, String key, String value, String what) {
        JsonObject o = find(list, key, value);
        if (o == null) throw new Fail("404", "No " + what + " " + value);
        return o;
    }

    private static JsonObject need(JsonObject map, String key, String what) {
        if (!map.has(key) || !map.get(key).isJsonObject()) throw new Fail("404", "No " + what + " for " + key);
        return map.getAsJsonObject(key);
    }

    private static String s(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        if (e == null || e.isJsonNull()) return "";
        if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isNumber()) {
            double d = e.getAsDouble();
            return d == Math.rint(d) ? String.valueOf((long) d) : e.getAsString();
        }
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static long n(JsonObject o, String k) {
        String v = s(o, k);
        try {
            return v.isEmpty() ? 0 : Long.parseLong(v);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static boolean b(JsonObject o, String k) {
        return "true".equals(s(o, k));
    }

    private static JsonArray arr(JsonObject o, String k) {
        if (!o.has(k) || !o.get(k).isJsonArray()) o.add(k, new JsonArray());
        return o.getAsJsonArray(k);
    }

    private static JsonObject obj(JsonObject o, String k) {
        if (!o.has(k) || !o.get(k).isJsonObject()) o.add(k, new JsonObject());
        return o.getAsJsonObject(k);
    }
}
