/*
 * Stand-in for the digital-key server that the key SDK (com.calleza.blekeylib) reaches through the
 * baseUrl given to BleModule.init. The real server can't be had: this is a plain HTTP server on
 * 127.0.0.1 that answers POST /v1/dkms/app/forward in the SDK's framing, checks the app's AccessKey
 * and Authorization and the request signature where the SDK signs, and keeps in memory what the
 * requests tell it: users and their phones (statistics), vehicles and the keys it issues, shares
 * and their limit, devices, uploaded logs (decrypted) and calibration. Every reply is computed
 * from that state.
 *
 * A vehicle is known once its owner activates it; a VIN is accepted for activation when its check
 * digit (ISO 3779, position 9) is right. Each phone of a user (userId + mobileId) has one user
 * master key (communication key || identity key); replies are signed with the identity key of the
 * phone that asks, or of the last phone that made itself known when a request names none.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.crypto.engines.SM2Engine;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.crypto.params.ParametersWithRandom;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Requests flow from handle to answer to dispatch. handle unframes the body and frames the reply.
 * answer checks the Authorization HMAC, resolves the calling phone and verifies request
 * signatures. dispatch reads and changes the maps. A phone must first be registered by a
 * statistics request (op 0x01); until then, every other request that names its user fails with
 * UNKNOWN_USER.
 */
public class KeyServer {
    /** The app's credentials, given to BleModule.init as accessKey and secretKey (Base64). */
    public static final String ACCESS_KEY = "standin-access-key";
    /**
     * Decoded from Base64, this is the HMAC-SHA256 key for the Authorization header, which is
     * computed over the whole request frame, header bytes included.
     */
    public static final String SECRET_KEY = "AAUIAtANDqtOTPzRFC1OWrPPAwXKESOQNOeeKrhjHt1=";

    /** resultCode of a refused request; the message says why. */
    public static final int AUTH_FAILED = 20000001, BAD_SIGNATURE = 20000002, BAD_REQUEST = 20000003,
            UNKNOWN_USER = 20000004, UNKNOWN_VEHICLE = 20000005, UNKNOWN_KEY = 20000006,
            NOT_ALLOWED = 20000007, LIMIT_REACHED = 20000008;

    /**
     * These status and category numbers go out unchanged as dkStatus, status and dkType. A revoked
     * key stays in keys and only stops counting toward MAX_SHARES.
     */
    static final int VALID = 1, REVOKED = 3, OWNER = 1, SHARED = 3, MAX_SHARES = 5;
    /** Factory calibration: eight RSSI thresholds, then the twelve fixed bytes. */
    static final String DEFAULT_CALIBRATION = "3C4146464B4B5055000000000000000000000000";
    /** What an owner may grant, mask "SSFF" = bit FF (from the top) of permission byte SS. */
    static final String[][] PERMISSIONS = {{"0000", "Unlock"}, {"0001", "Lock"}, {"0002", "Open trunk"},
            {"0003", "Find vehicle"}};
    /** Requests the SDK signs (VEHICLE_LIST only for a share list, dkCategory 3). */
    static final Set<Integer> SIGNED = Set.of(0x03, 0x05, 0x06, 0x07, 0x11, 0x12);
    /**
     * The reply signature covers this exact text followed by the body text, so any change here
     * changes what the client must verify. Error replies build their own head in handle.
     */
    static final String HEAD_OK = "{\"resultCode\":0,\"resultMsg\":\"success\"}";
    /**
     * Key ids are the uppercase hex of their 16 bytes, both as map keys and in replies. key()
     * uppercases a dkId before lookup, so a client may send either case.
     */
    static final HexFormat HEX = HexFormat.of().withUpperCase();

    /**
     * One Phone exists per (userId, mobileId). Its 32-byte masterKey is drawn once at creation, so
     * every key issued to the same phone carries the same master key. The upper 16 bytes serve as
     * its identity key for signatures.
     */
    static class Phone {
        String userId, mobileId, name, brand, model, os, bindTime;
        final byte[] masterKey = random(32);
    }

    /**
     * A Car exists only after activation (op 0x02). owner is the userId that activated it.
     */
    static class Car {
        String vin, owner, calibration = DEFAULT_CALIBRATION;
    }

    /**
     * A fresh Key has a random id, no permission bits, and no vin or holder. holder and mobileId
     * are filled only by issue, so a shared key has no holder until someone downloads it.
     */
    static class Key {
        final byte[] id = random(16);
        /**
         * The sixteen permission bytes are copied into dk bytes 29-44. Owner keys have every bit
         * set; shared keys get the bits of their chosen masks.
         */
        final byte[] permission = new byte[16];
        String vin, holder, mobileId, phoneNumber, remark, startTime, endTime, requestTime;
        int category, status = VALID, keyType, times, version;
        boolean downloaded;
        JsonArray permissionList = new JsonArray();
    }

