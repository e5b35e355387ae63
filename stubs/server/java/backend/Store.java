// Replacement for the app's HTTP backend, which cannot be had: a stand-in written from the app's
// callers (the requests the app sends and the answers it reads). This file holds the in-memory data,
// seeded from <backend.data>/seed.txt, and the logic of every endpoint. Not the original backend.
package backend;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.function.Predicate;
import java.util.stream.Collectors;

final class Store {
    /** Items per page of journal.php, conference.php, disease.php and drugs.php. */
    static final int PAGE_SIZE = 5;

    /** An answer: body is a String (text/plain) or a Map/List (JSON). */
    record Reply(int code, Object body) {}
    /** An uploaded file part. */
    record Part(String filename, byte[] data) {}

    static final class Group {
        final int id; final String name, creator; final Set<String> members = new LinkedHashSet<>();
        Group(int id, String name, String creator) { this.id = id; this.name = name; this.creator = creator; }
    }
    static final class Msg {
        int id; String sender, phone, type, content, category, group, time;
    }
    static final class Copy {
        final Msg m; final String receiver; String status = "MESSAGE_DELIVERED"; boolean acked, viewed;
        Copy(Msg m, String receiver) { this.m = m; this.receiver = receiver; }
    }

    // Output key lists: "out=stored" renames, a bare key is the same on both sides.
    static final String DOC_INFO = "qualification role system_of_medicine address1 address2 consulting_time experience"
            + " awards dob doi dow vehicle_own vehicle_make landphone club_memberships other_memberships longitude latitude";
    static final String DOC_EDIT = "qualification role system_of_medicine address1 address2 consulting_time experience"
            + " awards dob doi dow v_own=vehicle_own v_make=vehicle_make landline=landphone club=club_memberships"
            + " other=other_memberships longitude latitude";
    static final String HOSP = "address specialities amenities services contact contact_no fax website tpa longitude latitude";
    static final String DOC_HIT = "name email qualification role phone landphone system_of_medicine address1 address2"
            + " consulting_time experience unique_id=uid";
    static final String HOSP_HIT = "name email phone contact contact_no fax website services address tpa specialities"
            + " amenities unique_id=uid";
    static final String ARTICLE = "id title authors category description email thumb pdf";
    static final String CONF = "id title organizer venue period description contact_person contact_no thumb pdf";
    static final String DISEASE = "title description symptoms tests medicine precaution thumb pdf";
    static final String DRUG = "category som brand company ingredient dosage_price description dossage indication"
            + " contra_indication drug_interaction precaution thumb";
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").withZone(ZoneOffset.UTC);

    private final Path uploads;
    private final Map<String, Map<String, String>> accounts = new LinkedHashMap<>();
    private final Map<Integer, Group> groups = new LinkedHashMap<>();
    private final List<Map<String, String>> articles = new ArrayList<>(), conferences = new ArrayList<>(),
            diseases = new ArrayList<>(), drugs = new ArrayList<>(), library = new ArrayList<>(),
            legal = new ArrayList<>(), posts = new ArrayList<>();
    private final List<Copy> copies = new ArrayList<>();
    private final Map<String, Msg> sentByChatId = new HashMap<>();
    private final Map<String, Path> files = new HashMap<>();  // URL path (no leading slash) -> file
    private int nextMsg = 1, nextGroup = 1, nextPost = 1, nextImage;

