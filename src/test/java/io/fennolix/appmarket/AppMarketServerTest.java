/*
 * Drives the server end to end over real HTTP with java.net.http. Each test gets a server on a
 * free port built by AppMarketServer.config: lazily inside call with the shipped data file, or
 * through start with edited data, which must then come before the first call. The task service is
 * tasks::add, so every task the server submits lands in the tasks list for assertions. get and
 * post assert success and parse the body, while call returns the raw response for status checks.
 * JUnit makes a new instance per test, so each test starts with fresh backends and an empty tasks
 * list.
 */
package io.fennolix.appmarket;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpServer;

import io.atwork.serveplatform.schdcenter.SubscribedTask;

import java.io.File;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.glassfish.jersey.jdkhttp.JdkHttpServerFactory;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * Each job over HTTP, on a server wired as AppMarketServer does, with the shipped data file.
 */
class AppMarketServerTest {

    static final ObjectMapper MAPPER = new ObjectMapper();
    /**
     * Header arrays are built once at class load and reused; the app signs in with client
     * credentials and APP scope, the users with a password grant and USER scope.
     */
    static final String[] APP = signIn("notice", "notice-secret", "client_credentials", "APP");
    static final String[] BOB = signIn("bob", "bob-pw", "password", "USER");
    static final String[] ALICE = signIn("alice", "alice-pw", "password", "USER");

    /**
     * Records each task the server submits, in submission order.
     */
    final List<Object> tasks = new ArrayList<>();
    /**
     * Null until the first start; call uses that null to decide whether to start with the shipped
     * data.
     */
    HttpServer server;

    /**
     * Returns alternating header names and values, the form HttpRequest.Builder.headers(String...)
     * takes; signIn("bob", "bob-pw", ...) sends Basic with the Base64 of "bob:bob-pw".
     */
    static String[] signIn(String id, String secret, String grantType, String scope) {
        String basic = Base64.getEncoder().encodeToString((id + ":" + secret).getBytes());
        return new String[] {"Authorization", "Basic " + basic, "X-Grant-Type", grantType, "X-Scope", scope};
    }

    void start(JsonNode data) {
        // Port 0 lets the system pick a free port, which call reads back from server.getAddress().
        server = JdkHttpServerFactory.createHttpServer(URI.create("http://localhost:0/"),
                AppMarketServer.config(data, tasks::add));
    }

    JsonNode data() throws Exception {
        return MAPPER.readTree(new File("stubs/data.json"));
    }

    @AfterEach
    void stop() {
        // A delay of 0 stops at once without waiting for open exchanges.
        server.stop(0);
    }

    HttpResponse<String> call(String method, String path, String[] signIn, String body) throws Exception {
        if (server == null) {
            start(data());
        }
        // Every request carries a JSON content type, GETs included; a null body sends no body at
        // all.
        HttpRequest.Builder request = HttpRequest.newBuilder(
                URI.create("http://localhost:" + server.getAddress().getPort() + path))
                .header("Content-Type", "application/json")
                .method(method, body == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(body));
        // An empty array sends no credentials, which the 401 checks rely on.
        if (signIn.length > 0) {
            request.headers(signIn);
        }
        return HttpClient.newHttpClient().send(request.build(), HttpResponse.BodyHandlers.ofString());
    }

    JsonNode get(String path, String[] signIn) throws Exception {
        HttpResponse<String> response = call("GET", path, signIn, null);
        // The body is the failure message, so a failed assertion shows the server's error text.
        assertEquals(200, response.statusCode(), response.body());
        return MAPPER.readTree(response.body());
    }

    JsonNode post(String path, String[] signIn, String body) throws Exception {
        HttpResponse<String> response = call("POST", path, signIn, body);
        // Any 2xx status passes; an empty body, as with a 204, makes post return null.
        assertTrue(response.statusCode() / 100 == 2, response.statusCode() + " " + response.body());
        return response.body().isEmpty() ? null : MAPPER.readTree(response.body());
    }