    /**
     * Fault is a checked refusal whose code becomes respHead.resultCode. Inside answer's try,
     * RuntimeExceptions are turned into BAD_REQUEST Faults, while Faults pass through unchanged.
     */
    static class Fault extends Exception {
        final int code;

        Fault(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private static final SecureRandom RANDOM = new SecureRandom();
    /**
     * Keyed by userId and mobileId joined with a space. Insertion order sets the order of op
     * 0x11's list.
     */
    private final Map<String, Phone> phones = new LinkedHashMap<>();
    /**
     * Holds the last phone each user appeared with. It is used when a request gives a userId but
     * neither mobileId nor localMobileId.
     */
    private final Map<String, Phone> userPhone = new HashMap<>();
    private final Map<String, Car> cars = new LinkedHashMap<>();
    /**
     * Keyed by uppercase hex id. Insertion order fixes the order of every key list, and so what
     * each page holds.
     */
    private final Map<String, Key> keys = new LinkedHashMap<>();
    private final List<String> logs = new ArrayList<>();
    /**
     * The phone of the most recent request that named a user. Replies to requests that name none
     * are signed with its identity key.
     */
    private Phone lastPhone;
    private HttpServer server;

    /** Starts on a free port of 127.0.0.1. */
    public KeyServer start() throws IOException {
        // Port 0 lets the system pick a free port, and backlog 0 takes the system default. baseUrl
        // reads the chosen port, so it needs start to have run first.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/v1/dkms/app/forward", this::handle);
        server.start();
        return this;
    }

    /** For BleModule.init's baseUrl. */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        // A delay of 0 closes the server without waiting for exchanges in progress.
        server.stop(0);
    }

    /** The control logs uploaded so far, decrypted, one JSON object each. */
    public synchronized List<String> logs() {
        // Returns a copy, so callers can iterate it while uploads keep arriving. It is taken under
        // the same lock as answer.
        return new ArrayList<>(logs);
    }

    /**
     * Every reply, refusals included, goes out with HTTP 200; the outcome appears only in
     * respHead.resultCode.
     */
    private void handle(HttpExchange exchange) throws IOException {
        byte[] frame = exchange.getRequestBody().readAllBytes();
        // The eighth byte of the 8-byte frame header is the message code. It is read before
        // validation, so even a refused short frame echoes a code (0) in its reply header.
        byte op = frame.length >= 8 ? frame[7] : 0;
        String reply;
        try {
            // A frame needs at least the 8-byte header. Anything shorter, or not a POST, is
            // refused without the headers or JSON being read.
            if (!"POST".equals(exchange.getRequestMethod()) || frame.length < 8) {
                throw new Fault(BAD_REQUEST, "not a framed POST");
            }
            reply = answer(exchange.getRequestHeaders(), frame, op);
        } catch (Fault f) {
            JsonObject head = new JsonObject();
            head.addProperty("resultCode", f.code);
            head.addProperty("resultMsg", f.getMessage());
            // Error replies carry an empty respBody and signatureValue.
            reply = "{\"respHead\":" + head + ",\"respBody\":\"\",\"signatureValue\":\"\"}";
        }
        byte[] json = reply.getBytes(StandardCharsets.UTF_8);
        // The reply frame holds a 4-byte big-endian length of the JSON alone (ByteBuffer's default
        // order), three fixed bytes, the request's message code, then the JSON. For a 37-byte JSON
        // the length bytes are 00 00 00 25.
        byte[] out = ByteBuffer.allocate(8 + json.length).putInt(json.length)
                .put(new byte[]{0x60, 0x10, 0x00, op}).put(json).array();
        exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
        exchange.sendResponseHeaders(200, out.length);
        exchange.getResponseBody().write(out);
        exchange.close();
    }