    Store(Path data, Path uploads) throws IOException {
        this.uploads = uploads;
        Path seed = data.resolve("seed.txt");
        if (!Files.isRegularFile(seed)) throw new IOException("seed file not found: " + seed.toAbsolutePath());
        Map<String, String> ph = Map.of();
        for (String line : Files.readAllLines(seed, StandardCharsets.UTF_8)) {
            line = line.strip();
            if (line.isEmpty() || line.startsWith("#")) continue;
            String[] f = line.split("\\|", -1);
            Map<String, String> r = new LinkedHashMap<>();
            for (int i = 1; i < f.length; i++) {
                int e = f[i].indexOf('=');
                if (e > 0) r.put(f[i].substring(0, e).strip(), f[i].substring(e + 1).strip());
            }
            switch (f[0].strip()) {
                case "placeholders" -> ph = r;
                case "account" -> accounts.put(r.get("uid"), r);
                case "group" -> {
                    Group g = new Group(Integer.parseInt(r.get("id")), r.get("name"), r.get("creator_id"));
                    g.members.add(g.creator);
                    for (String m : v(r, "members").split(",")) if (!m.isBlank()) g.members.add(m.strip());
                    groups.put(g.id, g);
                    nextGroup = Math.max(nextGroup, g.id + 1);
                }
                case "article" -> articles.add(r);
                case "conference" -> conferences.add(r);
                case "disease" -> diseases.add(r);
                case "drug" -> drugs.add(r);
                case "library" -> library.add(r);
                case "legal" -> legal.add(r);
                case "post" -> { posts.add(r); nextPost = Math.max(nextPost, Integer.parseInt(r.get("id")) + 1); }
                default -> throw new IOException("unknown seed record: " + f[0]);
            }
        }
        // Every file the seed names is served from one of the few placeholder files.
        Path dir = data.resolve("files");
        List<Path> images = new ArrayList<>();
        for (String n : v(ph, "images").split(",")) if (!n.isBlank()) images.add(dir.resolve(n.strip()));
        Path pdf = dir.resolve(v(ph, "pdf")), error = dir.resolve(v(ph, "error"));
        if (images.isEmpty()) throw new IOException("seed names no placeholder images");
        files.put("container/error.jpg", error);
        for (String uid : accounts.keySet()) seedFile("uploads/profile/", uid + ".jpg", images, pdf);
        for (Group g : groups.values()) seedFile("uploads/profile/", "grp" + g.id + ".jpg", images, pdf);
        for (Map<String, String> r : posts) seedFile("uploads/posts/", v(r, "image"), images, pdf);
        for (Map<String, String> r : drugs) seedFile("container/drugs/", v(r, "thumb"), images, pdf);
        for (Map<String, String> r : legal) seedFile("container/legal/pdf/", v(r, "pdf"), images, pdf);
        for (Map<String, String> r : library) {
            seedFile("container/library/", v(r, "cover"), images, pdf);
            seedFile("container/library/pdf/", v(r, "pdf"), images, pdf);
        }
        seedSection("articles", articles, images, pdf);
        seedSection("conferences", conferences, images, pdf);
        seedSection("diseases", diseases, images, pdf);
    }

    private void seedSection(String dir, List<Map<String, String>> list, List<Path> images, Path pdf) {
        for (Map<String, String> r : list) {
            seedFile("container/" + dir + "/", v(r, "thumb"), images, pdf);
            seedFile("container/" + dir + "/pdf/", v(r, "pdf"), images, pdf);
        }
    }

    private void seedFile(String prefix, String name, List<Path> images, Path pdf) {
        if (name.isEmpty()) return;
        files.put(prefix + name, name.toLowerCase(Locale.ROOT).endsWith(".pdf") ? pdf
                : images.get(nextImage++ % images.size()));
    }

    /** The file served at a URL path, or null. */
    synchronized Path file(String urlPath) {
        Path p = files.get(urlPath);
        return p != null && Files.isRegularFile(p) ? p : null;
    }

