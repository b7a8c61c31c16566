package stubs;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lowagie.text.Document;
import com.lowagie.text.FontFactory;
import com.lowagie.text.PageSize;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.PdfWriter;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the Stitch utility backend that the stitch client library (CommonService) and the
 * app (SmecoStitchClient) call at http://localhost:8080/stitch: users and sign-in, energy accounts,
 * bills (a PDF made for each), outages and outage reports, and the Notifi side (contacts,
 * programs, enrollments, messages, device check-ins). It holds all of it in memory, seeded from
 * stubs/data/stitch.json, and every call reads or changes that state.
 * Transport as the client expects it: Basic credentials of the user "smeco-app" on every call,
 * the UserAuthToken header issued on sign-in only and required (raw, or as base64 of
 * "userId:token") on the signed-in calls, unknown tokens refused with 401, errors as
 * {"message", "title"}, empty 200 bodies where the client reads none.
 */
public final class StitchServer {
    static final String BASE = "/stitch";
    private static final String APP_USER = "smeco-app";
    private static final Gson GSON = new Gson();
    private static final DateTimeFormatter BILL_ID = DateTimeFormatter.ofPattern("MM/dd/yyyy");
    private static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
    private static final DateTimeFormatter ETR_TEXT = DateTimeFormatter.ofPattern("MMM d, h:mm a 'UTC'", Locale.US);

    private static Data data;
    /** Sign-in token to user id; web token to user id; payment token to what it pays for. */
    private static final Map<String, String> sessions = new HashMap<>();
    private static final Map<String, String> webTokens = new HashMap<>();
    private static final Map<String, List<String>> paymentTokens = new HashMap<>();
    private static int nextId;

    private StitchServer() {
    }

    /** The customer accounts a payment token (from sign-in or a guest look-up) pays for, or null. */
    public static synchronized List<String> paymentAccounts(String paymentToken) {
        return paymentTokens.get(paymentToken);
    }

    /** The device check-ins received: each device token with the previous tokens it named. */
    public static synchronized Map<String, List<String>> checkIns() {
        Map<String, List<String>> out = new LinkedHashMap<>();
        for (CheckIn checkIn : data.checkIns) {
            out.put(checkIn.deviceToken, checkIn.previousDeviceTokens);
        }
        return out;
    }

    /** Back to the seed data, with no session: each test starts from it. */
    public static synchronized void reset() throws IOException {
        sessions.clear();
        webTokens.clear();
        paymentTokens.clear();
        nextId = 0;
        try (Reader in = Files.newBufferedReader(Paths.get("stubs", "data", "stitch.json"))) {
            data = GSON.fromJson(in, Data.class);
        }
        for (Account account : data.accounts) {
            for (Contact contact : account.contacts) {
                nextId = Math.max(nextId, contact.id);
            }
            for (Enrollment enrollment : account.enrollments) {
                enrollment.refId = account.articleId;
                nextId = Math.max(nextId, enrollment.id);
            }
        }
        for (Outage outage : data.outages) {
            outage.reported = true;
            outage.startedAt = iso(now().minusMinutes(outage.startedMinutesAgo));
            outage.etr = iso(now().plusMinutes(outage.etrInMinutes));
            outage.startedMinutesAgo = null;
            outage.etrInMinutes = null;
        }
    }

    public static void register(HttpServer server) throws IOException {
        reset();
        server.createContext(BASE, StitchServer::handle);
    }