    /**
     * answer is synchronized, so the maps are read and changed by one request at a time, under the
     * same lock as logs().
     */
    private synchronized String answer(Headers headers, byte[] frame, int op) throws Fault {
        String authorization = headers.getFirst("Authorization");
        // Both checks must pass: AccessKey must equal ACCESS_KEY, and Authorization,
        // Base64-decoded, must equal the HMAC-SHA256 of the whole frame under the decoded
        // SECRET_KEY. MessageDigest.isEqual does not stop at the first differing byte.
        if (!ACCESS_KEY.equals(headers.getFirst("AccessKey")) || authorization == null || !MessageDigest.isEqual(
                hmac(Base64.getDecoder().decode(SECRET_KEY), frame), Base64.getDecoder().decode(authorization))) {
            throw new Fault(AUTH_FAILED, "AccessKey or Authorization refused");
        }
        String text = new String(frame, 8, frame.length - 8, StandardCharsets.UTF_8);
        try {
            JsonObject request = JsonParser.parseString(text).getAsJsonObject();
            JsonObject reqBody = request.getAsJsonObject("reqBody");
            // Statistics registers the phone before caller looks it up, which lets the first
            // request from a new phone through.
            if (op == 0x01) {
                statistics(reqBody);
            }
            // caller is null when reqBody has no userId. Branches of dispatch that read
            // caller.userId then throw NullPointerException, which the catch below turns into
            // BAD_REQUEST.
            Phone caller = caller(reqBody);
            // Because && binds tighter than ||, this covers the signed ops always, plus op 0x09
            // only when it asks for shared keys (dkCategory 3).
            if (SIGNED.contains(op) || op == 0x09 && num(reqBody, "dkCategory") == SHARED) {
                String signature = str(request, "signatureValue");
                // The expected signature is the uppercase-hex HMAC-SHA256, under the caller's
                // identity key, of the raw reqHead text followed by the raw reqBody text. Raw text
                // is used because re-serialising the parsed JSON may not reproduce the characters
                // the client signed. Case is ignored in the comparison.
                if (signature == null || !signature.equalsIgnoreCase(HEX.formatHex(hmac(identityKey(caller),
                        (raw(text, "reqHead") + raw(text, "reqBody")).getBytes(StandardCharsets.UTF_8))))) {
                    throw new Fault(BAD_SIGNATURE, "request signature missing or wrong");
                }
            }
            // reqHead is passed on for op 0x17, whose log key comes from its transitionId.
            JsonObject body = dispatch(op, reqBody, caller, request.getAsJsonObject("reqHead"));
            String bodyText = body.toString();
            // The reply is signed over HEAD_OK plus the body text, with the caller's identity key,
            // or lastPhone's when this request named no user. Unlike the request signature, this
            // one goes out in Base64.
            byte[] mac = hmac(identityKey(caller != null ? caller : lastPhone),
                    (HEAD_OK + bodyText).getBytes(StandardCharsets.UTF_8));
            // respBody is sent as a JSON string holding the body text, so the client gets back
            // exactly the characters that were signed.
            return "{\"respHead\":" + HEAD_OK + ",\"respBody\":" + new JsonPrimitive(bodyText)
                    + ",\"signatureValue\":\"" + Base64.getEncoder().encodeToString(mac) + "\"}";
        } catch (RuntimeException e) {
            // This catches malformed JSON, missing members, wrong types and NullPointerExceptions
            // from any step above, and reports the exception text.
            throw new Fault(BAD_REQUEST, "bad request: " + e);
        }
    }