    private void save(String urlPath, byte[] data) throws IOException {
        Path t = uploads.resolve(urlPath);
        Files.createDirectories(t.getParent());
        Path tmp = Files.createTempFile(t.getParent(), ".up", ".tmp");
        Files.write(tmp, data);
        Files.move(tmp, t, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
        files.put(urlPath, t);
    }

    // ---------------------------------------------------------------- helpers
    static String v(Map<String, String> m, String k) { String s = m.get(k); return s == null ? "" : s; }

    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) if (kv[i + 1] != null) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static Map<String, Object> pick(Map<String, String> src, String spec) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (String k : spec.split(" ")) {
            int e = k.indexOf('=');
            m.put(e < 0 ? k : k.substring(0, e), v(src, e < 0 ? k : k.substring(e + 1)));
        }
        return m;
    }

    static List<Object> pickAll(Collection<Map<String, String>> src, String spec) {
        return src.stream().map(r -> (Object) pick(r, spec)).collect(Collectors.toList());
    }

    static Reply ok(Object... kv) { return new Reply(200, obj(kv)); }
    static Reply err(String msg) { return new Reply(200, obj("error", true, "error_msg", msg)); }
    static Reply notFound(String msg) { return new Reply(404, obj("error", true, "error_msg", msg)); }

    static Double num(String s) {
        try { double d = Double.parseDouble(s.strip()); return Double.isFinite(d) ? d : null; }
        catch (RuntimeException e) { return null; }
    }

    static Integer integer(String s) {
        try { return Integer.valueOf(s.strip()); } catch (RuntimeException e) { return null; }
    }

    static String low(String s) { return s == null ? "" : s.strip().toLowerCase(Locale.ROOT); }

    /** Last 10 digits of a phone number. */
    static String phone(String s) {
        String d = s == null ? "" : s.replaceAll("\\D", "");
        return d.length() > 10 ? d.substring(d.length() - 10) : d;
    }

    /** A safe bare file name. */
    static String clean(String name, String fallback) {
        String n = name == null ? "" : name.substring(Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\')) + 1);
        n = n.replaceAll("[^A-Za-z0-9._-]", "_").replaceAll("^\\.+", "");
        if (n.length() > 80) n = n.substring(n.length() - 80);
        return n.isEmpty() ? fallback : n;
    }

    /** Every word of the query occurs in one of the fields (case-insensitive). */
    static boolean matches(String query, Map<String, String> r, String fields) {
        StringBuilder text = new StringBuilder();
        for (String f : fields.split(" ")) text.append(v(r, f)).append(' ');
        String t = low(text.toString());
        for (String w : low(query).split("\\s+")) if (!t.contains(w)) return false;
        return true;
    }

    static List<Map<String, String>> filter(List<Map<String, String>> src, String query, String fields) {
        return src.stream().filter(r -> matches(query, r, fields)).collect(Collectors.toList());
    }

    static List<Map<String, String>> page(List<Map<String, String>> src, Map<String, String> p) {
        Integer n = integer(v(p, "page"));
        long from = (long) (n == null || n < 1 ? 0 : n - 1) * PAGE_SIZE;
        if (from >= src.size()) return List.of();
        return src.subList((int) from, (int) Math.min(src.size(), from + PAGE_SIZE));
    }

    static double km(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 12742 * Math.asin(Math.sqrt(a));
    }

    private Group group(String id) { Integer i = integer(id == null ? "" : id); return i == null ? null : groups.get(i); }

    private Copy copy(Map<String, String> p) {
        Integer id = integer(v(p, "message_id"));
        String to = v(p, "receiver"), from = v(p, "sender");
        for (Copy c : copies)
            if (id != null && c.m.id == id && c.receiver.equals(to) && (from.isEmpty() || from.equals(c.m.sender))) return c;
        return null;
    }

    private static Map<String, Object> item(Copy c) {
        Msg m = c.m;
        return obj("id", m.id, "sender", m.sender, "receiver", c.receiver, "content", m.content, "type", m.type,
                "time", m.time, "delivery_status", c.status, "phone", m.phone, "category", m.category,
                "group_number", m.group);
    }

    private List<Object> items(Predicate<Copy> which) {
        return copies.stream().filter(which).sorted(Comparator.comparingInt(c -> c.m.id))
                .map(c -> (Object) item(c)).collect(Collectors.toList());
    }

    private List<Object> feed(Predicate<Map<String, String>> which) {
        return posts.stream().filter(which)
                .sorted(Comparator.comparing((Map<String, String> r) -> v(r, "time"))
                        .thenComparingInt(r -> Integer.parseInt(r.get("id"))).reversed())
                .map(r -> (Object) obj("id", Integer.parseInt(r.get("id")), "name", v(accounts.getOrDefault(v(r, "uid"), Map.of()), "name"),
                        "image", v(r, "image"), "status", v(r, "status"), "profilePic", v(r, "uid"),
                        "timeStamp", v(r, "time"), "url", v(r, "url").isEmpty() ? null : v(r, "url")))
                .collect(Collectors.toList());
    }

    // ---------------------------------------------------------------- endpoints
    synchronized Reply call(String name, Map<String, String> p, Map<String, Part> f) throws IOException {
        Part file = f.get("fileToUpload");
        if (file != null && file.data().length == 0) file = null;
        switch (name) {
            case "login": {
                String ph = phone(p.get("phone"));
                for (Map<String, String> a : accounts.values())
                    if (!ph.isEmpty() && ph.equals(a.get("phone")))
                        return ok("error", false, "user", pick(a, "name email phone category uid status created_at"));
                return err(ph.isEmpty() ? "Please enter your phone number" : "No account with this phone number");
            }
            case "register_firebase": {
                Map<String, String> a = accounts.get(v(p, "uuid"));
                if (a == null) return new Reply(200, "failure");
                a.put("firebase_id", v(p, "firebase_id"));
                return new Reply(200, "success");
            }
            case "get_profile_info": {
                Map<String, String> a = accounts.get(v(p, "CONTACT_uuid"));
                if (a == null) return err("Unknown user");
                String cat = v(a, "category");
                return ok("error", false, "data", cat.equals("Doctor") ? pick(a, DOC_INFO)
                        : cat.equals("Hospital") ? pick(a, HOSP) : obj());
            }
            case "setup_contact": {
                String ph = phone(p.get("CONTACT_phonenumber"));
                for (Map<String, String> a : accounts.values())
                    if (!ph.isEmpty() && ph.equals(a.get("phone")))
                        return ok("error", false, "member", true, "user", pick(a, "status name uid"));
                return ok("error", false, "member", false);
            }
            case "profile_photo_upload": {
                String uid = v(p, "user_id");
                if (!accounts.containsKey(uid)) return err("Unknown user");
                if (file == null) return err("No file uploaded");
                save("uploads/profile/" + uid + ".jpg", file.data());
                return ok("error", false);
            }
            case "profile_group_photo_upload": {
                Group g = group(p.get("group_id"));
                if (g == null) return err("Unknown group");
                if (!g.members.contains(v(p, "user_id"))) return err("Not a member of this group");
                if (file == null) return err("No file uploaded");
                save("uploads/profile/grp" + g.id + ".jpg", file.data());
                return ok("error", false);
            }
            case "profile_status_change": {
                Map<String, String> a = accounts.get(v(p, "user_id"));
                if (a == null) return notFound("Unknown user");
                a.put("status", v(p, "status"));
                return ok("error", false);
            }
            case "edit_doctor_prof_data": return edit(p, "doctor_id", "Doctor", DOC_EDIT);
            case "edit_hospital_prof_data": return edit(p, "hospital_id", "Hospital", HOSP);

            case "send_chat_text": return send(p, null, false);
            case "send_chat_item": return send(p, file, true);
            case "get_waiting_chat": {
                String me = v(p, "receiver");
                return ok("chatroom_items", items(c -> c.receiver.equals(me) && !c.acked));
            }
            case "get_chat": {
                String me = v(p, "receiver"), room = v(p, "sender");
                return ok("chatroom_items", items(c -> c.receiver.equals(me) && (c.m.category.equals("GROUP")
                        ? c.m.group.equals(room) : c.m.sender.equals(room))));
            }
            case "message_received": case "message_viewed": {
                Copy c = copy(p);
                if (c == null) return err("Unknown message");
                c.acked = true;
                if (name.equals("message_viewed")) { c.viewed = true; c.status = "MESSAGE_RECEIVER_VIEWED"; }
                else if (!c.viewed) c.status = v(p, "status").isEmpty() ? "MESSAGE_RECEIVER_ONHOLD" : v(p, "status");
                return ok("error", false);
            }
            case "delete_chat": {
                Integer id = integer(v(p, "message_id"));
                String uid = v(p, "uid");
                boolean gone = copies.removeIf(c -> id != null && c.m.id == id && c.receiver.equals(uid));
                return gone ? ok("error", false) : err("Unknown message");
            }

            case "get_waiting_group": {
                String me = v(p, "receiver");
                return ok("group_items", groups.values().stream().filter(g -> g.members.contains(me))
                        .map(g -> (Object) obj("id", g.id, "name", g.name, "creator_id", g.creator))
                        .collect(Collectors.toList()));
            }
            case "set_group": {
                String n = v(p, "name").strip(), creator = v(p, "creator_id");
                if (n.isEmpty()) return err("Group name is empty");
                if (!accounts.containsKey(creator)) return err("Unknown user");
                Group g = new Group(nextGroup++, n, creator);
                g.members.add(creator);
                groups.put(g.id, g);
                return ok("error", false, "group_id", g.id, "group_name", g.name);
            }
            case "set_group_member": {
                Group g = group(p.get("groupid"));
                if (g == null) return err("Unknown group");
                if (!g.creator.equals(v(p, "adminid"))) return err("Only the group admin can add members");
                if (!accounts.containsKey(v(p, "memberid"))) return err("Unknown member");
                g.members.add(v(p, "memberid"));
                return ok("error", false);
            }
            case "get_group_members": {
                Group g = group(p.get("group"));
                List<Object> list = new ArrayList<>();
                if (g != null) for (String m : g.members)
                    if (accounts.containsKey(m)) list.add(pick(accounts.get(m), "name unique_id=uid phone email status"));
                return ok("member_items", list);
            }
            case "exit_group_members": {
                Group g = group(p.get("group"));
                if (g == null || !g.members.remove(v(p, "receiver"))) return err("Not a member of this group");
                return ok("error", false);
            }

            case "search_near_doctor": return near(p, false);
            case "search_near_hospital": return near(p, true);

            case "journal": return ok("journals", pickAll(page(articles, p), ARTICLE));
            case "conference": return ok("conferences", pickAll(page(conferences, p), CONF));
            case "disease": return ok("diseases", pickAll(page(diseases, p), DISEASE));
            case "drugs": return ok("drugs", pickAll(page(drugs, p), DRUG));
            case "search_journal":
                return ok("journals", pickAll(filter(articles, v(p, "Search_Word"), "title authors category"), ARTICLE));
            case "search_conference":
                return ok("conferences", pickAll(filter(conferences, v(p, "Search_Word"), "title organizer venue"), CONF));
            case "search_disease":
                return ok("diseases", pickAll(filter(diseases, v(p, "Search_Word"), "title symptoms"), DISEASE));
            case "search_drug":
                return ok("drugs", pickAll(filter(drugs, v(p, "Search_Word"), "brand category ingredient company som"), DRUG));
            case "search_library": return ok("library", pickAll(filter(library, v(p, "Search_Word"), "name"), "id name cover pdf"));
            case "search_legal": return ok("legal", pickAll(filter(legal, v(p, "Search_Word"), "name"), "name pdf"));
            case "search_doctor_mtheo": {
                List<Map<String, String>> docs = accounts.values().stream()
                        .filter(a -> "Doctor".equals(a.get("category"))).collect(Collectors.toList());
                return ok("doctor", pickAll(filter(docs, v(p, "Search_Word"),
                        "name qualification role system_of_medicine address1 address2"), DOC_HIT));
            }

            case "feed": return ok("feed", feed(r -> true));
            case "my_feed": return ok("feed", feed(r -> v(r, "uid").equals(v(p, "userid"))));
            case "new_post": {
                if (v(p, "status").isBlank()) return err("Status is empty");
                String uid = v(p, "userid");
                if (!accounts.containsKey(uid)) return err("Unknown user");
                int id = nextPost++;
                Map<String, String> r = new LinkedHashMap<>();
                r.put("id", String.valueOf(id));
                r.put("uid", uid);
                r.put("status", v(p, "status").strip());
                r.put("time", TIME.format(Instant.now()));
                posts.add(r);
                return ok("error", false);
            }
            case "delete_post": {
                String uid = v(p, "userId"), id = v(p, "postId").strip();
                return posts.removeIf(r -> r.get("id").equals(id) && v(r, "uid").equals(uid))
                        ? ok("error", false) : notFound("Post not found");
            }
            default: return notFound("Unknown endpoint " + name + ".php");
        }
    }

    private Reply edit(Map<String, String> p, String idParam, String category, String spec) {
        Map<String, String> a = accounts.get(v(p, idParam));
        if (a == null) return err("Unknown user");
        if (!category.equals(a.get("category"))) return err("Not a " + category + " account");
        for (String k : spec.split(" ")) {
            int e = k.indexOf('=');
            String in = e < 0 ? k : k.substring(0, e), key = e < 0 ? k : k.substring(e + 1), val = p.get(in);
            if (val == null) continue;
            val = val.strip();
            if ((key.equals("latitude") || key.equals("longitude")) && num(val) == null) continue;
            a.put(key, val);
        }
        return ok("error", false, "data", pick(a, spec));
    }

    private Reply send(Map<String, String> p, Part file, boolean media) throws IOException {
        String sender = v(p, "sender"), chatId = v(p, "chatId").strip(), to = v(p, "receiver");
        boolean isGroup = v(p, "category").equalsIgnoreCase("GROUP");
        Map<String, String> s = accounts.get(sender);
        if (s == null) return err("Unknown sender");
        // A retry repeats every parameter; the same local chatId with other values is a new message.
        String key = chatId.isEmpty() ? null : String.join("\n", sender, chatId, to, v(p, "category"), v(p, "type"),
                v(p, "message"), file == null ? "" : file.filename() + "\n" + file.data().length);
        Msg old = key == null ? null : sentByChatId.get(key);
        if (old != null) return media ? ok("error", false, "message_id", old.id, "chat", obj("content", old.content))
                : ok("error", false, "message_id", old.id);
        List<String> targets = new ArrayList<>();
        if (isGroup) {
            Group g = group(to);
            if (g == null) return err("Unknown group");
            if (!g.members.contains(sender)) return err("Not a member of this group");
            for (String m : g.members) if (!m.equals(sender)) targets.add(m);
        } else {
            if (!accounts.containsKey(to)) return err("Unknown receiver");
            targets.add(to);
        }
        Msg m = new Msg();
        m.type = media ? v(p, "type").strip().toUpperCase(Locale.ROOT) : "TEXT";
        if (media && !m.type.equals("IMAGE") && !m.type.equals("VIDEO")) return err("Type must be IMAGE or VIDEO");
        if (media && file == null) return err("No file uploaded");
        if (!media && v(p, "message").isEmpty()) return err("Message is empty");
        m.id = nextMsg++;
        m.sender = sender;
        m.phone = v(s, "phone");
        m.category = isGroup ? "GROUP" : "PERSONAL";
        m.group = isGroup ? String.valueOf(group(to).id) : sender;
        m.time = TIME.format(Instant.now());
        if (media) {
            boolean image = m.type.equals("IMAGE");
            m.content = m.id + "_" + clean(file.filename(), image ? "image.jpg" : "video.mp4");
            save((image ? "uploads/chat/images/" : "uploads/chat/videos/") + m.content, file.data());
        } else {
            m.content = v(p, "message");
        }
        if (key != null) sentByChatId.put(key, m);
        for (String t : targets) copies.add(new Copy(m, t));
        return media ? ok("error", false, "message_id", m.id, "chat", obj("content", m.content))
                : ok("error", false, "message_id", m.id);
    }

    private Reply near(Map<String, String> p, boolean hospital) {
        String som = v(p, "som").strip(), query = v(p, "query");
        boolean pharma = !hospital && som.equalsIgnoreCase("Pharma");
        String category = hospital ? "Hospital" : pharma ? "Pharma" : "Doctor";
        String fields = hospital ? "name specialities services amenities address" : "name qualification role address1 address2";
        String address = hospital ? "address" : "address1 address2";
        List<Map<String, String>> hits = accounts.values().stream()
                .filter(a -> category.equals(a.get("category")))
                .filter(a -> hospital || pharma || som.isEmpty() || som.equalsIgnoreCase(v(a, "system_of_medicine")))
                .filter(a -> matches(query, a, fields)).collect(Collectors.toList());
        Double lat = num(v(p, "latitude")), lon = num(v(p, "longitude"));
        String place = low(v(p, "location"));
        if (lat != null && lon != null && (lat != 0 || lon != 0)) {
            hits.sort(Comparator.comparingDouble(a -> {
                Double aLat = num(v(a, "latitude")), aLon = num(v(a, "longitude"));
                return aLat == null || aLon == null ? Double.MAX_VALUE : km(lat, lon, aLat, aLon);
            }));
        } else if (!place.isEmpty()) {
            // Addresses containing more of the comma-separated parts of the place text come first.
            hits.sort(Comparator.comparingInt(a -> {
                String addr = low(pick(a, address).values().toString());
                int n = 0;
                for (String part : place.split(",")) if (!part.isBlank() && addr.contains(part.strip())) n++;
                return -n;
            }));
        }
        return ok(hospital ? "activity_search_result" : "search_result", pickAll(hits, hospital ? HOSP_HIT : DOC_HIT));
    }
}