    private static synchronized void handle(HttpExchange exchange) throws IOException {
        try {
            checkClient(exchange);
            String path = exchange.getRequestURI().getPath().substring(BASE.length());
            JsonObject body = "POST".equals(exchange.getRequestMethod())
                    ? JsonParser.parseString(new String(exchange.getRequestBody().readAllBytes(),
                    StandardCharsets.UTF_8)).getAsJsonObject() : new JsonObject();
            switch (exchange.getRequestMethod() + " " + path) {
                case "POST /user/authenticateUser.json": authenticate(exchange, body); break;
                case "POST /user/registerAccount.json": registerUser(exchange, body); break;
                case "POST /user/recoverPassword.json": recoverPassword(exchange, body); break;
                case "POST /account/lookupAccount.json": lookup(exchange, body); break;
                case "POST /account/getUserAccountDetails.json": userDetails(exchange, body); break;
                case "POST /account/addEnergyAccount.json": addAccount(exchange, body); break;
                case "POST /account/removeEnergyAccount.json": removeAccount(exchange, body); break;
                case "POST /account/getBillHistory.json": billHistory(exchange, body); break;
                case "GET /account/getBill.pdf": bill(exchange); break;
                case "POST /outage/getOutageStatus.json": outageStatus(exchange, body); break;
                case "POST /outage/submitOutageReport.json": reportOutage(exchange, body); break;
                case "POST /notifications/getEnrollments.json": enrollments(exchange, body); break;
                case "POST /notifications/addEnrollments.json": addDeviceEnrollment(exchange, body); break;
                case "POST /notifications/addEnrollmentsWithNotifiId.json": addEnrollments(exchange, body); break;
                case "POST /notifications/updateEnrollment.json": updateEnrollment(exchange, body); break;
                case "POST /notifications/removeEnrollmentsWithNotifiId.json": removeEnrollments(exchange, body); break;
                case "POST /notifications/onLoad.json": onLoad(exchange, body); break;
                case "POST /notifications/addContact.json": addContact(exchange, body, false); break;
                case "POST /notifications/addContactWithoutLookup.json": addContact(exchange, body, true); break;
                case "POST /notifications/updateContact.json": updateContact(exchange, body); break;
                case "POST /notifications/removeContact.json": removeContact(exchange, body); break;
                case "POST /notifications/getMessages.json": messages(exchange, body); break;
                case "DELETE /notifications/archiveMessage.json": archiveMessage(exchange); break;
                case "POST /notifications/checkIn.json": checkIn(exchange, body); break;
                default: throw new Failure(404, "Unknown service " + path, "Not found");
            }
        } catch (Failure failure) {
            send(exchange, failure.code, error(failure.getMessage(), failure.title));
        } catch (RuntimeException e) {
            send(exchange, 400, error("The request could not be read: " + e, "Bad request"));
        }
    }

    // ---- users

    private static void authenticate(HttpExchange exchange, JsonObject body) throws IOException {
        User user = findUser(text(body, "userId"));
        if (user == null || !user.password.equals(text(body, "password"))) {
            throw new Failure(401, "The user name or password is incorrect.", "Sign in failed");
        }
        String token = UUID.randomUUID().toString();
        String webToken = UUID.randomUUID().toString();
        String paymentToken = UUID.randomUUID().toString();
        sessions.put(token, user.userId);
        webTokens.put(webToken, user.userId);
        paymentTokens.put(paymentToken, new ArrayList<>(user.accounts));
        JsonObject out = userResponse(user);
        out.addProperty("token", webToken);
        out.addProperty("paymentToken", paymentToken);
        putExactHeader(exchange, "UserAuthToken", token);
        send(exchange, 200, out);
    }

    private static void registerUser(HttpExchange exchange, JsonObject body) throws IOException {
        User user = GSON.fromJson(body, User.class);
        if (blank(user.userId) || blank(user.password) || blank(user.email)) {
            throw new Failure(400, "User name, e-mail and password are required.", "Registration failed");
        }
        if (findUser(user.userId) != null) {
            throw new Failure(409, "The user name " + user.userId + " is already taken.", "Registration failed");
        }
        user.accounts = new ArrayList<>();
        data.users.add(user);
        send(exchange, 200, null);
    }

    private static void recoverPassword(HttpExchange exchange, JsonObject body) throws IOException {
        String name = text(body.getAsJsonObject("credentials"), "userId");
        User user = findUser(name);
        for (User each : data.users) {
            if (user == null && each.email.equalsIgnoreCase(String.valueOf(name))) {
                user = each;
            }
        }
        if (user == null) {
            throw new Failure(404, "No user was found with that user name or e-mail.", "Reset failed");
        }
        user.passwordResets++;
        send(exchange, 200, null);
    }

    // ---- accounts

    private static void lookup(HttpExchange exchange, JsonObject body) throws IOException {
        JsonArray found = new JsonArray();
        List<String> ids = new ArrayList<>();
        for (Account account : matchingAccounts(body)) {
            found.add(energyAccount(account));
            ids.add(account.customerAccount);
        }
        if (!ids.isEmpty()) {
            String paymentToken = UUID.randomUUID().toString();
            paymentTokens.put(paymentToken, ids);
            putExactHeader(exchange, "PaymentToken", paymentToken);
        }
        send(exchange, 200, found);
    }

    private static void userDetails(HttpExchange exchange, JsonObject body) throws IOException {
        User user = signedInWithWebToken(exchange, body);
        send(exchange, 200, userResponse(user));
    }