    /**
     * Cases that return early build their own body. The rest fill out, which stays empty for codes
     * that only change state.
     */
    private JsonObject dispatch(int op, JsonObject reqBody, Phone caller, JsonObject head) throws Fault {
        JsonObject out = new JsonObject();
        // vin is null when reqBody has no primitive vin; car() then refuses with UNKNOWN_VEHICLE.
        String vin = str(reqBody, "vin");
        switch (op) {
            case 0x01:
                break;
            // Lists one entry per valid key the caller holds, so a vehicle with two such keys
            // appears twice. pageNum and pageSize are echoed back as sent, or 0 if absent.
            case 0x20: {
                List<JsonObject> list = new ArrayList<>();
                for (Key k : keys.values()) {
                    if (caller.userId.equals(k.holder) && k.status == VALID) {
                        JsonObject v = new JsonObject();
                        v.addProperty("vin", k.vin);
                        v.addProperty("dkId", HEX.formatHex(k.id));
                        v.addProperty("dkType", k.category);
                        v.addProperty("dkStatus", k.status);
                        list.add(v);
                    }
                }
                out.addProperty("pageNum", num(reqBody, "pageNum"));
                out.addProperty("pageSize", num(reqBody, "pageSize"));
                out.addProperty("totalRecords", list.size());
                out.add("vehicleList", page(list, reqBody));
                break;
            }
            case 0x02: {
                // Validation is all-or-nothing: the first loop checks every VIN's check digit, and
                // that no other user owns it, before the second loop changes anything.
                JsonArray vins = reqBody.getAsJsonArray("vin");
                for (JsonElement e : vins) {
                    String v = e.getAsString();
                    if (!checkDigitRight(v)) {
                        throw new Fault(UNKNOWN_VEHICLE, "unknown VIN " + v);
                    }
                    if (cars.containsKey(v) && !cars.get(v).owner.equals(caller.userId)) {
                        throw new Fault(NOT_ALLOWED, "vehicle " + v + " has another owner");
                    }
                }
                JsonArray issued = new JsonArray();
                for (JsonElement e : vins) {
                    // A VIN activated again by its owner reuses the Car and its single owner key.
                    // The key is then reissued to the caller's current phone with its version
                    // raised.
                    Car car = cars.computeIfAbsent(e.getAsString(), v -> new Car());
                    car.vin = e.getAsString();
                    car.owner = caller.userId;
                    Key key = keys.values().stream().filter(k -> k.category == OWNER && k.vin.equals(car.vin))
                            .findFirst().orElseGet(Key::new);
                    if (key.vin == null) {
                        key.vin = car.vin;
                        key.category = OWNER;
                        Arrays.fill(key.permission, (byte) 0xFF);
                        keys.put(HEX.formatHex(key.id), key);
                    }
                    issued.add(issue(key, caller, str(reqBody, "tempPubkey")));
                }
                out.add("userDkList", issued);
                break;
            }
            case 0x04: {
                Key key = key(vin, str(reqBody, "dkId"));
                // Any known user may download an unheld key by its dkId. Once the key is held,
                // only its holder may download it again, and revoked keys are refused.
                if (key.status != VALID || key.holder != null && !key.holder.equals(caller.userId)) {
                    throw new Fault(NOT_ALLOWED, "key " + str(reqBody, "dkId") + " is not this user's to download");
                }
                return issue(key, caller, str(reqBody, "tempPubkey"));
            }
            case 0x03: {
                // Sharing needs ownership. The limit counts only VALID shared keys, so revoking a
                // share (op 0x05) frees a slot, while five valid shares block a sixth.
                owned(vin, caller);
                if (shares(vin) >= MAX_SHARES) {
                    throw new Fault(LIMIT_REACHED, "no shares left for " + vin);
                }
                Key key = new Key();
                key.vin = vin;
                key.category = SHARED;
                key.phoneNumber = str(reqBody, "sharePhoneNumber");
                key.remark = str(reqBody, "shareUserName");
                key.startTime = str(reqBody, "startTime");
                key.endTime = str(reqBody, "endTime");
                key.keyType = num(reqBody, "keyType");
                key.times = num(reqBody, "times");
                key.requestTime = now();
                String permission = str(reqBody, "permission");
                // permission is itself a JSON string holding a permissionList. An absent or empty
                // one leaves the shared key with no permission bits.
                if (permission != null && !permission.isEmpty()) {
                    for (JsonElement e : JsonParser.parseString(permission).getAsJsonObject().getAsJsonArray("permissionList")) {
                        JsonObject p = e.getAsJsonObject();
                        // A hex mask "SSFF" sets bit FF, counted from the top, of byte SS. "0002"
                        // gives byte 0 |= 0x20, and "0103" gives byte 1 |= 0x10. A bit index above
                        // 7 shifts to 0 and sets nothing; a byte index above 15 throws and becomes
                        // BAD_REQUEST.
                        int mask = Integer.parseInt(p.get("permissionMask").getAsString(), 16);
                        key.permission[mask >> 8] |= 0x80 >>> (mask & 0xFF);
                        // Each chosen entry is stored marked as chosen and is returned in key
                        // lists as permissionList.
                        p.addProperty("isChoice", true);
                        key.permissionList.add(p);
                    }
                }
                keys.put(HEX.formatHex(key.id), key);
                JsonObject id = new JsonObject();
                id.addProperty("dkId", HEX.formatHex(key.id));
                id.addProperty("recipient", key.phoneNumber);
                JsonArray ids = new JsonArray();
                ids.add(id);
                out.add("dkIds", ids);
                break;
            }
            case 0x05:
                owned(vin, caller);
                // The key stays in keys marked REVOKED, so it still shows in op 0x09 lists that
                // ask for that status or for any status.
                sharedKey(vin, str(reqBody, "dkId")).status = REVOKED;
                break;
            case 0x06: {
                owned(vin, caller);
                // Every id is resolved first, so a single unknown or non-shared id refuses the
                // whole request before any key is removed.
                List<Key> gone = new ArrayList<>();
                for (JsonElement e : reqBody.getAsJsonArray("dkIds")) {
                    gone.add(sharedKey(vin, e.getAsString()));
                }
                gone.forEach(k -> keys.remove(HEX.formatHex(k.id)));
                break;
            }
            case 0x07:
                // Revokes every valid key the caller holds for this vehicle, on every phone, owner
                // and shared alike. With none to revoke, the request fails with UNKNOWN_KEY.
                revoke(car(vin), caller.userId, null);
                break;
            case 0x08: {
                // Lists the caller's own keys. dkCategory 0 means every category except owner
                // keys; a given vin must be known and narrows the list to that vehicle.
                int category = num(reqBody, "dkCategory");
                if (vin != null && !vin.isEmpty()) {
                    car(vin);
                }
                List<JsonObject> list = new ArrayList<>();
                for (Key k : keys.values()) {
                    if (caller.userId.equals(k.holder) && (category == 0 ? k.category != OWNER : k.category == category)
                            && (vin == null || vin.isEmpty() || vin.equals(k.vin))) {
                        list.add(info(k));
                    }
                }
                out.add("dkInfoList", page(list, reqBody));
                break;
            }
            case 0x09: {
                // dkStatus 0 means any status. For shared keys the caller must own the vehicle,
                // and sees every shared key of it, whoever holds it. For other categories the
                // caller sees only keys they hold.
                int category = num(reqBody, "dkCategory"), status = num(reqBody, "dkStatus");
                car(vin);
                if (category == SHARED) {
                    owned(vin, caller);
                }
                List<JsonObject> list = new ArrayList<>();
                for (Key k : keys.values()) {
                    if (k.vin.equals(vin) && k.category == category && (status == 0 || k.status == status)
                            && (category == SHARED || caller.userId.equals(k.holder))) {
                        list.add(info(k));
                    }
                }
                out.add("dkInfoList", page(list, reqBody));
                break;
            }
            case 0x10: {
                owned(vin, caller);
                JsonArray list = new JsonArray();
                // Every vehicle gets the same fixed list, all entries unchosen, each tagged with
                // the permissionType the request sent.
                for (String[] p : PERMISSIONS) {
                    JsonObject o = new JsonObject();
                    o.addProperty("permissionType", num(reqBody, "permissionType"));
                    o.addProperty("permissionMask", p[0]);
                    o.addProperty("permissionDescription", p[1]);
                    o.addProperty("isChoice", false);
                    list.add(o);
                }
                out.add("permissionList", list);
                break;
            }
            case 0x11: {
                car(vin);
                JsonArray list = new JsonArray();
                for (Phone p : phones.values()) {
                    // The key's holder must equal both the phone's user and the caller. So only
                    // the caller's own phones that hold a valid key for the vehicle are listed.
                    if (keys.values().stream().anyMatch(k -> k.vin.equals(vin) && k.status == VALID
                            && p.userId.equals(k.holder) && caller.userId.equals(k.holder) && p.mobileId.equals(k.mobileId))) {
                        JsonObject o = new JsonObject();
                        o.addProperty("mobileId", p.mobileId);
                        o.addProperty("mobileName", p.name);
                        o.addProperty("mobileBrand", p.brand);
                        o.addProperty("mobileModel", p.model);
                        o.addProperty("osVersion", p.os);
                        o.addProperty("bindTime", p.bindTime);
                        list.add(o);
                    }
                }
                out.add("mobileInfoList", list);
                break;
            }
            case 0x12:
                // Works like op 0x07 but only for keys bound to revokedMobileId. When that member
                // is absent, str gives null and every phone of the caller is covered.
                revoke(car(vin), caller.userId, str(reqBody, "revokedMobileId"));
                break;
            case 0x13: {
                car(vin);
                out.addProperty("maxAmount", MAX_SHARES);
                // With 2 valid shares, useAmount is 2 and available is 3.
                out.addProperty("useAmount", shares(vin));
                out.addProperty("available", MAX_SHARES - shares(vin));
                break;
            }
            case 0x17: {
                // The AES-128 key is the first 16 bytes of SHA-256 applied twice to the UTF-8
                // transitionId. A missing transitionId throws here, outside the inner try, and
                // answer reports it as BAD_REQUEST.
                byte[] aesKey = Arrays.copyOf(sha256(sha256(str(head, "transitionId").getBytes(StandardCharsets.UTF_8))), 16);
                byte[] plain;
                // A wrong key, bad padding or bad Base64 all end in the same BAD_REQUEST message.
                try {
                    Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
                    cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(aesKey, "AES"));
                    plain = cipher.doFinal(Base64.getDecoder().decode(str(reqBody, "controlVehicleLogs")));
                } catch (Exception e) {
                    throw new Fault(BAD_REQUEST, "log does not decrypt");
                }
                // The plaintext must be a JSON array. Each element is stored as its compact JSON
                // text, in upload order.
                for (JsonElement e : JsonParser.parseString(new String(plain, StandardCharsets.UTF_8)).getAsJsonArray()) {
                    logs.add(e.toString());
                }
                break;
            }
            case 0x18: {
                Key key = key(vin, str(reqBody, "dkId"));
                // Only the holder of a non-owner key can give it back this way. The key stays
                // listed, marked REVOKED.
                if (!caller.userId.equals(key.holder) || key.category == OWNER) {
                    throw new Fault(NOT_ALLOWED, "key " + str(reqBody, "dkId") + " was not lent to this user");
                }
                key.status = REVOKED;
                break;
            }
            case 0x19:
                // Every car keeps DEFAULT_CALIBRATION, because no request in this server changes
                // it.
                out.addProperty("bleCalibration", car(vin).calibration);
                break;
            default:
                throw new Fault(BAD_REQUEST, "unknown message code " + op);
        }
        return out;
    }

