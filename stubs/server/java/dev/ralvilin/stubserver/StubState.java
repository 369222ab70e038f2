package dev.ralvilin.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.Reader;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * In-memory state of the stand-in tracking server, seeded from the data file, and every answer
 * it gives, each computed from that state and the request. Each public method returns the
 * answer's envelope (success, error, data, data_total and, for some answers, more keys) or throws
 * ApiException for an answer that fails. All methods lock the state, so requests are served one
 * at a time.
 */
final class StubState {

    static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    static final DateTimeFormatter APP_DATE = DateTimeFormatter.ofPattern("dd/MM/yyyy");
    static final DateTimeFormatter APP_TIME = DateTimeFormatter.ofPattern("HH:mm");
    static final DateTimeFormatter DISPLAY = DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm:ss");

    /** Status codes as the app's PacJobStatusCode names them. */
    static final String WAIT_CONFIRM = "WAIT_CONFIRM";
    static final String WAIT_RECEIVE = "WAIT_RECEIVE";
    static final String WAIT_SHIPPING = "WAIT_SHIPPING";
    static final String FINISHED = "FINISHED";
    static final String CANCELLED = "CANCELLED";
    static final String CLOSED = "CLOSED";
    static final String UNKNOWN = "UNKNOWN";

    /** Signature type codes as the app's SignatureType sends them. */
    static final String SIGN_DRIVER = "1";
    static final String SIGN_SENDER = "2";
    static final String SIGN_RECEIVER = "3";
    static final String SIGN_ZONE = "4";

    /** Park types of map/getLastPark. */
    static final String ENGINE_ON = "ENGINE_ON";
    static final String ENGINE_OFF = "ENGINE_OFF";
    static final String ENGINE_ON_AND_OFF = "ENGINE_ON_AND_OFF";

    /**
     * An answer that fails: the envelope carries success false and the code as error. Status 200
     * unless said otherwise (401 for a refused call).
     */
    static final class ApiException extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int httpStatus;

        ApiException(String code) {
            this(200, code);
        }