    private static void addAccount(HttpExchange exchange, JsonObject body) throws IOException {
        User user = signedInWithWebToken(exchange, body);
        List<Account> found = matchingAccounts(body);
        if (found.isEmpty()) {
            throw new Failure(404, "No account matches that number and ZIP code.", "Account not found");
        }
        int added = 0;
        for (Account account : found) {
            if (!user.accounts.contains(account.customerAccount)) {
                user.accounts.add(account.customerAccount);
                added++;
            }
        }
        if (added == 0) {
            throw new Failure(409, "That account is already on your profile.", "Account not added");
        }
        send(exchange, 200, null);
    }

    private static void removeAccount(HttpExchange exchange, JsonObject body) throws IOException {
        User user = signedInWithWebToken(exchange, body);
        if (!user.accounts.remove(text(body, "accountId"))) {
            throw new Failure(404, "That account is not on your profile.", "Account not removed");
        }
        send(exchange, 200, null);
    }

    private static void billHistory(HttpExchange exchange, JsonObject body) throws IOException {
        send(exchange, 200, billHistory(ownAccount(signedIn(exchange), text(body, "accountId"))));
    }

    private static void bill(HttpExchange exchange) throws IOException {
        Map<String, String> query = query(exchange);
        Account account = ownAccount(signedIn(exchange), query.get("accountId"));
        for (Bill bill : account.bills) {
            if (LocalDate.parse(bill.date).format(BILL_ID).equals(query.get("uniqueId"))) {
                exchange.getResponseHeaders().set("Content-Type", "application/pdf");
                send(exchange, 200, billPdf(account, bill));
                return;
            }
        }
        throw new Failure(404, "There is no bill of " + query.get("uniqueId") + " for this account.", "Bill not found");
    }

    // ---- outages

    private static void outageStatus(HttpExchange exchange, JsonObject body) throws IOException {
        String servicePointId = text(body, "id");
        servicePointAccount(text(body.getAsJsonObject("credentials"), "accountId"), servicePointId);
        Outage outage = outage(servicePointId);
        if (outage == null) {
            outage = new Outage();
            outage.servicePointId = servicePointId;
            outage.reported = false;
        }
        JsonObject out = new JsonObject();
        JsonArray outages = new JsonArray();
        outages.add(GSON.toJsonTree(outage));
        out.add("outages", outages);
        send(exchange, 200, out);
    }

    /** State "0" means the lights are out. A report opens an outage or adds to the one known. */
    private static void reportOutage(HttpExchange exchange, JsonObject body) throws IOException {
        String servicePointId = text(body, "servicePointId");
        Account account = servicePointAccount(text(body.getAsJsonObject("credentials"), "accountId"), servicePointId);
        Outage outage = outage(servicePointId);
        if (outage == null) {
            outage = new Outage();
            outage.servicePointId = servicePointId;
            outage.reported = true;
            outage.startedAt = iso(now());
            outage.etr = iso(now().plusHours(2));
            outage.cause = "Under investigation";
            outage.crewStatus = "Dispatching";
            outage.confidence = "LIKELY";
            outage.customersAffected = 0;
            data.outages.add(outage);
        }
        outage.customersAffected++;
        outage.comments = "0".equals(text(body, "state")) ? "Customer reports no power." : "Customer reports partial power.";
        outage.callbackNumbers.add(text(body, "callbackNumber"));
        for (Contact contact : account.contacts) {
            if ("GCM".equals(contact.channelType) && enrollment(account, contact.id, "OUTAGE") != null) {
                addMessage(contact.contact, "Outage reported at " + servicePoint(account, servicePointId).address.address1
                        + ". Estimated restoration " + OffsetDateTime.parse(outage.etr).format(ETR_TEXT) + ".");
            }
        }
        send(exchange, 200, null);
    }

    // ---- notifications

    private static void enrollments(HttpExchange exchange, JsonObject body) throws IOException {
        User user = signedIn(exchange);
        Map<String, List<Enrollment>> byAccount = new LinkedHashMap<>();
        for (JsonElement id : body.getAsJsonArray("accountIds")) {
            Account account = ownAccount(user, id.getAsString());
            List<Enrollment> list = new ArrayList<>();
            Contact contact = contact(account, text(body, "channelType"), text(body, "contact"));
            for (Enrollment enrollment : account.enrollments) {
                if (contact != null && enrollment.contactId == contact.id) {
                    list.add(enrollment);
                }
            }
            byAccount.put(account.customerAccount, list);
        }
        JsonObject out = new JsonObject();
        out.add("enrollments", GSON.toJsonTree(byAccount));
        send(exchange, 200, out);
    }