    /** Registers the phone a statistics request describes, or refreshes what it says of it. */
    private void statistics(JsonObject reqBody) throws Fault {
        // Both ids are required. A later statistics request for the same pair updates the
        // descriptive fields but keeps the phone's master key and its first bindTime.
        String userId = str(reqBody, "userId"), mobileId = str(reqBody, "mobileId");
        if (userId == null || userId.isEmpty() || mobileId == null || mobileId.isEmpty()) {
            throw new Fault(BAD_REQUEST, "userId and mobileId are required");
        }
        Phone p = phones.computeIfAbsent(userId + " " + mobileId, k -> new Phone());
        p.userId = userId;
        p.mobileId = mobileId;
        p.name = str(reqBody, "mobileName");
        p.brand = str(reqBody, "mobileBrand");
        p.model = str(reqBody, "mobileModel");
        p.os = str(reqBody, "osVersion");
        if (p.bindTime == null) {
            p.bindTime = now();
        }
    }

    /** The phone a request names by userId (+ mobileId or localMobileId); null if it names no user. */
    private Phone caller(JsonObject reqBody) throws Fault {
        // mobileId takes precedence whenever the member exists. If it is null or not a primitive,
        // str yields null and the user's last phone is used instead.
        String userId = str(reqBody, "userId"), mobileId = reqBody.has("mobileId") ? str(reqBody, "mobileId") : str(reqBody, "localMobileId");
        if (userId == null) {
            return null;
        }
        // With no mobile id, the user's last-seen phone is used. A user never seen with any phone
        // is refused.
        Phone p = mobileId != null ? phones.get(userId + " " + mobileId) : userPhone.get(userId);
        if (p == null) {
            throw new Fault(UNKNOWN_USER, "unknown user or phone: " + userId);
        }
        // Each resolved request updates both the user's last phone and lastPhone, which later
        // requests without a mobile id or without a user rely on.
        userPhone.put(userId, p);
        return lastPhone = p;
    }

