// Stands in for the backend's account service and for the SMS gateway behind it: verification
// codes are random, kept per phone and written to this process's log (stdout) instead of being
// texted; sign-up, sign-in with tokens, password reset and the profile, all held in memory.
package stubs.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

final class Accounts {

    private static final Pattern MAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");

    static final class User {
        final String uid;
        final String phone;
        String regionCode;
        String password;
        String nickname;
        String position = "";
        String mail = "";
        String avatar = "";
        /** 0 female, 1 male, 2 not set. */
        int sex = 2;

        User(String uid, String phone) {
            this.uid = uid;
            this.phone = phone;
        }
    }

    private static final class Code {
        final String value;
        final String purpose;

        Code(String value, String purpose) {
            this.value = value;
            this.purpose = purpose;
        }
    }

    private final SecureRandom random = new SecureRandom();
    private final Map<String, User> usersByPhone = new HashMap<>();
    private final Map<String, User> usersByUid = new HashMap<>();
    private final Map<String, String> uidByToken = new HashMap<>();
    /** The code each phone may still use, until it is used. */
    private final Map<String, Code> pendingCodes = new HashMap<>();
    /** The code last sent to each phone, used or not; read by tests. */
    private final Map<String, String> lastSent = new HashMap<>();
    private int nextUid = 10001;

    synchronized String lastCode(String phone) {
        return lastSent.get(phone == null ? "" : phone.trim());
    }

    /**
     * {phone, regionCode, action}: action REGISTER / GLOBAL_REGISTER needs a phone not yet signed
     * up, CHANGE_PASSWORD / GLOBAL_CHANGE_PASSWORD one that is.
     */
    synchronized JsonElement sendCode(JsonObject body) {
        String phone = Backend.required(body, "phone");
        String action = Backend.required(body, "action");
        String purpose = purposeOf(action);
        if (purpose.equals("register") && usersByPhone.containsKey(phone)) {
            throw new Backend.ApiError(1001, "this phone number is already signed up");
        }
        if (purpose.equals("password") && !usersByPhone.containsKey(phone)) {
            throw new Backend.ApiError(1002, "no account for this phone number");
        }
        String code = String.format("%06d", random.nextInt(1_000_000));
        pendingCodes.put(phone, new Code(code, purpose));
        lastSent.put(phone, code);
        String region = Backend.optional(body, "regionCode");
        System.out.println("[sms] to " + (region == null ? "" : region + " ") + phone + ": verification code "
                + code + " (" + action + ")");
        JsonObject data = new JsonObject();
        data.addProperty("phone", phone);
        return data;
    }

    /** {phone, code, password, regionCode} */
    synchronized JsonElement signUp(JsonObject body) {
        String phone = Backend.required(body, "phone");
        String password = Backend.required(body, "password");
        if (usersByPhone.containsKey(phone)) {
            throw new Backend.ApiError(1001, "this phone number is already signed up");
        }
        useCode(phone, Backend.required(body, "code"), "register");
        User user = new User(String.valueOf(nextUid++), phone);
        user.regionCode = Backend.optional(body, "regionCode");
        user.nickname = "user" + phone.substring(Math.max(0, phone.length() - 4));
        user.password = password;
        usersByPhone.put(phone, user);
        usersByUid.put(user.uid, user);
        JsonObject data = new JsonObject();
        data.addProperty("uid", user.uid);
        return data;
    }

    /** {phone, password} gives {user, token}; each sign-in hands out a new token. */
    synchronized JsonElement signIn(JsonObject body) {
        String phone = Backend.required(body, "phone");
        String password = Backend.required(body, "password");
        User user = usersByPhone.get(phone);
        if (user == null || !user.password.equals(password)) {
            throw new Backend.ApiError(1004, "wrong phone number or password");
        }
        byte[] bytes = new byte[24];
        random.nextBytes(bytes);
        StringBuilder token = new StringBuilder();
        for (byte b : bytes) {
            token.append(String.format("%02x", b));
        }
        uidByToken.put(token.toString(), user.uid);
        JsonObject userJson = userJson(user);
        userJson.addProperty("accessToken", token.toString());
        JsonObject tokenJson = new JsonObject();
        tokenJson.addProperty("accessToken", token.toString());
        JsonObject data = new JsonObject();
        data.add("user", userJson);
        data.add("token", tokenJson);
        return data;
    }