    /** The app's form: this device's contact (channel and token) joins a program of an account. */
    private static void addDeviceEnrollment(HttpExchange exchange, JsonObject body) throws IOException {
        Account account = ownAccount(signedIn(exchange), text(body, "accountId"));
        Contact contact = contact(account, text(body, "channelType"), text(body, "contact"));
        if (contact == null) {
            throw new Failure(404, "This device is not registered for notifications on this account.",
                    "Device not registered");
        }
        send(exchange, 200, List.of(enroll(account, contact.id, text(body, "programCode"), new HashMap<>())));
    }

    private static void addEnrollments(HttpExchange exchange, JsonObject body) throws IOException {
        Account account = article(signedIn(exchange), text(body, "articleId"));
        int contactId = body.get("contactId").getAsInt();
        contact(account, contactId);
        List<Enrollment> added = new ArrayList<>();
        for (JsonElement element : body.getAsJsonArray("enrollments")) {
            Enrollment asked = GSON.fromJson(element, Enrollment.class);
            added.add(enroll(account, contactId, asked.programCode, asked.variables));
        }
        send(exchange, 200, added);
    }

    private static void updateEnrollment(HttpExchange exchange, JsonObject body) throws IOException {
        Account account = article(signedIn(exchange), text(body, "refId"));
        Enrollment enrollment = enrollment(account, text(body, "id"));
        Enrollment asked = GSON.fromJson(body, Enrollment.class);
        enrollment.variables = asked.variables != null ? asked.variables : new HashMap<>();
        send(exchange, 200, List.of(enrollment));
    }

    private static void removeEnrollments(HttpExchange exchange, JsonObject body) throws IOException {
        Account account = article(signedIn(exchange), text(body, "articleId"));
        for (JsonElement id : body.getAsJsonArray("enrollmentIds")) {
            account.enrollments.remove(enrollment(account, id.getAsString()));
        }
        send(exchange, 200, null);
    }

    private static void onLoad(HttpExchange exchange, JsonObject body) throws IOException {
        Account account = ownAccount(signedIn(exchange), text(body, "accountId"));
        List<Enrollment> eligible = new ArrayList<>();
        for (Program program : data.programs) {
            Enrollment enrollment = new Enrollment();
            enrollment.refId = account.articleId;
            enrollment.programCode = program.code;
            enrollment.active = false;
            for (ProgramVariable variable : program.variables) {
                enrollment.variables.put(variable.key, variable.defaultValue);
            }
            eligible.add(enrollment);
        }
        JsonObject out = new JsonObject();
        out.addProperty("notifiAccountArticleId", account.articleId);
        out.addProperty("accountRef", account.customerAccount);
        out.add("contacts", GSON.toJsonTree(account.contacts));
        out.add("programs", GSON.toJsonTree(data.programs));
        out.add("enrollments", GSON.toJsonTree(account.enrollments));
        out.add("eligibleEnrollments", GSON.toJsonTree(eligible));
        out.add("channels", GSON.toJsonTree(data.channels));
        send(exchange, 200, out);
    }

    /** Registers a device (by account) or adds a contact to an article. */
    private static void addContact(HttpExchange exchange, JsonObject body, boolean byArticle) throws IOException {
        User user = signedIn(exchange);
        Account account = byArticle ? article(user, text(body, "articleId")) : ownAccount(user, text(body, "accountId"));
        Contact contact = GSON.fromJson(body, Contact.class);
        contact.preferences = GSON.fromJson(body, Preferences.class);
        contact.preferences.locale = "en_US";
        if (blank(contact.contact) || blank(contact.channelType)) {
            throw new Failure(400, "A channel and an address or number are required.", "Contact not added");
        }
        if ("E_MAIL".equals(contact.channelType) && !String.valueOf(contact.contact).matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            throw new Failure(400, "Please enter a valid e-mail address.", "Contact not added");
        }
        if (("SMS".equals(contact.channelType) || "IVR".equals(contact.channelType))
                && !String.valueOf(contact.contact).replaceAll("\\D", "").matches("1?\\d{10}")) {
            throw new Failure(400, "Please enter a valid 10-digit phone number.", "Contact not added");
        }
        if (contact(account, contact.channelType, contact.contact) != null) {
            throw new Failure(409, "That contact is already registered for this account.", "Contact not added");
        }
        contact.id = ++nextId;
        // A device registers itself, so it is verified at once; an address or number is enabled
        // when its owner confirms it.
        contact.enabled = "GCM".equals(contact.channelType) || "APN".equals(contact.channelType);
        account.contacts.add(contact);
        send(exchange, 200, contact);
    }