    /** Lays out a key's dk bytes for the phone, hands them to the vehicle and answers them. */
    private JsonObject issue(Key key, Phone phone, String tempPubkey) throws Fault {
        // version wraps within a byte, so 255 becomes 0. Issuing also binds the key to this phone
        // and marks it valid and downloaded, so a revoked owner key becomes valid again on
        // reactivation.
        key.version = (key.version + 1) & 0xFF;
        key.holder = phone.userId;
        key.mobileId = phone.mobileId;
        key.status = VALID;
        key.downloaded = true;
        // dk layout: bytes 0-15 hold the key id, 16 the version, 29-44 the permissions, 45-46 two
        // random bytes, and 49-80 the mobileId. The remaining bytes stay zero.
        byte[] dk = new byte[81];
        System.arraycopy(key.id, 0, dk, 0, 16);
        dk[16] = (byte) key.version;
        System.arraycopy(key.permission, 0, dk, 29, 16);
        System.arraycopy(random(2), 0, dk, 45, 2);
        // mobileId must be hex. An odd length or a non-hex character throws
        // IllegalArgumentException, which answer turns into BAD_REQUEST. A mobileId of fewer than
        // 32 bytes leaves the rest zero; a longer one is cut at 32.
        byte[] mobile = HexFormat.of().parseHex(phone.mobileId);
        System.arraycopy(mobile, 0, dk, 49, Math.min(32, mobile.length));
        byte[] userMasterKey;
        try {
            // The phone's 32-byte master key is SM2-encrypted, with C1C3C2 output order, to
            // tempPubkey: a Base64 encoded point on sm2p256v1.
            X9ECParameters sm2 = GMNamedCurves.getByName("sm2p256v1");
            byte[] point = Base64.getDecoder().decode(tempPubkey);
            SM2Engine engine = new SM2Engine(SM2Engine.Mode.C1C3C2);
            engine.init(true, new ParametersWithRandom(new ECPublicKeyParameters(sm2.getCurve().decodePoint(point),
                    new ECDomainParameters(sm2.getCurve(), sm2.getG(), sm2.getN(), sm2.getH())), RANDOM));
            userMasterKey = engine.processBlock(phone.masterKey, 0, 32);
        } catch (Exception e) {
            throw new Fault(BAD_REQUEST, "tempPubkey is no SM2 public key");
        }
        // the vehicle stand-in holds the same key material: the dk bytes and the plain user master key
        Vehicle.provision(key.vin, dk, phone.masterKey.clone());
        JsonObject out = new JsonObject();
        out.addProperty("dk", Base64.getEncoder().encodeToString(dk));
        out.addProperty("userMasterKey", Base64.getEncoder().encodeToString(userMasterKey));
        // This relies on the key's vehicle existing, and both creation paths ensure it: activation
        // creates the Car, and sharing requires an owned one.
        out.addProperty("bleCalibration", cars.get(key.vin).calibration);
        return out;
    }