    void subscribe(String[] user, String ops, String appIds) throws Exception {
        // appIds is an already quoted list, so "\"notice\",\"expense\"" yields
        // {"ops":"SUBSCRIBE","app_ids":["notice","expense"]}; the path holds a fixed u, and the
        // tests expect the follower to be the signed-in account.
        post("/user/u/apps/followship", user, "{\"ops\":\"" + ops + "\",\"app_ids\":[" + appIds + "]}");
    }

    /** The field of each node, or with no field each node's own text. */
    static Set<String> texts(JsonNode nodes, String... field) {
        Set<String> texts = new TreeSet<>();
        // A TreeSet drops duplicates and order, so results compare as sets; a node lacking the
        // field would make asText throw.
        nodes.forEach(node -> texts.add((field.length == 0 ? node : node.get(field[0])).asText()));
        return texts;
    }

    @Test
    void appSignsInWithItsSecretAndAnythingElseGets401() throws Exception {
        // Two rules in the shipped data belong to the notice app.
        assertEquals(2, get("/app/rules", APP).size());
        assertEquals(401, call("GET", "/app/rules", signIn("notice", "wrong", "client_credentials", "APP"), null).statusCode());
        assertEquals(401, call("GET", "/app/rules", new String[0], null).statusCode());
        // client credentials without APP scope, and a password grant for an app: no approver supports them
        assertEquals(401, call("GET", "/app/rules", signIn("notice", "notice-secret", "client_credentials", "USER"), null).statusCode());
        assertEquals(401, call("GET", "/app/rules", signIn("notice", "notice-secret", "password", "APP"), null).statusCode());
        // A wrong password is refused on a user endpoint as well.
        assertEquals(401, call("GET", "/categories", signIn("bob", "wrong", "password", "USER"), null).statusCode());
    }

    @Test
    void appListsItsFollowersAsEmployeesByKeyword() throws Exception {
        subscribe(ALICE, "SUBSCRIBE", "\"notice\"");
        subscribe(BOB, "SUBSCRIBE", "\"notice\"");
        // With alice and bob both following, kw=b matches only bob; the record's name comes from
        // the employee entry, not the account name.
        JsonNode page = get("/app/users?kw=b", APP);
        assertEquals(1, page.get("total_count").asLong());
        assertEquals("Bob", page.get("records").get(0).get("name").asText());
        assertEquals(2, get("/app/users", APP).get("records").size());
    }

    @Test
    void appUsersLimitIsCappedAt20() throws Exception {
        ObjectNode data = (ObjectNode) data();
        // Adds accounts u0 to u20 of tenant t1, each with an employee entry holding no positions,
        // so 21 followers exceed the cap.
        for (int i = 0; i < 21; i++) {
            ((ArrayNode) data.get("employees")).addObject().put("tenantId", "t1").put("accountName", "u" + i).putArray("positions");
            ((ArrayNode) data.get("accounts")).addObject().put("tenantId", "t1").put("accountName", "u" + i).put("password", "pw");
        }
        // Must run before any call, or call would start a server with the shipped data instead.
        start(data);
        for (int i = 0; i < 21; i++) {
            subscribe(signIn("u" + i, "pw", "password", "USER"), "SUBSCRIBE", "\"notice\"");
        }
        // A limit of 50 is cut to 20, no limit also gives 20, and a smaller limit such as 2 is
        // honoured.
        assertEquals(20, get("/app/users?limit=50", APP).get("records").size());
        assertEquals(20, get("/app/users", APP).get("records").size());
        assertEquals(2, get("/app/users?limit=2", APP).get("records").size());
    }

    @Test
    void appReadsOneFollowerOnly() throws Exception {
        subscribe(BOB, "SUBSCRIBE", "\"notice\"");
        assertEquals("bob", get("/app/user/bob", APP).get("account_name").asText());
        // alice exists but does not follow notice, so she is not found.
        assertEquals(404, call("GET", "/app/user/alice", APP, null).statusCode());
    }

    @Test
    void appReadsItsRules() throws Exception {
        assertEquals(Set.of("r1"), texts(get("/app/rules?type=GUIDE", APP), "id"));
        assertEquals("Reach", get("/app/rule/r2", APP).get("title").asText());
        assertEquals(404, call("GET", "/app/rule/r9", APP, null).statusCode());
    }