    private static void updateContact(HttpExchange exchange, JsonObject body) throws IOException {
        Account account = article(signedIn(exchange), text(body, "articleId"));
        Contact contact = contact(account, Integer.parseInt(text(body, "contactId")));
        Preferences asked = GSON.fromJson(body, Preferences.class);
        contact.preferences.nickname = asked.nickname;
        contact.preferences.ignoreDndForOutSubscriptions = asked.ignoreDndForOutSubscriptions;
        contact.preferences.dndStart = asked.dndStart;
        contact.preferences.dndEnd = asked.dndEnd;
        send(exchange, 200, contact);
    }

    private static void removeContact(HttpExchange exchange, JsonObject body) throws IOException {
        Account account = article(signedIn(exchange), text(body, "articleId"));
        Contact contact = contact(account, body.get("contactId").getAsInt());
        account.contacts.remove(contact);
        account.enrollments.removeIf(enrollment -> enrollment.contactId == contact.id);
        send(exchange, 200, null);
    }

    private static void messages(HttpExchange exchange, JsonObject body) throws IOException {
        signedIn(exchange);
        List<Message> messages = data.devices.get(text(body, "deviceToken"));
        if (messages == null) {
            throw new Failure(404, "There are no messages for this device.", "No messages");
        }
        List<Message> newestFirst = new ArrayList<>(messages);
        newestFirst.sort(Comparator.comparing((Message message) -> OffsetDateTime.parse(message.createdAt)).reversed());
        send(exchange, 200, newestFirst);
    }

    private static void archiveMessage(HttpExchange exchange) throws IOException {
        signedIn(exchange);
        String id = query(exchange).get("id");
        for (List<Message> messages : data.devices.values()) {
            if (messages.removeIf(message -> message.id.equals(id))) {
                send(exchange, 200, null);
                return;
            }
        }
        throw new Failure(404, "There is no message " + id + ".", "Message not found");
    }

    /** A device's new token takes over the messages and contacts of the tokens it had before. */
    private static void checkIn(HttpExchange exchange, JsonObject body) throws IOException {
        CheckIn checkIn = GSON.fromJson(body, CheckIn.class);
        if (blank(checkIn.deviceToken)) {
            throw new Failure(400, "A device token is required.", "Check-in failed");
        }
        checkIn.at = iso(now());
        data.checkIns.add(checkIn);
        List<Message> messages = data.devices.computeIfAbsent(checkIn.deviceToken, token -> new ArrayList<>());
        for (String previous : checkIn.previousDeviceTokens) {
            List<Message> old = data.devices.remove(previous);
            if (old != null && !previous.equals(checkIn.deviceToken)) {
                messages.addAll(old);
            }
            for (Account account : data.accounts) {
                for (Contact contact : account.contacts) {
                    if (previous.equals(contact.contact) && checkIn.channelType.equals(contact.channelType)) {
                        contact.contact = checkIn.deviceToken;
                    }
                }
            }
        }
        send(exchange, 200, null);
    }

    // ---- rules shared by the calls

    /** Every call carries Basic credentials of the app user; the key half is only checked present. */
    private static void checkClient(HttpExchange exchange) {
        String authorization = String.valueOf(exchange.getRequestHeaders().getFirst("Authorization"));
        String credentials = authorization.startsWith("Basic ")
                ? new String(Base64.getDecoder().decode(authorization.substring(6)), StandardCharsets.UTF_8) : "";
        if (!credentials.startsWith(APP_USER + ":") || credentials.length() == APP_USER.length() + 1) {
            throw new Failure(401, "This client is not allowed to use the service.", "Not authorized");
        }
    }

    /** The session's user, from the sign-in token as issued or as base64 of "userId:token". */
    private static User signedIn(HttpExchange exchange) {
        String header = exchange.getRequestHeaders().getFirst("UserAuthToken");
        String userId = header == null ? null : sessions.get(header);
        if (header != null && userId == null) {
            try {
                String[] pair = new String(Base64.getDecoder().decode(header), StandardCharsets.UTF_8).split(":", 2);
                String owner = pair.length == 2 ? sessions.get(pair[1]) : null;
                userId = owner != null && owner.equalsIgnoreCase(pair[0]) ? owner : null;
            } catch (IllegalArgumentException notBase64) {
                userId = null;
            }
        }
        if (userId == null) {
            throw new Failure(401, "Your session has ended. Please sign in again.", "Signed out");
        }
        return findUser(userId);
    }