    /**
     * The single check that a VIN has been activated; a null VIN is refused the same way.
     */
    private Car car(String vin) throws Fault {
        Car car = vin == null ? null : cars.get(vin);
        if (car == null) {
            throw new Fault(UNKNOWN_VEHICLE, "unknown VIN " + vin);
        }
        return car;
    }

    private Car owned(String vin, Phone caller) throws Fault {
        Car car = car(vin);
        if (!car.owner.equals(caller.userId)) {
            throw new Fault(NOT_ALLOWED, "user " + caller.userId + " does not own " + vin);
        }
        return car;
    }

    private Key key(String vin, String dkId) throws Fault {
        car(vin);
        // A null dkId and an id belonging to another vehicle both give UNKNOWN_KEY, so a dkId
        // cannot be used under the wrong VIN.
        Key key = dkId == null ? null : keys.get(dkId.toUpperCase());
        if (key == null || !key.vin.equals(vin)) {
            throw new Fault(UNKNOWN_KEY, "unknown dkId " + dkId + " for " + vin);
        }
        return key;
    }

    private Key sharedKey(String vin, String dkId) throws Fault {
        Key key = key(vin, dkId);
        if (key.category != SHARED) {
            throw new Fault(NOT_ALLOWED, "key " + dkId + " is not a shared key");
        }
        return key;
    }

    /**
     * Only VALID shared keys count, so revoked shares free their slots, and deleted ones are gone
     * from keys altogether.
     */
    private int shares(String vin) {
        return (int) keys.values().stream().filter(k -> k.vin.equals(vin) && k.category == SHARED && k.status == VALID).count();
    }

    /** Revokes the user's valid keys of a vehicle, those on one phone if mobileId is given. */
    private void revoke(Car car, String userId, String mobileId) throws Fault {
        // The count lets a request that matched nothing fail instead of succeeding silently.
        int revoked = 0;
        for (Key k : keys.values()) {
            if (k.vin.equals(car.vin) && userId.equals(k.holder) && k.status == VALID
                    && (mobileId == null || mobileId.equals(k.mobileId))) {
                k.status = REVOKED;
                revoked++;
            }
        }
        if (revoked == 0) {
            throw new Fault(UNKNOWN_KEY, "no valid key of " + userId + " for " + car.vin);
        }
    }

    private JsonObject info(Key k) {
        JsonObject o = new JsonObject();
        o.addProperty("dkId", HEX.formatHex(k.id));
        o.addProperty("vin", k.vin);
        o.addProperty("mobileId", k.mobileId);
        o.addProperty("userId", k.holder);
        o.addProperty("startTime", k.startTime);
        o.addProperty("endTime", k.endTime);
        o.addProperty("requestTime", k.requestTime);
        o.addProperty("phoneNumber", k.phoneNumber);
        o.addProperty("remark", k.remark);
        o.addProperty("keyType", k.keyType);
        o.addProperty("times", k.times);
        o.addProperty("status", k.status);
        // changeStatus is always 0. isDownLoaded turns 1 after the key's first issue.
        o.addProperty("changeStatus", 0);
        o.addProperty("isDownLoaded", k.downloaded ? 1 : 0);
        o.addProperty("version", k.version);
        o.add("permissionList", k.permissionList);
        return o;
    }

