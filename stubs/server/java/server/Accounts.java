// Stands in for the app's web API server: user registration, take-over check, push code and the
// user menu (account/user_regist.php, user_check.php, user_reg_push_code.php, user_menu2.php).
package server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

/** Users kept in memory, seeded from data/users.json at start. */
public class Accounts {
    /** Take-over codes: 8 characters, without the easily confused 0/O and 1/I. */
    static final String CODE_CHARS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";

    public static class User {
        public int uid;
        public String takeOverCode;
        /** Account id (the sign-in user id) linked to this user, or null. */
        public String fuid;
        public String pushCode;
        public int point;
        public int isReviewed;
        /** "yyyy-MM-dd HH:mm:ss" of the last user_menu2 answer, or null before the first. */
        public String lastLogin;
        public int loginCount;
        /** Items this user got: pid to purchased_type. */
        public final Map<String, Integer> owned = new LinkedHashMap<>();

        @Override
        public String toString() {
            return "uid:" + uid + " code:" + takeOverCode + " fuid:" + fuid + " point:" + point;
        }
    }

    private final WebApiServer server;
    private final Map<Integer, User> users = new LinkedHashMap<>();
    private final SecureRandom random = new SecureRandom();
    private int nextUid = 1;

    Accounts(WebApiServer server) {
        this.server = server;
        for (JsonNode node : server.readData("users.json").path("users")) {
            User user = new User();
            user.uid = node.path("uid").asInt();
            user.takeOverCode = node.path("take_over_code").asText();
            user.fuid = node.hasNonNull("fuid") ? node.get("fuid").asText() : null;
            user.point = node.path("point").asInt();
            user.isReviewed = node.path("is_reviewed").asInt();
            user.lastLogin = node.hasNonNull("last_login") ? node.get("last_login").asText() : null;
            users.put(user.uid, user);
            nextUid = Math.max(nextUid, user.uid + 1);
        }
    }

    synchronized Map<Integer, User> users() {
        return new LinkedHashMap<>(users);
    }

    synchronized User find(int uid) {
        return users.get(uid);
    }

    synchronized User findByCode(String code) {
        for (User user : users.values()) {
            if (user.takeOverCode.equals(code)) {
                return user;
            }
        }
        return null;
    }

    synchronized User findByFuid(String fuid) {
        for (User user : users.values()) {
            if (fuid != null && fuid.equals(user.fuid)) {
                return user;
            }
        }
        return null;
    }

    /** The user of the request's uid whose take-over code is the one sent, or null. */
    synchronized User authorized(Map<String, String> params) {
        User user = users.get(parseInt(params.get("uid"), -1));
        if (user == null || !user.takeOverCode.equals(params.get("take_over_code"))) {
            return null;
        }
        return user;
    }

    private String newCode() {
        while (true) {
            StringBuilder code = new StringBuilder();
            for (int i = 0; i < 8; i++) {
                code.append(CODE_CHARS.charAt(random.nextInt(CODE_CHARS.length())));
            }
            if (findByCode(code.toString()) == null) {
                return code.toString();
            }
        }
    }

    /**
     * kind 0: a new user. kind 1 without fuid: take over the user whose code was entered. With
     * fuid, kind 1 takes over the user linked to that account id, kind 2 links the account id to
     * the sending user (whose code must match). Answers uid, take_over_code and kind.
     */
    synchronized JsonNode regist(Map<String, String> params) {
        int kind = parseInt(params.get("kind"), 0);
        String fuid = params.get("fuid");
        User user;
        if (fuid == null || fuid.isEmpty()) {
            if (kind == 1) {
                user = findByCode(params.get("take_over_code"));
                if (user == null) {
                    return WebApiServer.envelope(1, "引き継ぎコードが正しくありません");
                }
            } else {
                user = new User();
                user.uid = nextUid++;
                user.takeOverCode = newCode();
                users.put(user.uid, user);
            }
        } else if (kind == 1) {
            user = findByFuid(fuid);
            if (user == null) {
                return WebApiServer.envelope(1, "アカウントが登録されていません");
            }
        } else {
            user = authorized(params);
            if (user == null) {
                return WebApiServer.envelope(1, "ユーザー情報が正しくありません");
            }
            User linked = findByFuid(fuid);
            if (linked != null) {
                linked.fuid = null;
            }
            user.fuid = fuid;
        }
        ObjectNode root = WebApiServer.envelope(0, "");
        ObjectNode data = WebApiServer.okWithDataList(root);
        data.put("uid", user.uid);
        data.put("take_over_code", user.takeOverCode);
        data.put("kind", kind);
        return root;
    }