    /** Account calls also need the web token of the same user and name that user in the body. */
    private static User signedInWithWebToken(HttpExchange exchange, JsonObject body) {
        User user = signedIn(exchange);
        if (!user.userId.equals(webTokens.get(exchange.getRequestHeaders().getFirst("webToken")))) {
            throw new Failure(401, "Your session has ended. Please sign in again.", "Signed out");
        }
        if (!user.userId.equalsIgnoreCase(text(body, "userId"))) {
            throw new Failure(403, "You can only change your own profile.", "Not allowed");
        }
        return user;
    }

    private static User findUser(String userId) {
        for (User user : data.users) {
            if (user.userId.equalsIgnoreCase(String.valueOf(userId))) {
                return user;
            }
        }
        return null;
    }

    private static Account account(String customerAccount) {
        for (Account account : data.accounts) {
            if (account.customerAccount.equals(customerAccount)) {
                return account;
            }
        }
        return null;
    }

    private static Account ownAccount(User user, String customerAccount) {
        if (!user.accounts.contains(customerAccount)) {
            throw new Failure(404, "Account " + customerAccount + " is not on your profile.", "Account not found");
        }
        return account(customerAccount);
    }

    /** The account of a Notifi article id. */
    private static Account article(User user, String articleId) {
        for (Account account : data.accounts) {
            if (String.valueOf(account.articleId).equals(articleId)) {
                return ownAccount(user, account.customerAccount);
            }
        }
        throw new Failure(404, "There is no article " + articleId + ".", "Article not found");
    }

    /** Accounts with the account id, or else the phone number, whose ZIP code is the token. */
    private static List<Account> matchingAccounts(JsonObject body) {
        String accountId = text(body, "accountId");
        String phone = String.valueOf(text(body, "phone")).replaceAll("\\D", "");
        List<Account> found = new ArrayList<>();
        for (Account account : data.accounts) {
            boolean named = accountId != null ? account.customerAccount.equals(accountId) : account.phone.equals(phone);
            if (named && account.zip.equals(text(body, "token"))) {
                found.add(account);
            }
        }
        return found;
    }

    private static Account servicePointAccount(String customerAccount, String servicePointId) {
        Account account = account(customerAccount);
        if (account == null || servicePoint(account, servicePointId) == null) {
            throw new Failure(404, "Service point " + servicePointId + " is not on account " + customerAccount + ".",
                    "Service point not found");
        }
        return account;
    }

    private static ServicePoint servicePoint(Account account, String id) {
        for (ServicePoint servicePoint : account.servicePoints) {
            if (servicePoint.id.equals(id)) {
                return servicePoint;
            }
        }
        return null;
    }

    private static Outage outage(String servicePointId) {
        for (Outage outage : data.outages) {
            if (outage.servicePointId.equals(servicePointId)) {
                return outage;
            }
        }
        return null;
    }

    private static Contact contact(Account account, String channelType, String address) {
        for (Contact contact : account.contacts) {
            if (contact.channelType.equals(channelType) && contact.contact.equals(address)) {
                return contact;
            }
        }
        return null;
    }

    private static Contact contact(Account account, int id) {
        for (Contact contact : account.contacts) {
            if (contact.id == id) {
                return contact;
            }
        }
        throw new Failure(404, "There is no contact " + id + " on this account.", "Contact not found");
    }

    private static Enrollment enrollment(Account account, int contactId, String programCode) {
        for (Enrollment enrollment : account.enrollments) {
            if (enrollment.contactId == contactId && enrollment.programCode.equalsIgnoreCase(programCode)) {
                return enrollment;
            }
        }
        return null;
    }

    private static Enrollment enrollment(Account account, String id) {
        for (Enrollment enrollment : account.enrollments) {
            if (String.valueOf(enrollment.id).equals(id)) {
                return enrollment;
            }
        }
        throw new Failure(404, "There is no enrollment " + id + " on this account.", "Enrollment not found");
    }

    /** Enrolls a contact in a program, or updates the variables of the enrollment it has. */
    private static Enrollment enroll(Account account, int contactId, String programCode, Map<String, String> variables) {
        boolean known = false;
        for (Program program : data.programs) {
            known |= program.code.equals(programCode);
        }
        if (!known) {
            throw new Failure(404, "There is no program " + programCode + ".", "Program not found");
        }
        Enrollment enrollment = enrollment(account, contactId, programCode);
        if (enrollment == null) {
            enrollment = new Enrollment();
            enrollment.id = ++nextId;
            enrollment.refId = account.articleId;
            enrollment.contactId = contactId;
            enrollment.programCode = programCode;
            account.enrollments.add(enrollment);
        }
        enrollment.variables = variables != null ? variables : new HashMap<>();
        return enrollment;
    }