    @Test
    void mboxStoresMaterialThenSendsToEachPositionOfEachAccount() throws Exception {
        // Targets scope /1/ and accounts alice, bob, bob and nobody; the body's null field n
        // should be dropped from the stored body.
        JsonNode plan = post("/app/mbox", APP, "{\"type\":\"TEXT\",\"body\":{\"title\":\"Hi\",\"n\":null},"
                + "\"scopes\":[\"/1/\"],\"client_ids\":[\"alice\",\"bob\",\"bob\",\"nobody\"]}");
        // Each account expands to one target per position path: alice to /1/2/, bob to /1/2/4/ and
        // /1/3/; the repeated bob adds nothing and the unknown account is dropped.
        assertEquals(Set.of("/1/2/alice", "/1/2/4/bob", "/1/3/bob"), texts(plan.get("client_ids")));
        assertEquals(Set.of("/1/"), texts(plan.get("scopes")));
        JsonNode material = get("/app/material/" + plan.get("material_id").asText(), APP);
        assertEquals("{\"title\":\"Hi\"}", material.get("body_string").asText());
        // This is the only plan so far, so it must be the first record.
        assertEquals(plan.get("id"), get("/app/plans", APP).get("records").get(0).get("id"));
        // the old alias, with no accounts: no lookup, no targets
        assertEquals(0, post("/app/msg", APP, "{\"type\":\"TEXT\",\"body\":{}}").get("client_ids").size());
    }

    @Test
    void mboxWithNoKnownAccountIsRefusedAndStoresNothing() throws Exception {
        // The account lookup fails before anything is stored, as the empty material list then
        // shows.
        HttpResponse<String> response = call("POST", "/app/mbox", APP, "{\"type\":\"TEXT\",\"body\":{},\"client_ids\":[\"nobody\"]}");
        assertEquals(404, response.statusCode());
        assertEquals(0, get("/app/materials", APP).get("total_count").asLong());
    }

    @Test
    void appListsItsMaterialsByTypeAndKeyword() throws Exception {
        post("/app/mbox", APP, "{\"type\":\"TEXT\",\"body\":{\"title\":\"Lunch\"}}");
        post("/app/mbox", APP, "{\"type\":\"TEXT\",\"body\":{\"title\":\"Fire drill\"}}");
        post("/app/mbox", APP, "{\"type\":\"LINK\",\"body\":{\"title\":\"Lunch menu\"}}");
        // Only the first TEXT material mentions Lunch; "Lunch menu" is a LINK.
        JsonNode page = get("/app/materials?type=TEXT&kw=Lunch", APP);
        assertEquals(1, page.get("total_count").asLong());
        // Three materials with one skipped leave two.
        assertEquals(2, get("/app/materials?skip=1", APP).get("records").size());
        // Another app signing in cannot read notice's material and gets 404, not 403.
        assertEquals(404, call("GET", "/app/material/" + page.get("records").get(0).get("id").asText(),
                signIn("expense", "expense-secret", "client_credentials", "APP"), null).statusCode());
    }

    @Test
    void appListsItsPlansBetweenBeginAndEnd() throws Exception {
        String planId = post("/app/mbox", APP, "{\"type\":\"TEXT\",\"body\":{}}").get("id").asText();
        long now = System.currentTimeMillis();
        // begin and end are epoch milliseconds; a window of 60 seconds on each side of now
        // includes the new plan, while a begin in the future or an end in the past excludes it.
        assertEquals(1, get("/app/plans?begin=" + (now - 60000) + "&end=" + (now + 60000), APP).get("total_count").asLong());
        assertEquals(0, get("/app/plans?begin=" + (now + 60000), APP).get("total_count").asLong());
        assertEquals(0, get("/app/plans?end=" + (now - 60000), APP).get("total_count").asLong());
        assertEquals(planId, get("/app/plan/" + planId, APP).get("id").asText());
    }