    /**
     * check_type 1: the account id is linked to no user and the sender has none (link it);
     * 2: the account id belongs to another user (take that user over);
     * 3: the sender is linked to another account id (overwrite the link);
     * 4: the account id is already linked to the sender.
     */
    synchronized JsonNode check(Map<String, String> params) {
        User user = authorized(params);
        String fuid = params.get("fuid");
        if (user == null || fuid == null || fuid.isEmpty() || "null".equals(fuid)) {
            return WebApiServer.envelope(1, "ユーザー情報が正しくありません");
        }
        User linked = findByFuid(fuid);
        int checkType;
        if (linked == user) {
            checkType = 4;
        } else if (linked != null) {
            checkType = 2;
        } else if (user.fuid != null) {
            checkType = 3;
        } else {
            checkType = 1;
        }
        ObjectNode root = WebApiServer.envelope(0, "");
        WebApiServer.okWithDataList(root).put("check_type", checkType);
        return root;
    }

    synchronized JsonNode registPushCode(Map<String, String> params) {
        User user = users.get(parseInt(params.get("uid"), -1));
        String code = params.get("a_send_code");
        if (user == null) {
            return WebApiServer.envelope(1, "ユーザーが登録されていません");
        }
        if (code == null || code.isEmpty()) {
            return WebApiServer.envelope(1, "プッシュコードがありません");
        }
        user.pushCode = code;
        ObjectNode root = WebApiServer.envelope(0, "");
        WebApiServer.okWithDataList(root).put("push_code", user.pushCode);
        return root;
    }

    /**
     * The user (point plus the sent point, reviewed flag, previous login, linked account id), the
     * version and place settings of data/config.json, and data/user_menu.json's lists and
     * conditions. An app older than min_appver gets result 3.
     */
    synchronized JsonNode menu(Map<String, String> params) {
        JsonNode config = server.config;
        if (parseInt(params.get("appver"), 0) < config.path("min_appver").asInt()) {
            return WebApiServer.envelope(3, "最新バージョンへのアップデートが必要です");
        }
        User user = users.get(parseInt(params.get("uid"), -1));
        if (user == null) {
            return WebApiServer.envelope(1, "ユーザーが登録されていません");
        }
        user.point = Math.max(0, user.point + parseInt(params.get("point"), 0));
        if (1 == parseInt(params.get("is_reviewed"), 0)) {
            user.isReviewed = 1;
        }
        String previousLogin = user.lastLogin;
        user.lastLogin = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        user.loginCount++;

        ObjectNode root = WebApiServer.envelope(0, "");
        ObjectNode data = (ObjectNode) root.get("data");
        ObjectNode list = data.putObject("data_list");
        list.put("uid", user.uid);
        list.put("last_login", previousLogin == null ? "" : previousLogin);
        list.put("is_reviewed", user.isReviewed);
        list.put("info_url", config.path("info_url").asText());
        list.put("point", user.point);
        if (user.fuid == null) {
            list.putNull("fuid");
        } else {
            list.put("fuid", user.fuid);
        }
        list.put("is_web_placeapi", config.path("is_web_placeapi").asInt());
        list.put("is_sdk_placeapi_autocomplete_use", config.path("is_sdk_placeapi_autocomplete_use").asInt());
        list.put("latest_ver_name_android", config.path("latest_ver_name_android").asText());
        ObjectNode lists = (ObjectNode) server.readData("user_menu.json");
        lists.remove("_comment");
        data.setAll(lists);
        return root;
    }

    static int parseInt(String text, int otherwise) {
        try {
            return Integer.parseInt(text.trim());
        } catch (RuntimeException e) {
            return otherwise;
        }
    }
}