    /** One page of a list; pageNum counts from 1 (0 is the first page too), pageSize 0 means all. */
    private static JsonArray page(List<JsonObject> list, JsonObject reqBody) {
        // Without a pageSize, the page size falls back to the whole list, with a minimum of 1 so
        // an empty list still gets a positive size. With 7 entries and pageSize 3, pageNum 3 gives
        // the seventh entry alone and pageNum 4 an empty array; with pageSize 0, any pageNum above
        // 1 is empty.
        int size = num(reqBody, "pageSize") > 0 ? num(reqBody, "pageSize") : Math.max(list.size(), 1);
        int from = Math.max(num(reqBody, "pageNum") - 1, 0) * size;
        JsonArray out = new JsonArray();
        list.subList(Math.min(from, list.size()), Math.min(from + size, list.size())).forEach(out::add);
        return out;
    }

    /** The raw text of a top-level member's value, as the client serialised and signed it. */
    private static String raw(String json, String name) {
        // The member is found only as "name": with no space before the colon, and only at depth 1,
        // so same-named members of nested objects are ignored.
        String key = "\"" + name + "\":";
        int depth = 0, start = -1;
        for (int i = 0; i < json.length(); i++) {
            char c = json.charAt(i);
            // Strings are skipped whole, escapes included, so braces and quotes inside string
            // values never change depth.
            if (c == '"') {
                if (depth == 1 && start < 0 && json.startsWith(key, i)) {
                    // Scanning resumes at the value, which ends at the bracket that brings depth
                    // back to 1. For {"reqHead":{"a":1},"reqBody":{"b":2}}, reqBody gives {"b":2}.
                    start = i + key.length();
                    i = start - 1;
                    continue;
                }
                for (i++; json.charAt(i) != '"'; i++) {
                    if (json.charAt(i) == '\\') {
                        i++;
                    }
                }
            } else if (c == '{' || c == '[') {
                depth++;
            } else if ((c == '}' || c == ']') && --depth == 1 && start >= 0) {
                return json.substring(start, i + 1);
            }
        }
        return "";
    }

    /** ISO 3779 check digit (position 9) of a 17-character VIN. */
    static boolean checkDigitRight(String vin) {
        // An accepted character's value is its index mod 10: 'A' at 11 gives 1, 'J' at 21 gives 1,
        // and 'S' at 32 gives 2. The letters I, O and Q have no place, and the '.' fillers are
        // refused explicitly.
        String values = "0123456789.ABCDEFGH..JKLMN.P.R..STUVWXYZ";
        // Position 9 has weight 0, so the check digit does not count toward its own sum.
        int[] weights = {8, 7, 6, 5, 4, 3, 2, 10, 0, 9, 8, 7, 6, 5, 4, 3, 2};
        if (vin.length() != 17) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            int v = values.indexOf(Character.toUpperCase(vin.charAt(i)));
            if (v < 0 || values.charAt(v) == '.') {
                return false;
            }
            sum += v % 10 * weights[i];
        }
        // A remainder of 10 is written as X. A sum of 21 needs 'X' at position 9; a sum of 35
        // needs '2'.
        return Character.toUpperCase(vin.charAt(8)) == (sum % 11 == 10 ? 'X' : (char) ('0' + sum % 11));
    }

    private static byte[] identityKey(Phone phone) {
        // The identity key is the upper half of the master key, bytes 16-31.
        return phone == null ? new byte[16] : Arrays.copyOfRange(phone.masterKey, 16, 32);
    }

    private static String str(JsonObject o, String name) {
        // Numbers and booleans come back as their text; JsonNull, objects, arrays and missing
        // members give null.
        return o.has(name) && o.get(name).isJsonPrimitive() ? o.get(name).getAsString() : null;
    }

    private static int num(JsonObject o, String name) {
        // Missing or null members give 0. A non-numeric value throws, which surfaces as
        // BAD_REQUEST inside answer.
        return o.has(name) && !o.get(name).isJsonNull() ? o.get(name).getAsInt() : 0;
    }

    private static String now() {
        // Server local time, to the second.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private static byte[] random(int n) {
        byte[] b = new byte[n];
        RANDOM.nextBytes(b);
        return b;
    }

    private static byte[] hmac(byte[] key, byte[] data) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key, "HmacSHA256"));
            return mac.doFinal(data);
        } catch (Exception e) {
            // Checked exceptions become IllegalStateException; inside answer's try they surface as
            // BAD_REQUEST.
            throw new IllegalStateException(e);
        }
    }

    private static byte[] sha256(byte[] data) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(data);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