    @Test
    void appSubmitsAPlanForItsOwnMaterialOnly() throws Exception {
        String materialId = post("/app/mbox", APP, "{\"type\":\"TEXT\",\"body\":{}}").get("material_id").asText();
        // meterial_id is the request field name as the server reads it; the repeated scope /1/3/
        // collapses to one.
        JsonNode plan = post("/app/plan", APP, "{\"meterial_id\":\"" + materialId + "\",\"scopes\":[\"/1/3/\",\"/1/3/\"],"
                + "\"client_ids\":[\"/1/3/carol\"]}");
        assertEquals(materialId, plan.get("material_id").asText());
        assertEquals(Set.of("/1/3/carol"), texts(plan.get("client_ids")));
        assertEquals(1, plan.get("scopes").size());
        // The expense app may not plan on notice's material.
        assertEquals(404, call("POST", "/app/plan", signIn("expense", "expense-secret", "client_credentials", "APP"),
                "{\"meterial_id\":\"" + materialId + "\"}").statusCode());
    }

    @Test
    void appListsItsMenus() throws Exception {
        JsonNode menus = get("/app/menus", APP);
        assertEquals("Archive", menus.get(1).get("children").get(0).get("name").asText());
        // An app with no menus gets an empty array rather than 404.
        assertEquals(0, get("/app/menus", signIn("survey", "survey-secret", "client_credentials", "APP")).size());
    }

    @Test
    void menuResetReplacesTheTreeWithSiblingIndexesAsSort() throws Exception {
        // The posted items carry no sort, so any sort in the reply must come from the sibling
        // index.
        post("/app/menus", APP, "[{\"name\":\"A\"},{\"name\":\"B\",\"type\":\"GROUP\",\"children\":"
                + "[{\"name\":\"C\",\"value\":\"/c\"},{\"name\":\"D\"}]}]");
        JsonNode menus = get("/user/bob/app/notice/menus", BOB);
        assertEquals(menus, get("/app/menus", APP));
        assertEquals(2, menus.size());
        // B is the second top-level item, so its sort is 1; D, second among B's children, also
        // gets 1, and A with no children gets an empty array.
        assertEquals(1, menus.get(1).get("sort").asInt());
        assertEquals(0, menus.get(0).get("children").size());
        JsonNode d = menus.get(1).get("children").get(1);
        assertEquals("D", d.get("name").asText());
        assertEquals(1, d.get("sort").asInt());
        assertEquals("/c", menus.get(1).get("children").get(0).get("value").asText());
    }

    @Test
    void userListsAndReadsCategories() throws Exception {
        // kw=Fin matches only c2, and skip=1 leaving one means bob's tenant has two categories.
        assertEquals(Set.of("c2"), texts(get("/categories?kw=Fin", BOB), "id"));
        assertEquals(1, get("/categories?skip=1", BOB).size());
        assertEquals("Office", get("/category/c1", BOB).get("name").asText());
        assertEquals(404, call("GET", "/category/c9", BOB, null).statusCode());
    }

    @Test
    void userReadsAnAppsMenus() throws Exception {
        assertEquals("Claims", get("/user/bob/app/expense/menus", BOB).get(0).get("name").asText());
        // survey has no menus, which gives an empty list.
        assertEquals(0, get("/user/bob/app/survey/menus", BOB).size());
    }

    @Test
    void userReadsAnAppsBundlesByPlatform() throws Exception {
        // notice has an iOS and an Android bundle; the platforms filter keeps only notice-ios.
        assertEquals(Set.of("notice-ios"), texts(get("/user/bob/app/notice/bundles?platforms=IOS", BOB), "id"));
        assertEquals(2, get("/user/bob/app/notice/bundles", BOB).size());
        assertEquals("1.1", get("/user/bob/app/notice/bundle/notice-android", BOB).get("version").asText());
        // expense-ios belongs to another app, so it is not found under notice.
        assertEquals(404, call("GET", "/user/bob/app/notice/bundle/expense-ios", BOB, null).statusCode());
    }

    @Test
    void followshipStatCountsEachAppsFollowers() throws Exception {
        subscribe(BOB, "SUBSCRIBE", "\"notice\",\"expense\"");
        subscribe(ALICE, "SUBSCRIBE", "\"notice\"");
        // The ids list notice, blank, expense, survey gives three results, so the blank entry is
        // dropped and order kept: notice 2, expense 1, survey 0.
        JsonNode stat = get("/user/bob/apps/followship?ids=notice,%20,expense,survey", BOB);
        assertEquals(3, stat.size());
        assertEquals(2, stat.get(0).get("count").asLong());
        assertEquals(1, stat.get(1).get("count").asLong());
        assertEquals(0, stat.get(2).get("count").asLong());
    }