    /** {newPassword, phone, code, regionCode} */
    synchronized JsonElement resetPassword(JsonObject body) {
        String phone = Backend.required(body, "phone");
        String newPassword = Backend.required(body, "newPassword");
        User user = usersByPhone.get(phone);
        if (user == null) {
            throw new Backend.ApiError(1002, "no account for this phone number");
        }
        useCode(phone, Backend.required(body, "code"), "password");
        user.password = newPassword;
        JsonObject data = new JsonObject();
        data.addProperty("phone", phone);
        return data;
    }

    synchronized User userOrNull(String token) {
        if (token == null || token.isEmpty()) {
            return null;
        }
        String uid = uidByToken.get(token);
        return uid == null ? null : usersByUid.get(uid);
    }

    User requireUser(String token) {
        User user = userOrNull(token);
        if (user == null) {
            throw new Backend.ApiError(401, "not signed in");
        }
        return user;
    }

    synchronized JsonElement info(User user) {
        return userJson(user);
    }

    /** Sets each named field: nickname, position, avatar (strings) or sex (0, 1 or 2). */
    synchronized JsonElement update(User user, JsonObject fields) {
        if (fields.size() == 0) {
            throw new Backend.ApiError(400, "nothing to update");
        }
        // Checked in full before any change, so a refused request changes nothing.
        for (Map.Entry<String, JsonElement> field : fields.entrySet()) {
            switch (field.getKey()) {
                case "nickname":
                    Backend.required(fields, "nickname");
                    break;
                case "position":
                case "avatar":
                    Backend.optional(fields, field.getKey());
                    break;
                case "sex":
                    sexOf(field.getValue());
                    break;
                default:
                    throw new Backend.ApiError(400, "unknown profile field: " + field.getKey());
            }
        }
        for (Map.Entry<String, JsonElement> field : fields.entrySet()) {
            String value = Backend.optional(fields, field.getKey());
            switch (field.getKey()) {
                case "nickname":
                    user.nickname = value.trim();
                    break;
                case "position":
                    user.position = value == null ? "" : value.trim();
                    break;
                case "avatar":
                    user.avatar = value == null ? "" : value.trim();
                    break;
                default:
                    user.sex = sexOf(field.getValue());
                    break;
            }
        }
        return userJson(user);
    }

    /** {mail} */
    synchronized JsonElement bindMail(User user, JsonObject body) {
        String mail = Backend.required(body, "mail");
        if (!MAIL.matcher(mail).matches()) {
            throw new Backend.ApiError(1005, "not a mail address: " + mail);
        }
        user.mail = mail;
        return userJson(user);
    }

    private static JsonObject userJson(User user) {
        JsonObject json = new JsonObject();
        json.addProperty("uid", user.uid);
        json.addProperty("nickname", user.nickname);
        json.addProperty("position", user.position);
        json.addProperty("mail", user.mail);
        json.addProperty("avatar", user.avatar);
        json.addProperty("sex", user.sex);
        return json;
    }

    private static int sexOf(JsonElement value) {
        try {
            double number = value.getAsDouble();
            if (number == 0 || number == 1 || number == 2) {
                return (int) number;
            }
        } catch (RuntimeException e) {
            // falls through to the refusal
        }
        throw new Backend.ApiError(400, "sex must be 0, 1 or 2");
    }

    private static String purposeOf(String action) {
        switch (action) {
            case "REGISTER":
            case "GLOBAL_REGISTER":
                return "register";
            case "CHANGE_PASSWORD":
            case "GLOBAL_CHANGE_PASSWORD":
                return "password";
            default:
                throw new Backend.ApiError(400, "unknown action: " + action);
        }
    }

    /** Accepts the pending code for this phone and purpose once; anything else is refused. */
    private void useCode(String phone, String code, String purpose) {
        Code pending = pendingCodes.get(phone);
        if (pending == null || !pending.purpose.equals(purpose) || !pending.value.equals(code)) {
            throw new Backend.ApiError(1003, "wrong verification code");
        }
        pendingCodes.remove(phone);
    }
}