    private static void addMessage(String deviceToken, String text) {
        Message message = new Message();
        message.id = "m-" + (++nextId);
        message.message = text;
        message.createdAt = iso(now());
        data.devices.computeIfAbsent(deviceToken, token -> new ArrayList<>()).add(message);
    }

    private static JsonObject userResponse(User user) {
        JsonArray accounts = new JsonArray();
        for (String id : user.accounts) {
            accounts.add(energyAccount(account(id)));
        }
        JsonObject out = new JsonObject();
        out.add("energyAccounts", accounts);
        return out;
    }

    /** An account in the client's EnergyAccount shape. */
    private static JsonObject energyAccount(Account account) {
        JsonObject summary = new JsonObject();
        summary.addProperty("customerAccount", account.customerAccount);
        summary.addProperty("nickname", account.nickname);
        summary.addProperty("status", account.status);
        summary.addProperty("type", account.type);
        boolean paperless = false;
        for (Enrollment enrollment : account.enrollments) {
            paperless |= "PAPERLESS".equals(enrollment.programCode);
        }
        JsonObject out = new JsonObject();
        out.add("accountSummary", summary);
        out.add("servicePoints", GSON.toJsonTree(account.servicePoints));
        out.add("billHistory", billHistory(account));
        out.addProperty("phoneNumber", account.phone);
        out.addProperty("email", account.email);
        out.addProperty("paperlessBilling", paperless);
        out.addProperty("amountDue", account.amountDue);
        out.addProperty("totalAmountDue", account.amountDue);
        out.addProperty("amountDueDate", account.amountDueDate);
        out.addProperty("lastPaymentAmount", account.lastPaymentAmount);
        out.addProperty("lastPaymentDate", account.lastPaymentDate);
        out.addProperty("lastBillDate", account.bills.isEmpty() ? null : account.bills.get(account.bills.size() - 1).date);
        return out;
    }

    /** The account's statements, each by its date (noon UTC of the statement day). */
    private static JsonArray billHistory(Account account) {
        JsonArray bills = new JsonArray();
        for (Bill bill : account.bills) {
            JsonObject entry = new JsonObject();
            entry.addProperty("date", iso(LocalDate.parse(bill.date).atTime(12, 0).atOffset(ZoneOffset.UTC)));
            bills.add(entry);
        }
        return bills;
    }