    @Test
    void subscribeSubmitsATaskPerServeAppAndUnsubscribeUndoesIt() throws Exception {
        // ops in lower case is accepted.
        subscribe(BOB, "subscribe", "\"notice\",\"survey\"");
        // findValues collects the count nodes in order, and the list prints as [1, 1].
        assertEquals("[1, 1]", get("/user/bob/apps/followship?ids=notice,survey", BOB).findValues("count").toString());
        // survey has no serve app: a followship, but no task
        assertEquals(List.of(new SubscribedTask("t1", "notice", "bob")), tasks);
        // REFOLLOW on an existing followship leaves it in place; only UNSUBSCRIBE removes
        // notice's, leaving survey's.
        subscribe(BOB, "REFOLLOW", "\"notice\"");
        subscribe(BOB, "UNSUBSCRIBE", "\"notice\"");
        assertEquals("[0, 1]", get("/user/bob/apps/followship?ids=notice,survey", BOB).findValues("count").toString());
    }

    @Test
    void userListsTheMarketAppsItsOrgsSeeOrTheOnesItFollows() throws Exception {
        // alice does not see survey, which bob sees through his organizations.
        assertEquals(Set.of("notice", "expense"), texts(get("/user/alice/apps", ALICE), "id"));
        assertEquals(Set.of("notice", "expense", "survey"), texts(get("/user/bob/apps", BOB), "id"));
        // expense has no Android bundle, so the platform filter drops it.
        assertEquals(Set.of("notice", "survey"), texts(get("/user/bob/apps?platforms=ANDROID", BOB), "id"));
        assertEquals(Set.of("survey"), texts(get("/user/bob/apps?category_id=c1&type=SERVE&kw=Sur", BOB), "id"));
        assertEquals(1, get("/user/bob/apps?skip=1&limit=1", BOB).size());
        // Before bob follows anything, the followed-apps source is empty; source is accepted in
        // upper or lower case.
        assertEquals(0, get("/user/bob/apps?source=INTERESTING", BOB).size());
        subscribe(BOB, "SUBSCRIBE", "\"survey\"");
        assertEquals(Set.of("survey"), texts(get("/user/bob/apps?source=interesting", BOB), "id"));
    }

    @Test
    void upgradeListHasTheVisibleAppsChangedSinceTheClientsCopy() throws Exception {
        // notice's client copy is older than its modify time and comes back; expense's copy is at
        // least as new and is skipped; survey is left out although its time is 0, because alice
        // cannot see it.
        JsonNode upgrades = post("/user/alice/apps/upgrade-list", ALICE, "{\"platforms\":\"IOS\",\"apps\":["
                + "{\"app_id\":\"notice\",\"app_modify_time\":1600000000000},"
                + "{\"app_id\":\"expense\",\"app_modify_time\":1710000000000},"
                + "{\"app_id\":\"survey\",\"app_modify_time\":0}]}");
        assertEquals(Set.of("notice"), texts(upgrades.get("records"), "id"));
        // Bundles in the reply are limited to the requested platform, IOS.
        assertEquals(Set.of("notice-ios"), texts(upgrades.get("records").get(0).get("bundles"), "id"));
        // An empty request lists no apps, so nothing comes back.
        assertEquals(0, post("/user/alice/apps/upgrade-list", ALICE, "{}").get("records").size());
    }

    @Test
    void userReadsOneVisibleAppWithItsBundleForThePlatform() throws Exception {
        JsonNode app = get("/user/alice/app/expense?platform=IOS", ALICE);
        assertEquals("Expense claims", app.get("name").asText());
        assertEquals(Set.of("expense-ios"), texts(app.get("bundles"), "id"));
        // An app outside alice's visibility is reported as not found.
        assertEquals(404, call("GET", "/user/alice/app/survey", ALICE, null).statusCode());
    }
}