        ApiException(int httpStatus, String code) {
            super(code);
            this.httpStatus = httpStatus;
        }
    }

    static final class StoredFile {
        final byte[] data;
        final String contentType;

        StoredFile(byte[] data, String contentType) {
            this.data = data;
            this.contentType = contentType;
        }
    }

    static final class User {
        String username;
        String password;
        String name;
        String group;
        boolean pacJobUser;
        boolean vendorUser;
        String zoneName;
        int objectId;
        String domain;
        /** Assets the user may see; null for all. */
        Set<Integer> assetIds;
    }

    static final class Place {
        String name;
        String latlng;
        double lat;
        double lng;
        String address;
        String addressEn;
    }

    static final class VehicleState {
        /** The object's own fields, as the app's Vehicle model names them. */
        JsonObject object;
        /** Live values; position and time change when a position is reported. */
        JsonObject realtime;
        JsonObject expire;
        List<JsonObject> mileageLog = new ArrayList<>();
        List<JsonObject> parkEvents = new ArrayList<>();
        /** Timed points, oldest first. */
        List<JsonObject> track = new ArrayList<>();

        int id() {
            return object.get("object_id").getAsInt();
        }

        int assetId() {
            return object.get("object_asset_id").getAsInt();
        }

        String imei() {
            return str(object, "object_IMEI");
        }
    }

    static final class JobState {
        /** The job's fields as the app's PacJob names them, without the computed ones. */
        JsonObject base;
        /** Attachments with the zone they belong to (zone_id 0 for none). */
        List<JsonObject> attachments = new ArrayList<>();
        /** Stored signature image paths (relative to the server address) by type, "4:zoneId" for zones. */
        Map<String, String> signatures = new HashMap<>();
        String checkoutLocation;

        int id() {
            return base.get("pac_id").getAsInt();
        }
    }

    final String domain;
    final int objectPageSize;
    final int jobPageSize;
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<Integer, JsonObject> assets = new LinkedHashMap<>();
    private final List<String> vehicleStatuses = new ArrayList<>();
    private final List<Place> places = new ArrayList<>();
    private final Map<Integer, VehicleState> vehicles = new TreeMap<>();
    private final Map<Integer, JobState> jobs = new LinkedHashMap<>();
    private final Map<String, StoredFile> files = new HashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, String> firebaseTokens = new HashMap<>();
    private int nextAttachId = 1;
    private int documentSeq = 0;

    // ------------------------------------------------------------------ seed

    StubState(Reader seedReader) {
        JsonObject seed = JsonParser.parseReader(seedReader).getAsJsonObject();
        resolveDates(seed, LocalDateTime.now());

        JsonObject settings = seed.getAsJsonObject("settings");
        domain = str(settings, "domain");
        objectPageSize = settings.get("object_page_size").getAsInt();
        jobPageSize = settings.get("job_page_size").getAsInt();

        for (JsonElement e : seed.getAsJsonArray("users")) {
            JsonObject o = e.getAsJsonObject();
            User u = new User();
            u.username = str(o, "username");
            u.password = str(o, "password");
            u.name = str(o, "user_name");
            u.group = str(o, "user_group_id");
            u.pacJobUser = o.get("is_pacjob_user").getAsBoolean();
            u.vendorUser = o.get("is_vendor_user").getAsBoolean();
            u.zoneName = str(o, "zone_name");
            u.objectId = intOf(o, "object_id", 0);
            u.domain = str(o, "domain");
            if (o.has("asset_ids")) {
                u.assetIds = new HashSet<>();
                for (JsonElement a : o.getAsJsonArray("asset_ids")) {
                    u.assetIds.add(a.getAsInt());
                }
            }
            users.put(u.username, u);
        }
        for (JsonElement e : seed.getAsJsonArray("assets")) {
            JsonObject o = e.getAsJsonObject();
            assets.put(o.get("asset_id").getAsInt(), o);
        }
        for (JsonElement e : seed.getAsJsonArray("vehicle_statuses")) {
            vehicleStatuses.add(e.getAsString());
        }
        for (JsonElement e : seed.getAsJsonArray("places")) {
            JsonObject o = e.getAsJsonObject();
            Place p = new Place();
            p.name = str(o, "name");
            p.latlng = str(o, "latlng");
            double[] ll = parseLatLng(p.latlng);
            p.lat = ll[0];
            p.lng = ll[1];
            p.address = str(o, "address");
            p.addressEn = str(o, "address_en");
            places.add(p);
        }
        for (JsonElement e : seed.getAsJsonArray("icons")) {
            JsonObject o = e.getAsJsonObject();
            files.put("images/" + str(o, "path"), new StoredFile(MediaFactory.icon(str(o, "color"), 48), "image/png"));
        }
        for (JsonElement e : seed.getAsJsonArray("vehicles")) {
            JsonObject o = e.getAsJsonObject().deepCopy();
            VehicleState v = new VehicleState();
            v.realtime = o.remove("realtime").getAsJsonObject();
            v.expire = o.remove("expire").getAsJsonObject();
            for (JsonElement m : o.remove("mileage_log").getAsJsonArray()) {
                v.mileageLog.add(m.getAsJsonObject());
            }
            for (JsonElement m : o.remove("park_events").getAsJsonArray()) {
                v.parkEvents.add(m.getAsJsonObject());
            }
            for (JsonElement m : o.remove("track").getAsJsonArray()) {
                v.track.add(m.getAsJsonObject());
            }
            v.track.sort(Comparator.comparing(t -> str(t, "time")));
            v.object = o;
            vehicles.put(v.id(), v);
        }
        for (JsonElement e : seed.getAsJsonArray("jobs")) {
            JsonObject o = e.getAsJsonObject().deepCopy();
            JobState j = new JobState();
            for (JsonElement a : o.remove("pac_job_attachment").getAsJsonArray()) {
                JsonObject att = a.getAsJsonObject();
                j.attachments.add(att);
                nextAttachId = Math.max(nextAttachId, att.get("att_id").getAsInt() + 1);
            }
            j.base = o;
            jobs.put(j.id(), j);
            // Seeded photos and signatures get generated pictures.
            for (JsonObject att : j.attachments) {
                files.put(attachmentFileKey(j.id(), str(att, "att_name")),
                        new StoredFile(MediaFactory.photo(str(att, "att_name"), 320, 240), "image/png"));
            }
            String[][] jobSignatures = {
                    {SIGN_DRIVER, "pac_jobcol_SignatureDriverDate"},
                    {SIGN_SENDER, "pac_jobcol_SignatureSenderDate"},
                    {SIGN_RECEIVER, "pac_jobcol_SignatureReceiverDate"}};
            for (String[] s : jobSignatures) {
                if (str(o, s[1]) != null) {
                    storeSignature(j, s[0], MediaFactory.signature(j.id() + "-" + s[0], 300, 120));
                }
            }
            for (JsonElement z : zones(o)) {
                JsonObject zone = z.getAsJsonObject();
                if (str(zone, "zone_signature_date") != null) {
                    String key = SIGN_ZONE + ":" + zone.get("zone_id").getAsInt();
                    storeSignature(j, key, MediaFactory.signature(j.id() + "-" + key, 300, 120));
                }
            }
        }
    }

    private static final Pattern TODAY = Pattern.compile("^today([+-]\\d+)?(?: (\\d{2}):(\\d{2})(?::(\\d{2}))?)?$");
    private static final Pattern NOW = Pattern.compile("^now(?:([+-]\\d+)([mhd]))?$");

    /**
     * Seed strings "today", "today+N", "today-N" (optionally followed by " HH:mm[:ss]") and "now",
     * "now-Nm", "now-Nh", "now-Nd" become dates relative to the moment the state is built.
     */
    private static void resolveDates(JsonElement element, LocalDateTime now) {
        if (element.isJsonObject()) {
            JsonObject o = element.getAsJsonObject();
            for (Map.Entry<String, JsonElement> entry : o.entrySet()) {
                JsonElement v = entry.getValue();
                if (v.isJsonPrimitive() && v.getAsJsonPrimitive().isString()) {
                    String resolved = resolveDate(v.getAsString(), now);
                    if (resolved != null) {
                        entry.setValue(new JsonPrimitive(resolved));
                    }
                } else {
                    resolveDates(v, now);
                }
            }
        } else if (element.isJsonArray()) {
            JsonArray a = element.getAsJsonArray();
            for (int i = 0; i < a.size(); i++) {
                JsonElement v = a.get(i);
                if (v.isJsonPrimitive() && v.getAsJsonPrimitive().isString()) {
                    String resolved = resolveDate(v.getAsString(), now);
                    if (resolved != null) {
                        a.set(i, new JsonPrimitive(resolved));
                    }
                } else {
                    resolveDates(v, now);
                }
            }
        }
    }

    private static String resolveDate(String text, LocalDateTime now) {
        Matcher m = TODAY.matcher(text);
        if (m.matches()) {
            LocalDate day = now.toLocalDate().plusDays(m.group(1) == null ? 0 : Integer.parseInt(m.group(1)));
            if (m.group(2) == null) {
                return day.format(DATE);
            }
            LocalTime time = LocalTime.of(Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3)),
                    m.group(4) == null ? 0 : Integer.parseInt(m.group(4)));
            return day.atTime(time).format(DATE_TIME);
        }
        m = NOW.matcher(text);
        if (m.matches()) {
            LocalDateTime t = now.withNano(0);
            if (m.group(1) != null) {
                long n = Long.parseLong(m.group(1));
                switch (m.group(2)) {
                    case "m":
                        t = t.plusMinutes(n);
                        break;
                    case "h":
                        t = t.plusHours(n);
                        break;
                    default:
                        t = t.plusDays(n);
                        break;
                }
            }
            return t.format(DATE_TIME);
        }
        return null;
    }

    // ------------------------------------------------------------------ files and tokens

    synchronized StoredFile file(String key) {
        return files.get(key);
    }

    synchronized String firebaseTokenOf(String deviceId) {
        return firebaseTokens.get(deviceId);
    }

    /**
     * The user a call is made for, from "Authorization: Basic token"; refused (401) without a
     * valid token of a user of this domain.
     */
    synchronized User authenticate(String urlDomain, String authorization) {
        if (authorization != null && authorization.regionMatches(true, 0, "Basic ", 0, 6)) {
            String username = tokens.get(authorization.substring(6).trim());
            User u = username == null ? null : users.get(username);
            if (u != null && u.domain.equals(urlDomain)) {
                return u;
            }
        }
        throw new ApiException(401, "UNAUTHORIZED");
    }

    // ------------------------------------------------------------------ user server and login

    synchronized JsonObject userServer(RequestData r) {
        User u = r.get("username") == null ? null : users.get(r.get("username"));
        if (u == null) {
            return ok(JsonNull.INSTANCE);
        }
        JsonObject data = new JsonObject();
        data.addProperty("user_server", u.domain);
        return ok(data);
    }

    synchronized JsonObject login(String urlDomain, RequestData r) {
        String username = required(r, "username");
        String password = required(r, "password");
        User u = users.get(username);
        if (u == null || !u.domain.equals(urlDomain) || !u.password.equals(password)) {
            throw new ApiException("INVALID_USERNAME_OR_PASSWORD");
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, u.username);
        JsonObject userData = new JsonObject();
        userData.addProperty("user_username", u.username);
        userData.addProperty("user_group_id", u.group);
        userData.addProperty("user_name", u.name);
        userData.addProperty("zone_name", u.zoneName);
        userData.addProperty("object_id", u.objectId);
        VehicleState v = vehicles.get(u.objectId);
        userData.addProperty("object_license_plate", v == null ? null : str(v.object, "object_number"));
        userData.addProperty("is_pacjob_user", u.pacJobUser);
        userData.addProperty("is_vendor_user", u.vendorUser);
        JsonObject data = new JsonObject();
        data.addProperty("token", token);
        data.add("user_data", userData);
        return ok(data);
    }

    synchronized JsonObject saveFireBaseToken(User u, RequestData r) {
        String deviceId = required(r, "device_id");
        String token = required(r, "firebase_token");
        firebaseTokens.put(deviceId, token);
        JsonObject data = new JsonObject();
        data.addProperty("device_id", deviceId);
        data.addProperty("firebase_token", token);
        return ok(data);
    }

    synchronized JsonObject deleteFireBaseToken(User u, RequestData r) {
        String deviceId = required(r, "device_id");
        String removed = firebaseTokens.remove(deviceId);
        JsonObject data = new JsonObject();
        data.addProperty("device_id", deviceId);
        data.addProperty("deleted", removed != null);
        return ok(data);
    }

    // ------------------------------------------------------------------ jobs

    synchronized JsonObject pacJobList(User u, RequestData r) {
        String text = r.get("filter_name");
        Set<String> statuses = null;
        if (r.get("filter_status") != null) {
            statuses = new HashSet<>();
            for (String s : commaItems(r.get("filter_status"))) {
                statuses.add(s.toUpperCase(Locale.ROOT));
            }
        }
        LocalDate receiveFrom = appDate(r, "receive_date_from");
        LocalDate receiveTo = appDate(r, "receive_date_to");
        LocalDate shippingFrom = appDate(r, "shipping_date_from");
        LocalDate shippingTo = appDate(r, "shipping_date_to");
        int page = Math.max(0, optionalInt(r, "now_page", 0));

        List<JobState> matched = new ArrayList<>();
        for (JobState j : jobs.values()) {
            if (!canSee(u, j)) {
                continue;
            }
            if (statuses != null && !statuses.contains(statusCode(j.base))) {
                continue;
            }
            if (text != null && !matchesText(j, text)) {
                continue;
            }
            if (!zoneDateInRange(j.base, 0, receiveFrom, receiveTo) || !zoneDateInRange(j.base, 1, shippingFrom, shippingTo)) {
                continue;
            }
            matched.add(j);
        }
        matched.sort(Comparator.<JobState, String>comparing(j -> String.valueOf(str(j.base, "pac_jobcol_AddDate")))
                .thenComparing(JobState::id).reversed());

        int from = page * jobPageSize;
        JsonArray data = new JsonArray();
        for (int i = from; i < Math.min(matched.size(), from + jobPageSize); i++) {
            data.add(render(matched.get(i)));
        }
        JsonObject answer = okList(data, matched.size());
        answer.addProperty("has_more_data", from + jobPageSize < matched.size());
        return answer;
    }

    synchronized JsonObject pacJobDetail(User u, RequestData r) {
        return ok(render(visibleJob(u, requiredInt(r, "pac_id"))));
    }

    synchronized JsonObject uploadPacJobPhoto(User u, RequestData r) {
        JobState j = visibleJob(u, requiredInt(r, "pac_id"));
        RequestData.FilePart photo = r.files.get("photo");
        if (photo == null || photo.data.length == 0) {
            throw new ApiException("EMPTY_PHOTO");
        }
        requireOpen(j);
        int zoneId = optionalInt(r, "zone_id", 0);
        if (zoneId > 0 && zone(j, zoneId) == null) {
            throw new ApiException("ZONE_NOT_FOUND");
        }
        int attId = nextAttachId++;
        String name = attId + "_" + safeFileName(photo.fileName, "photo.jpg");
        files.put(attachmentFileKey(j.id(), name), new StoredFile(photo.data, contentTypeOf(name, photo.contentType)));
        JsonObject att = new JsonObject();
        att.addProperty("att_id", attId);
        att.addProperty("att_type", optionalInt(r, "photo_type", 0));
        att.addProperty("att_name", name);
        att.addProperty("att_created_date", LocalDateTime.now().format(DATE_TIME));
        att.addProperty("zone_id", zoneId);
        j.attachments.add(att);
        return ok(render(j));
    }

    synchronized JsonObject deletePacJobPhoto(User u, RequestData r) {
        JobState j = visibleJob(u, requiredInt(r, "pac_id"));
        int attId = requiredInt(r, "att_id");
        requireOpen(j);
        JsonObject found = null;
        for (JsonObject att : j.attachments) {
            if (att.get("att_id").getAsInt() == attId) {
                found = att;
            }
        }
        if (found == null) {
            throw new ApiException("ATTACHMENT_NOT_FOUND");
        }
        j.attachments.remove(found);
        files.remove(attachmentFileKey(j.id(), str(found, "att_name")));
        return ok(render(j));
    }

    /**
     * Stores the signature and dates it now. The type must be the one the job's status waits for
     * (as the app's DataUtils.getSignatureType picks it), and a zone signature needs an unsigned
     * zone of the job.
     */
    synchronized JsonObject uploadPacJobSignature(User u, RequestData r) {
        JobState j = visibleJob(u, requiredInt(r, "pac_id"));
        String type = required(r, "type");
        RequestData.FilePart signature = r.files.get("signature");
        if (signature == null || signature.data.length == 0) {
            throw new ApiException("EMPTY_SIGNATURE");
        }
        String status = statusCode(j.base);
        String expected;
        if (status.equals(WAIT_CONFIRM)) {
            expected = SIGN_DRIVER;
        } else if (isMultiDest(j.base) && (status.equals(WAIT_RECEIVE) || status.equals(WAIT_SHIPPING))) {
            expected = SIGN_ZONE;
        } else if (status.equals(WAIT_RECEIVE)) {
            expected = SIGN_SENDER;
        } else if (status.equals(WAIT_SHIPPING)) {
            expected = SIGN_RECEIVER;
        } else {
            throw new ApiException("PACJOB_NOT_OPEN");
        }
        if (!expected.equals(type)) {
            throw new ApiException("SIGNATURE_TYPE_NOT_EXPECTED");
        }
        String now = LocalDateTime.now().format(DATE_TIME);
        switch (type) {
            case SIGN_DRIVER:
                j.base.addProperty("pac_jobcol_SignatureDriverDate", now);
                storeSignature(j, type, signature.data);
                break;
            case SIGN_SENDER:
                j.base.addProperty("pac_jobcol_SignatureSenderDate", now);
                storeSignature(j, type, signature.data);
                break;
            case SIGN_RECEIVER:
                j.base.addProperty("pac_jobcol_SignatureReceiverDate", now);
                storeSignature(j, type, signature.data);
                break;
            default:
                JsonObject zone = zone(j, requiredInt(r, "zone_id"));
                if (zone == null) {
                    throw new ApiException("ZONE_NOT_FOUND");
                }
                if (str(zone, "zone_signature_date") != null) {
                    throw new ApiException("ZONE_ALREADY_SIGNED");
                }
                zone.addProperty("zone_signature_date", now);
                storeSignature(j, SIGN_ZONE + ":" + zone.get("zone_id").getAsInt(), signature.data);
                break;
        }
        return ok(render(j));
    }

    /**
     * Both getSignaturePath forms share the endpoint: with zone_id the zone's signature, else the
     * job's signature of the given type.
     */
    synchronized JsonObject signaturePath(User u, RequestData r) {
        JobState j = visibleJob(u, requiredInt(r, "pac_id"));
        String key = r.get("zone_id") != null ? SIGN_ZONE + ":" + requiredInt(r, "zone_id") : required(r, "type");
        String path = j.signatures.get(key);
        if (path == null) {
            throw new ApiException("SIGNATURE_NOT_FOUND");
        }
        JsonObject data = new JsonObject();
        data.addProperty("path", path);
        return ok(data);
    }

    /**
     * Marks the break point checked in and answers the address (CurrentAddress.Address) of the
     * point the check-in was made from.
     */
    synchronized JsonObject checkInBreakPoint(User u, RequestData r) {
        int directionId = requiredInt(r, "direction_id");
        int order = requiredInt(r, "direction_list_order");
        double[] point = parseLatLng(r.get("check_in_point"));
        if (point == null) {
            throw new ApiException("INVALID_LOCATION");
        }
        for (JobState j : jobs.values()) {
            for (JsonElement d : array(j.base, "pac_job_direction")) {
                JsonObject direction = d.getAsJsonObject();
                if (direction.get("direction_id").getAsInt() != directionId) {
                    continue;
                }
                if (!canSee(u, j)) {
                    throw new ApiException("PACJOB_NOT_FOUND");
                }
                for (JsonElement p : array(direction, "direction_list")) {
                    JsonObject breakPoint = p.getAsJsonObject();
                    if (breakPoint.get("direction_list_order").getAsInt() == order) {
                        breakPoint.addProperty("direction_check_in", 1);
                        JsonObject address = new JsonObject();
                        address.addProperty("short_address", describe(point, false));
                        return ok(address);
                    }
                }
            }
        }
        throw new ApiException("BREAK_POINT_NOT_FOUND");
    }

    /**
     * Closes a finished job with the last mileage logged for its vehicle.
     */
    synchronized JsonObject checkOutJob(User u, RequestData r) {
        JobState j = visibleJob(u, requiredInt(r, "id"));
        requireFinished(j);
        VehicleState v = vehicles.get(intOf(j.base, "object_id", 0));
        if (v == null) {
            throw new ApiException("OBJECT_NOT_FOUND");
        }
        if (v.mileageLog.isEmpty()) {
            throw new ApiException("LOG_NOT_FOUND");
        }
        JsonObject last = v.mileageLog.get(0);
        for (JsonObject entry : v.mileageLog) {
            if (str(entry, "time").compareTo(str(last, "time")) > 0) {
                last = entry;
            }
        }
        close(j, Long.toString(Math.round(last.get("mileage").getAsDouble())), 1);
        return ok(render(j));
    }

    synchronized JsonObject saveMileageAndCheckOutJob(User u, RequestData r) {
        JobState j = visibleJob(u, requiredInt(r, "id"));
        int mileage = requiredInt(r, "mileage");
        if (mileage <= 0) {
            throw new ApiException("INVALID_MILEAGE");
        }
        requireFinished(j);
        j.checkoutLocation = r.get("location");
        close(j, Integer.toString(mileage), 0);
        return ok(render(j));
    }

    private void close(JobState j, String mileage, int fromLog) {
        j.base.addProperty("pac_job_status", 1);
        j.base.addProperty("pac_jobcol_checkout_log", fromLog);
        j.base.addProperty("pac_jobcol_milage_checkout", mileage);
    }

    /**
     * Answers the document form for the job; the app then asks jobCard/{form} for the file.
     */
    synchronized JsonObject viewJob(User u, RequestData r) {
        visibleJob(u, requiredInt(r, "ref"));
        return ok(new JsonPrimitive(optionalInt(r, "route", 0) == 1 ? "jobcard-multi" : "jobcard-single"));
    }

    /**
     * Builds the job's document as a PDF: type "F" stores it and answers its path under the file
     * prefix (or only its name without is_include_path), type "S" answers it in base64.
     */
    synchronized JsonObject jobCard(User u, String form, RequestData r) {
        if (!form.equals("jobcard-multi") && !form.equals("jobcard-single")) {
            throw new ApiException("FORM_NOT_FOUND");
        }
        JobState j = visibleJob(u, requiredInt(r, "ref"));
        String type = r.get("type") == null ? "F" : r.get("type");
        byte[] pdf = MediaFactory.pdf("Job card " + str(j.base, "pac_jobcol_TransportOrderNo"), documentLines(j));
        if (type.equalsIgnoreCase("S")) {
            return ok(new JsonPrimitive(Base64.getEncoder().encodeToString(pdf)));
        }
        if (!type.equalsIgnoreCase("F")) {
            throw new ApiException("INVALID_TYPE");
        }
        String name = form + "-" + j.id() + "-" + (++documentSeq) + ".pdf";
        String path = "jobcard/" + j.id() + "/" + name;
        files.put("file/" + path, new StoredFile(pdf, "application/pdf"));
        boolean includePath = !"false".equalsIgnoreCase(r.get("is_include_path")) && r.get("is_include_path") != null;
        return ok(new JsonPrimitive(includePath ? path : name));
    }

    private List<String> documentLines(JobState j) {
        JsonObject job = render(j);
        List<String> lines = new ArrayList<>();
        lines.add("Transport order: " + str(job, "pac_jobcol_TransportOrderNo") + "    Shipment: " + str(job, "pac_jobcol_ShipmentNo"));
        lines.add("Work: " + str(job, "pac_job_workname"));
        lines.add("Type: " + (isMultiDest(job) ? "multi-destination" : "single destination") + "    Status: " + statusCode(job));
        JsonObject customer = job.getAsJsonObject("pac_job_customer");
        lines.add("Customer: " + (customer == null ? "-" : str(customer, "customer_first_name") + " " + str(customer, "customer_last_name"))
                + "    Contact: " + str(job, "pac_jobcol_ContactName") + " " + str(job, "pac_jobcol_ContactTel"));
        lines.add("Product: " + str(job, "pac_jobcol_productName") + "    Size: " + str(job, "pac_jobcol_Dimension")
                + "    Weight: " + str(job, "pac_jobcol_Weight"));
        lines.add("Vehicle: " + str(job, "pac_job_object_name") + "    Driver: " + str(job, "pac_job_object_driver_name"));
        lines.add("Driver signature: " + dash(str(job, "pac_jobcol_SignatureDriverDate")));
        if (!isMultiDest(job)) {
            lines.add("Sender signature: " + dash(str(job, "pac_jobcol_SignatureSenderDate")));
            lines.add("Receiver signature: " + dash(str(job, "pac_jobcol_SignatureReceiverDate")));
        }
        lines.add("");
        lines.add("Locations:");
        for (JsonElement z : zones(job)) {
            JsonObject zone = z.getAsJsonObject();
            lines.add("  " + intOf(zone, "zone_list_order", 0) + ". " + (intOf(zone, "zone_type", 0) == 1 ? "Deliver" : "Receive")
                    + " at " + str(zone, "zone_name") + ", " + dash(str(zone, "zone_date"))
                    + (str(zone, "zone_signature_date") != null ? ", signed " + str(zone, "zone_signature_date") : ""));
        }
        lines.add("");
        lines.add("Break points:");
        for (JsonElement d : array(job, "pac_job_direction")) {
            for (JsonElement p : array(d.getAsJsonObject(), "direction_list")) {
                JsonObject bp = p.getAsJsonObject();
                lines.add("  " + intOf(bp, "direction_list_order", 0) + ". " + str(bp, "direction_address")
                        + (intOf(bp, "direction_check_in", 0) == 1 ? " (checked in)" : ""));
            }
        }
        lines.add("");
        lines.add("Photos: " + array(job, "pac_job_attachment").size());
        if (str(job, "pac_jobcol_milage_checkout") != null) {
            lines.add("Closed with mileage " + str(job, "pac_jobcol_milage_checkout")
                    + (j.checkoutLocation != null ? " at " + j.checkoutLocation : ""));
        }
        lines.add("Printed " + LocalDateTime.now().format(DISPLAY));
        return lines;
    }

    synchronized JsonObject currentLocationByObject(User u, RequestData r) {
        VehicleState v = vehicles.get(requiredInt(r, "object_id"));
        if (v == null) {
            throw new ApiException("OBJECT_NOT_FOUND");
        }
        JsonObject data = new JsonObject();
        data.addProperty("object_number", str(v.object, "object_number"));
        data.addProperty("location", str(v.realtime, "latlng"));
        return ok(data);
    }

    /**
     * Records the position a job's device reports: it becomes the vehicle's live position and a
     * new point of its track.
     */
    synchronized JsonObject notificationZoneByJob(User u, RequestData r) {
        VehicleState v = vehicles.get(requiredInt(r, "object_id"));
        if (v == null) {
            throw new ApiException("OBJECT_NOT_FOUND");
        }
        String location = r.get("location");
        double[] point = parseLatLng(location);
        if (point == null) {
            throw new ApiException("INVALID_LOCATION");
        }
        String now = LocalDateTime.now().format(DATE_TIME);
        String latlng = point[0] + "," + point[1];
        v.realtime.addProperty("latlng", latlng);
        v.realtime.addProperty("last_update", now);
        JsonObject trackPoint = new JsonObject();
        trackPoint.addProperty("time", now);
        trackPoint.addProperty("latlng", latlng);
        trackPoint.add("speed", v.realtime.get("speed"));
        trackPoint.add("oil", v.realtime.get("oil"));
        trackPoint.addProperty("temperature", parseDoubleOr(str(v.realtime, "temperature"), 0));
        trackPoint.addProperty("status", str(v.realtime, "status"));
        v.track.add(trackPoint);
        return ok(new JsonPrimitive(true));
    }

    synchronized JsonObject currentAddress(User u, RequestData r) {
        double[] point = parseLatLng(r.get("latlng"));
        if (point == null) {
            throw new ApiException("INVALID_LOCATION");
        }
        JsonObject address = new JsonObject();
        address.addProperty("short_address", describe(point, false));
        JsonObject data = new JsonObject();
        data.add("address", address);
        data.add("poi", poi(point));
        return ok(data);
    }

    synchronized JsonObject geoCode(User u, RequestData r) {
        double[] point = parseLatLng(r.get("latlng"));
        if (point == null) {
            throw new ApiException("INVALID_LOCATION");
        }
        JsonObject data = new JsonObject();
        data.addProperty("short_address", describe(point, false));
        data.addProperty("short_address_en", describe(point, true));
        return ok(data);
    }

    // ------------------------------------------------------------------ map

    synchronized JsonObject assetList(User u) {
        JsonArray data = new JsonArray();
        for (JsonObject a : assets.values()) {
            if (u.assetIds == null || u.assetIds.contains(a.get("asset_id").getAsInt())) {
                JsonObject asset = new JsonObject();
                asset.add("asset_id", a.get("asset_id"));
                asset.add("asset_name", a.get("asset_name"));
                data.add(asset);
            }
        }
        JsonObject answer = okList(data, data.size());
        answer.addProperty("can_show_all", u.assetIds == null);
        return answer;
    }

    synchronized JsonObject vehicleStatusList(User u) {
        JsonArray data = new JsonArray();
        for (String s : vehicleStatuses) {
            data.add(s);
        }
        return okList(data, data.size());
    }

    /**
     * Vehicles the user may see, filtered by text and asset; now_page 1 and up gives that page of
     * object_page_size vehicles, 0 (or none) gives them all.
     */
    synchronized JsonObject objectList(User u, RequestData r) {
        List<VehicleState> matched = filterVehicles(u, r.get("filter_name"), optionalInt(r, "asset", 0), null, null);
        JsonArray data = new JsonArray();
        for (VehicleState v : page(matched, optionalInt(r, "now_page", 0))) {
            data.add(objectJson(v));
        }
        return okList(data, matched.size());
    }

    synchronized JsonObject realTimeData(User u, RequestData r) {
        Set<Integer> ids = null;
        if (r.get("id_list") != null) {
            ids = new HashSet<>();
            for (String s : commaItems(r.get("id_list").replace("[", "").replace("]", ""))) {
                ids.add((int) parseDoubleOr(s, -1));
            }
        }
        Set<String> statuses = null;
        if (r.get("filter_status") != null) {
            statuses = new HashSet<>(commaItems(r.get("filter_status")));
        }
        List<VehicleState> matched = filterVehicles(u, r.get("filter_name"), optionalInt(r, "asset", 0), statuses, ids);
        JsonArray data = new JsonArray();
        for (VehicleState v : page(matched, optionalInt(r, "now_page", 0))) {
            data.add(realTimeJson(v));
        }
        return okList(data, matched.size());
    }

    synchronized JsonObject objectExpireData(User u, RequestData r) {
        List<String> imeis = new ArrayList<>();
        String list = required(r, "imei_list");
        try {
            for (JsonElement e : JsonParser.parseString(list).getAsJsonArray()) {
                imeis.add(e.getAsString());
            }
        } catch (RuntimeException notJson) {
            imeis.addAll(commaItems(list));
        }
        LocalDate today = LocalDate.now();
        JsonArray data = new JsonArray();
        for (String imei : imeis) {
            VehicleState v = vehicleByImei(imei);
            if (v == null || !canSee(u, v)) {
                continue;
            }
            JsonObject expire = new JsonObject();
            expire.addProperty("imei", imei);
            for (String kind : new String[]{"tax", "act", "insurance", "pay_expire"}) {
                expire.add(kind, expireJson(str(v.expire, kind), today));
            }
            data.add(expire);
        }
        return okList(data, data.size());
    }

    /**
     * The last ENGINE_ON or ENGINE_OFF event up to now (from the vehicle's event log and the
     * engine changes along its track): one object for one type, a list for ENGINE_ON_AND_OFF.
     */
    synchronized JsonObject lastPark(User u, RequestData r) {
        VehicleState v = vehicleByImei(required(r, "imei"));
        if (v == null || !canSee(u, v)) {
            throw new ApiException("OBJECT_NOT_FOUND");
        }
        String parkType = required(r, "parkType");
        if (parkType.equals(ENGINE_ON_AND_OFF)) {
            JsonArray data = new JsonArray();
            for (String type : new String[]{ENGINE_ON, ENGINE_OFF}) {
                JsonObject p = lastParkJson(v, type);
                if (p != null) {
                    data.add(p);
                }
            }
            return okList(data, data.size());
        }
        if (!parkType.equals(ENGINE_ON) && !parkType.equals(ENGINE_OFF)) {
            throw new ApiException("INVALID_PARK_TYPE");
        }
        JsonObject p = lastParkJson(v, parkType);
        return ok(p == null ? JsonNull.INSTANCE : p);
    }

    /**
     * The track points between startDate startTime and endDate endTime (dd/MM/yyyy, HH:mm, the end
     * minute included), with the vehicle and the time from first to last point.
     */
    synchronized JsonObject history(User u, RequestData r) {
        VehicleState v = vehicleByImei(required(r, "imei"));
        if (v == null || !canSee(u, v)) {
            throw new ApiException("OBJECT_NOT_FOUND");
        }
        LocalDateTime from;
        LocalDateTime to;
        try {
            from = LocalDate.parse(required(r, "startDate"), APP_DATE).atTime(LocalTime.parse(required(r, "startTime"), APP_TIME));
            to = LocalDate.parse(required(r, "endDate"), APP_DATE).atTime(LocalTime.parse(required(r, "endTime"), APP_TIME)).plusSeconds(59);
        } catch (DateTimeParseException e) {
            throw new ApiException("INVALID_DATE");
        }
        if (to.isBefore(from)) {
            throw new ApiException("INVALID_DATE");
        }
        JsonArray points = new JsonArray();
        LocalDateTime first = null;
        LocalDateTime last = null;
        int index = 0;
        for (JsonObject t : v.track) {
            index++;
            LocalDateTime time = LocalDateTime.parse(str(t, "time"), DATE_TIME);
            if (time.isBefore(from) || time.isAfter(to)) {
                continue;
            }
            if (first == null) {
                first = time;
            }
            last = time;
            JsonObject p = new JsonObject();
            p.addProperty("id", index);
            p.addProperty("time", time.format(DISPLAY));
            p.addProperty("status", str(t, "status"));
            p.addProperty("latlng", str(t, "latlng"));
            p.add("speed", t.get("speed"));
            p.add("oil", t.get("oil"));
            p.add("temperature", t.get("temperature"));
            points.add(p);
        }
        long minutes = first == null ? 0 : Duration.between(first, last).toMinutes();
        JsonObject summary = new JsonObject();
        summary.addProperty("time_duration_text", minutes >= 60
                ? (minutes / 60) + " h " + (minutes % 60) + " min"
                : minutes + " min");
        JsonObject data = new JsonObject();
        data.add("history_data", points);
        data.add("object", objectJson(v));
        data.add("summary", summary);
        JsonObject answer = ok(data);
        answer.addProperty("data_total", points.size());
        return answer;
    }

    // ------------------------------------------------------------------ rendering

    /**
     * The job as the app reads it: its own fields, its vehicle's name, driver and last position,
     * its attachments, and each zone's attachments.
     */
    private JsonObject render(JobState j) {
        JsonObject o = j.base.deepCopy();
        VehicleState v = vehicles.get(intOf(o, "object_id", 0));
        o.addProperty("pac_job_object_name", v == null ? null : str(v.object, "object_name"));
        o.addProperty("pac_job_object_driver_name", v == null ? null : str(v.object, "object_driver"));
        o.addProperty("pac_job_object_last_position", v == null ? null : str(v.realtime, "latlng"));
        o.addProperty("pac_job_object_last_time", v == null ? null : str(v.realtime, "last_update"));
        JsonArray all = new JsonArray();
        for (JsonObject att : j.attachments) {
            all.add(attachmentJson(j, att));
        }
        o.add("pac_job_attachment", all);
        for (JsonElement z : zones(o)) {
            JsonObject zone = z.getAsJsonObject();
            JsonArray zoneAttachments = new JsonArray();
            for (JsonObject att : j.attachments) {
                if (intOf(att, "zone_id", 0) == zone.get("zone_id").getAsInt()) {
                    zoneAttachments.add(attachmentJson(j, att));
                }
            }
            zone.add("zone_attachment", zoneAttachments);
        }
        return o;
    }

    private static JsonObject attachmentJson(JobState j, JsonObject att) {
        JsonObject a = new JsonObject();
        a.add("att_id", att.get("att_id"));
        a.addProperty("pac_id", j.id());
        a.add("att_type", att.get("att_type"));
        a.addProperty("att_path", "../src/images/pacjob/" + j.id() + "/");
        a.add("att_name", att.get("att_name"));
        a.add("att_created_date", att.get("att_created_date"));
        return a;
    }

    private JsonObject objectJson(VehicleState v) {
        JsonObject o = v.object.deepCopy();
        o.addProperty("object_last_position", str(v.realtime, "latlng"));
        o.addProperty("object_last_time", str(v.realtime, "last_update"));
        o.addProperty("object_last_state", str(v.realtime, "status"));
        return o;
    }

    private JsonObject realTimeJson(VehicleState v) {
        JsonObject rt = v.realtime;
        JsonObject asset = assets.get(v.assetId());
        String latlng = str(rt, "latlng");
        double[] point = parseLatLng(latlng);
        JsonObject o = new JsonObject();
        o.addProperty("id", v.id());
        o.addProperty("imei", v.imei());
        o.addProperty("number", str(v.object, "object_number"));
        o.addProperty("province", str(v.object, "object_number_province"));
        o.addProperty("name", str(v.object, "object_name"));
        o.addProperty("object_icon", str(rt, "object_icon"));
        o.addProperty("object_icon_default", str(v.object, "categories_icon"));
        o.addProperty("asset", Integer.toString(v.assetId()));
        o.addProperty("asset_name", asset == null ? null : str(asset, "asset_name"));
        o.addProperty("asset_sub_name", asset == null ? null : str(asset, "asset_sub_name"));
        o.addProperty("latlng", latlng);
        o.addProperty("lat", point == null ? null : latlng.split(",")[0].trim());
        o.addProperty("lng", point == null ? null : latlng.split(",")[1].trim());
        o.addProperty("last_update", str(rt, "last_update"));
        o.addProperty("status", str(rt, "status"));
        o.addProperty("address", point == null ? null : describe(point, false));
        o.add("near", point == null ? JsonNull.INSTANCE : poi(point));
        o.add("speed", rt.get("speed"));
        o.add("over_speed", v.object.get("object_overspeed"));
        for (String key : new String[]{"oil", "car_direction", "mile", "mileage", "sat", "gsm", "temperature", "batteries",
                "license", "drive_time", "oil_grade", "oil_grade_text", "tyre_grade", "tyre_grade_text"}) {
            o.add(key, rt.has(key) ? rt.get(key) : JsonNull.INSTANCE);
        }
        o.addProperty("driver", str(v.object, "object_driver"));
        return o;
    }

    private static JsonObject expireJson(String date, LocalDate today) {
        JsonObject e = new JsonObject();
        if (date == null) {
            e.addProperty("day_diff", 0);
            e.add("expire_date", JsonNull.INSTANCE);
            e.addProperty("is_expired_today", false);
            e.addProperty("is_over", false);
            e.addProperty("is_show_alert", false);
            return e;
        }
        LocalDate day = LocalDate.parse(date.substring(0, 10), DATE);
        long diff = java.time.temporal.ChronoUnit.DAYS.between(today, day);
        e.addProperty("day_diff", Math.abs(diff));
        e.addProperty("expire_date", day.format(DATE));
        e.addProperty("is_expired_today", diff == 0);
        e.addProperty("is_over", diff < 0);
        e.addProperty("is_show_alert", diff <= 30);
        return e;
    }

    private JsonObject lastParkJson(VehicleState v, String type) {
        LocalDateTime now = LocalDateTime.now();
        LocalDateTime latest = null;
        for (JsonObject e : v.parkEvents) {
            if (type.equals(str(e, "park_type"))) {
                latest = later(latest, LocalDateTime.parse(str(e, "time"), DATE_TIME), now);
            }
        }
        String offToken = vehicleStatuses.size() > 1 ? vehicleStatuses.get(1) : null;
        for (int i = 1; i < v.track.size(); i++) {
            boolean wasOff = hasToken(str(v.track.get(i - 1), "status"), offToken);
            boolean isOff = hasToken(str(v.track.get(i), "status"), offToken);
            if (wasOff != isOff && (isOff ? ENGINE_OFF : ENGINE_ON).equals(type)) {
                latest = later(latest, LocalDateTime.parse(str(v.track.get(i), "time"), DATE_TIME), now);
            }
        }
        if (latest == null) {
            return null;
        }
        JsonObject p = new JsonObject();
        p.addProperty("time_diff", Duration.between(latest, now).getSeconds());
        p.addProperty("last_time", latest.format(DATE_TIME));
        p.addProperty("time", latest.format(DISPLAY));
        p.addProperty("park_type", type);
        return p;
    }

    private static LocalDateTime later(LocalDateTime current, LocalDateTime candidate, LocalDateTime now) {
        if (candidate.isAfter(now)) {
            return current;
        }
        return current == null || candidate.isAfter(current) ? candidate : current;
    }

    // ------------------------------------------------------------------ places

    private Place nearest(double[] point) {
        Place best = null;
        double bestDistance = Double.MAX_VALUE;
        for (Place p : places) {
            double d = distance(point[0], point[1], p.lat, p.lng);
            if (d < bestDistance) {
                best = p;
                bestDistance = d;
            }
        }
        return best;
    }

    private JsonObject poi(double[] point) {
        Place p = nearest(point);
        if (p == null) {
            return null;
        }
        JsonObject o = new JsonObject();
        o.addProperty("name", p.name);
        o.addProperty("distance", Math.round(distance(point[0], point[1], p.lat, p.lng) * 10) / 10.0);
        o.addProperty("latlng", p.latlng);
        return o;
    }

    /**
     * The address of a point: the address of the named place nearest to it.
     */
    private String describe(double[] point, boolean english) {
        Place p = nearest(point);
        if (p == null) {
            return null;
        }
        return english && p.addressEn != null ? p.addressEn : p.address;
    }

    /** Great-circle distance in metres. */
    static double distance(double lat1, double lng1, double lat2, double lng2) {
        double r = 6371000;
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * r * Math.asin(Math.min(1, Math.sqrt(a)));
    }

    static double[] parseLatLng(String text) {
        if (text == null) {
            return null;
        }
        String[] parts = text.split(",");
        if (parts.length != 2) {
            return null;
        }
        try {
            double lat = Double.parseDouble(parts[0].trim());
            double lng = Double.parseDouble(parts[1].trim());
            if (Math.abs(lat) > 90 || Math.abs(lng) > 180) {
                return null;
            }
            return new double[]{lat, lng};
        } catch (NumberFormatException e) {
            return null;
        }
    }

    // ------------------------------------------------------------------ rules

    /**
     * The app's status rule (DataUtils.getPacJobStatusCode): cancelled and closed by status,
     * otherwise by which signatures are dated.
     */
    static String statusCode(JsonObject job) {
        int status = intOf(job, "pac_job_status", 0);
        if (status == 99) {
            return CANCELLED;
        }
        if (status == 1) {
            return CLOSED;
        }
        String driver = str(job, "pac_jobcol_SignatureDriverDate");
        int type = intOf(job, "pac_job_type", 0);
        if (type == 0) {
            String sender = str(job, "pac_jobcol_SignatureSenderDate");
            String receiver = str(job, "pac_jobcol_SignatureReceiverDate");
            if (driver == null && sender == null && receiver == null) {
                return WAIT_CONFIRM;
            }
            if (sender == null) {
                return WAIT_RECEIVE;
            }
            if (receiver == null) {
                return WAIT_SHIPPING;
            }
            return driver != null ? FINISHED : UNKNOWN;
        }
        if (type == 1) {
            JsonArray zones = zones(job);
            if (zones.size() > 0) {
                if (driver == null) {
                    return WAIT_CONFIRM;
                }
                for (JsonElement z : zones) {
                    JsonObject zone = z.getAsJsonObject();
                    if (str(zone, "zone_signature_date") == null) {
                        int zoneType = intOf(zone, "zone_type", -1);
                        if (zoneType == 0) {
                            return WAIT_RECEIVE;
                        } else if (zoneType == 1) {
                            return WAIT_SHIPPING;
                        }
                    }
                }
                return FINISHED;
            }
        }
        return UNKNOWN;
    }

    private static boolean isMultiDest(JsonObject job) {
        return intOf(job, "pac_job_type", 0) == 1;
    }

    /**
     * A vendor sees the jobs assigned to him, a pac-job user with a vehicle the jobs of that
     * vehicle, anyone else every job.
     */
    private static boolean canSee(User u, JobState j) {
        if (u.vendorUser) {
            return u.username.equals(str(j.base, "pac_jobcol_Assign"));
        }
        if (u.pacJobUser && u.objectId > 0) {
            return intOf(j.base, "object_id", 0) == u.objectId;
        }
        return true;
    }

    private static boolean canSee(User u, VehicleState v) {
        return u.assetIds == null || u.assetIds.contains(v.assetId());
    }

    private JobState visibleJob(User u, int pacId) {
        JobState j = jobs.get(pacId);
        if (j == null || !canSee(u, j)) {
            throw new ApiException("PACJOB_NOT_FOUND");
        }
        return j;
    }

    private static void requireOpen(JobState j) {
        String status = statusCode(j.base);
        if (status.equals(CLOSED) || status.equals(CANCELLED)) {
            throw new ApiException("PACJOB_NOT_OPEN");
        }
    }

    private static void requireFinished(JobState j) {
        if (!statusCode(j.base).equals(FINISHED)) {
            throw new ApiException("PACJOB_NOT_FINISHED");
        }
    }

    private static boolean matchesText(JobState j, String text) {
        String needle = text.toLowerCase(Locale.ROOT);
        List<String> haystack = new ArrayList<>();
        for (String key : new String[]{"pac_jobcol_TransportOrderNo", "pac_jobcol_ShipmentNo", "pac_job_workname",
                "pac_jobcol_CustomerName", "pac_jobcol_productName", "pac_jobcol_ContactName", "pac_jobcol_LicensePlate"}) {
            haystack.add(str(j.base, key));
        }
        JsonObject customer = j.base.has("pac_job_customer") && j.base.get("pac_job_customer").isJsonObject()
                ? j.base.getAsJsonObject("pac_job_customer") : null;
        if (customer != null) {
            haystack.add(str(customer, "customer_first_name"));
            haystack.add(str(customer, "customer_last_name"));
        }
        for (JsonElement z : zones(j.base)) {
            haystack.add(str(z.getAsJsonObject(), "zone_name"));
        }
        for (String s : haystack) {
            if (s != null && s.toLowerCase(Locale.ROOT).contains(needle)) {
                return true;
            }
        }
        return false;
    }

    /**
     * True without a range; with one, some zone of the type must be dated within it (days
     * included).
     */
    private static boolean zoneDateInRange(JsonObject job, int zoneType, LocalDate from, LocalDate to) {
        if (from == null && to == null) {
            return true;
        }
        for (JsonElement z : zones(job)) {
            JsonObject zone = z.getAsJsonObject();
            String date = str(zone, "zone_date");
            if (intOf(zone, "zone_type", -1) != zoneType || date == null) {
                continue;
            }
            LocalDate day = LocalDate.parse(date.substring(0, 10), DATE);
            if ((from == null || !day.isBefore(from)) && (to == null || !day.isAfter(to))) {
                return true;
            }
        }
        return false;
    }

    private List<VehicleState> filterVehicles(User u, String text, int assetId, Set<String> statuses, Set<Integer> ids) {
        List<VehicleState> matched = new ArrayList<>();
        String needle = text == null ? null : text.toLowerCase(Locale.ROOT);
        for (VehicleState v : vehicles.values()) {
            if (!canSee(u, v)) {
                continue;
            }
            if (ids != null && !ids.contains(v.id())) {
                continue;
            }
            if (assetId > 0 && v.assetId() != assetId) {
                continue;
            }
            if (needle != null) {
                boolean found = false;
                for (String key : new String[]{"object_number", "object_name", "object_IMEI", "object_number_province", "object_driver"}) {
                    String s = str(v.object, key);
                    if (s != null && s.toLowerCase(Locale.ROOT).contains(needle)) {
                        found = true;
                    }
                }
                if (!found) {
                    continue;
                }
            }
            if (statuses != null) {
                boolean found = false;
                for (String s : statuses) {
                    if (hasToken(str(v.realtime, "status"), s)) {
                        found = true;
                    }
                }
                if (!found) {
                    continue;
                }
            }
            matched.add(v);
        }
        return matched;
    }

    private <T> List<T> page(List<T> all, int page) {
        if (page <= 0) {
            return all;
        }
        int from = (page - 1) * objectPageSize;
        if (from >= all.size()) {
            return new ArrayList<>();
        }
        return all.subList(from, Math.min(all.size(), from + objectPageSize));
    }

    private VehicleState vehicleByImei(String imei) {
        for (VehicleState v : vehicles.values()) {
            if (imei.equals(v.imei())) {
                return v;
            }
        }
        return null;
    }

    /** The trimmed, non-empty items of a comma-separated list. */
    private static List<String> commaItems(String text) {
        List<String> items = new ArrayList<>();
        for (String s : text.split(",")) {
            if (!s.trim().isEmpty()) {
                items.add(s.trim());
            }
        }
        return items;
    }

    private static boolean hasToken(String status, String token) {
        if (status == null || token == null) {
            return false;
        }
        for (String s : status.split(",")) {
            if (s.trim().equals(token)) {
                return true;
            }
        }
        return false;
    }

    private static JsonObject zone(JobState j, int zoneId) {
        for (JsonElement z : zones(j.base)) {
            if (z.getAsJsonObject().get("zone_id").getAsInt() == zoneId) {
                return z.getAsJsonObject();
            }
        }
        return null;
    }

    private void storeSignature(JobState j, String key, byte[] png) {
        String name = key.replace(":", "_") + "_" + System.nanoTime() + ".png";
        String path = "src/images/signature/" + j.id() + "/" + name;
        String old = j.signatures.put(key, path);
        if (old != null) {
            files.remove(old.substring("src/".length()));
        }
        files.put("images/signature/" + j.id() + "/" + name, new StoredFile(png, "image/png"));
    }

    private static String attachmentFileKey(int pacId, String name) {
        return "images/pacjob/" + pacId + "/" + name;
    }

    private static String safeFileName(String name, String fallback) {
        if (name == null || name.trim().isEmpty()) {
            return fallback;
        }
        String base = name.substring(Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\')) + 1);
        String safe = base.replaceAll("[^A-Za-z0-9._-]", "_");
        return safe.isEmpty() || safe.startsWith(".") ? fallback : safe;
    }

    static String contentTypeOf(String name, String given) {
        String n = name.toLowerCase(Locale.ROOT);
        if (n.endsWith(".png")) {
            return "image/png";
        }
        if (n.endsWith(".jpg") || n.endsWith(".jpeg")) {
            return "image/jpeg";
        }
        if (n.endsWith(".pdf")) {
            return "application/pdf";
        }
        return given == null || given.contains("*") ? "application/octet-stream" : given;
    }

    // ------------------------------------------------------------------ helpers

    static JsonObject ok(JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("success", true);
        o.add("error", JsonNull.INSTANCE);
        o.add("data", data == null ? JsonNull.INSTANCE : data);
        o.addProperty("data_total", data == null || data.isJsonNull() ? 0 : 1);
        return o;
    }

    static JsonObject okList(JsonArray data, long total) {
        JsonObject o = new JsonObject();
        o.addProperty("success", true);
        o.add("error", JsonNull.INSTANCE);
        o.add("data", data);
        o.addProperty("data_total", total);
        return o;
    }

    static JsonObject fail(String error) {
        JsonObject o = new JsonObject();
        o.addProperty("success", false);
        o.addProperty("error", error);
        o.add("data", JsonNull.INSTANCE);
        o.addProperty("data_total", 0);
        return o;
    }

    static String str(JsonObject o, String key) {
        if (o == null) {
            return null;
        }
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    static int intOf(JsonObject o, String key, int fallback) {
        JsonElement e = o.get(key);
        if (e == null || e.isJsonNull()) {
            return fallback;
        }
        try {
            return (int) e.getAsDouble();
        } catch (RuntimeException ex) {
            return fallback;
        }
    }

    private static JsonArray array(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    private static JsonArray zones(JsonObject job) {
        return array(job, "pac_job_zone");
    }

    private static String dash(String s) {
        return s == null ? "-" : s;
    }

    private static double parseDoubleOr(String s, double fallback) {
        try {
            return Double.parseDouble(s);
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    private static String required(RequestData r, String name) {
        String value = r.get(name);
        if (value == null) {
            throw new ApiException("MISSING_PARAMETER " + name);
        }
        return value;
    }

    private static int requiredInt(RequestData r, String name) {
        String value = required(r, name);
        try {
            return (int) Double.parseDouble(value.trim());
        } catch (NumberFormatException e) {
            throw new ApiException("INVALID_PARAMETER " + name);
        }
    }

    private static int optionalInt(RequestData r, String name, int fallback) {
        return r.get(name) == null ? fallback : requiredInt(r, name);
    }

    private static LocalDate appDate(RequestData r, String name) {
        String value = r.get(name);
        if (value == null) {
            return null;
        }
        try {
            return value.contains("/") ? LocalDate.parse(value, APP_DATE) : LocalDate.parse(value.substring(0, Math.min(10, value.length())), DATE);
        } catch (DateTimeParseException e) {
            throw new ApiException("INVALID_DATE " + name);
        }
    }
}