    private static byte[] billPdf(Account account, Bill bill) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Document document = new Document(PageSize.LETTER);
        PdfWriter.getInstance(document, out);
        document.open();
        document.add(new Paragraph("Energy statement", FontFactory.getFont(FontFactory.HELVETICA_BOLD, 20)));
        document.add(new Paragraph("Account " + account.customerAccount + " (" + account.nickname + ")"));
        for (ServicePoint servicePoint : account.servicePoints) {
            Address address = servicePoint.address;
            document.add(new Paragraph("Service address: " + address.address1 + ", " + address.city + ", "
                    + address.state + " " + address.postalCode));
        }
        document.add(new Paragraph("Statement date: " + LocalDate.parse(bill.date).format(BILL_ID)));
        document.add(new Paragraph("Energy used: " + bill.kwh + " kWh"));
        document.add(new Paragraph("Amount of this bill: $" + bill.amount));
        document.newPage();
        document.add(new Paragraph("Usage history", FontFactory.getFont(FontFactory.HELVETICA_BOLD, 16)));
        for (Bill each : account.bills) {
            if (!LocalDate.parse(each.date).isAfter(LocalDate.parse(bill.date))) {
                document.add(new Paragraph(LocalDate.parse(each.date).format(BILL_ID) + ": " + each.kwh + " kWh"));
            }
        }
        document.close();
        return out.toByteArray();
    }

    // ---- HTTP plumbing

    private static void send(HttpExchange exchange, int code, Object body) throws IOException {
        byte[] bytes = body == null ? new byte[0] : body instanceof byte[] ? (byte[]) body
                : GSON.toJson(body).getBytes(StandardCharsets.UTF_8);
        if (!(body instanceof byte[])) {
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        }
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /**
     * The JDK server rewrites header names as "Userauthtoken", while the client matches
     * "UserAuthToken" and "PaymentToken" by exact case; so the header goes straight into the
     * response header map, whose keys it writes as they are.
     */
    @SuppressWarnings("unchecked")
    private static void putExactHeader(HttpExchange exchange, String name, String value) {
        try {
            Field unsafeField = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
            unsafeField.setAccessible(true);
            sun.misc.Unsafe unsafe = (sun.misc.Unsafe) unsafeField.get(null);
            Field map = Headers.class.getDeclaredField("map");
            ((Map<String, List<String>>) unsafe.getObject(exchange.getResponseHeaders(), unsafe.objectFieldOffset(map)))
                    .put(name, new ArrayList<>(List.of(value)));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> out = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] parts = pair.split("=", 2);
            out.put(URLDecoder.decode(parts[0], StandardCharsets.UTF_8),
                    parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "");
        }
        return out;
    }

    private static String text(JsonObject object, String name) {
        JsonElement element = object == null ? null : object.get(name);
        return element == null || element.isJsonNull() ? null : element.getAsString();
    }

    private static boolean blank(String value) {
        return value == null || value.trim().isEmpty();
    }

    private static JsonObject error(String message, String title) {
        JsonObject error = new JsonObject();
        error.addProperty("message", message);
        error.addProperty("title", title);
        return error;
    }

    private static OffsetDateTime now() {
        return OffsetDateTime.now(ZoneOffset.UTC).truncatedTo(ChronoUnit.SECONDS);
    }

    /** Date-times go out as ISO text with milliseconds and offset, e.g. 2025-06-02T06:40:00.000Z. */
    private static String iso(OffsetDateTime time) {
        return time.format(ISO);
    }

    /** An answer other than 200, sent as {"message", "title"}. */
    private static final class Failure extends RuntimeException {
        final int code;
        final String title;

        Failure(int code, String message, String title) {
            super(message);
            this.code = code;
            this.title = title;
        }
    }

    // ---- the data, as stubs/data/stitch.json holds it

    private static final class Data {
        List<User> users = new ArrayList<>();
        List<Account> accounts = new ArrayList<>();
        List<Outage> outages = new ArrayList<>();
        List<Program> programs = new ArrayList<>();
        List<String> channels = new ArrayList<>();
        Map<String, List<Message>> devices = new HashMap<>();
        List<CheckIn> checkIns = new ArrayList<>();
    }

    private static final class User {
        String userId;
        String password;
        String firstName;
        String lastName;
        String email;
        List<String> accounts = new ArrayList<>();
        int passwordResets;
    }

    private static final class Account {
        String customerAccount;
        String nickname;
        String status;
        String type;
        String phone;
        String zip;
        String email;
        BigDecimal amountDue;
        String amountDueDate;
        BigDecimal lastPaymentAmount;
        String lastPaymentDate;
        List<ServicePoint> servicePoints = new ArrayList<>();
        List<Bill> bills = new ArrayList<>();
        int articleId;
        List<Contact> contacts = new ArrayList<>();
        List<Enrollment> enrollments = new ArrayList<>();
    }

    private static final class ServicePoint {
        String id;
        String status;
        Address address;
        Boolean hasElectricService;
        Boolean hasGasService;
        Boolean outageReportingEligible;
    }

    private static final class Address {
        String address1;
        String city;
        String state;
        String postalCode;
    }

    private static final class Bill {
        String date;
        BigDecimal amount;
        int kwh;
    }

    private static final class Outage {
        String servicePointId;
        Boolean reported;
        String etr;
        String startedAt;
        String cause;
        String comments;
        String crewStatus;
        String etrComments;
        Integer customersAffected;
        String confidence;
        Integer startedMinutesAgo;
        Integer etrInMinutes;
        transient List<String> callbackNumbers = new ArrayList<>();
    }

    private static final class Program {
        String code;
        String name;
        String description;
        int sortOrder;
        List<ProgramVariable> variables = new ArrayList<>();
    }

    private static final class ProgramVariable {
        String key;
        String label;
        String units;
        String dataType;
        String displayType;
        String minValue;
        String maxValue;
        String defaultValue;
    }

    private static final class Contact {
        int id;
        String contact;
        String channelType;
        Boolean enabled;
        Preferences preferences;
    }

    private static final class Preferences {
        String nickname;
        boolean ignoreDndForOutSubscriptions;
        String locale;
        String dndStart;
        String dndEnd;
    }

    private static final class Enrollment {
        Integer id;
        Integer refId;
        Integer contactId;
        String programCode;
        boolean active = true;
        Map<String, String> variables = new HashMap<>();
    }

    private static final class Message {
        String id;
        String message;
        String createdAt;
    }

    private static final class CheckIn {
        String channelType;
        String deviceToken;
        List<String> previousDeviceTokens = new ArrayList<>();
        String at;
    }
}
