/*
 * Tests the Cronchat messenger against an in-process HTTP server that records each request path
 * and JSON body and answers with a configurable reply. Each test builds the messenger from the
 * real Spring configuration with the API URL set as a system property, so registration runs as in
 * the program. Most tests then drop that record and check the ordered send-to-client bodies
 * produced from an assistant response.
 */
package lordaro.chatbot.cronchat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.cloud.sdk.core.util.GsonSingleton;
import com.ibm.watson.assistant.v1.model.MessageResponse;
import com.sun.net.httpserver.HttpServer;

import lordaro.chatbot.ChatBotConfiguration;
import lordaro.chatbot.ChatBotException;
import lordaro.chatbot.Messenger;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

class CronchatMessengerTest {

    /**
     * Filled by the server handler in arrival order, one entry per request; assertSent indexes
     * into bodies by that order.
     */
    private final List<String> paths = new ArrayList<>();
    private final List<JSONObject> bodies = new ArrayList<>();
    /**
     * The success reply that registration and sends expect; changing it affects only requests made
     * afterwards.
     */
    private String reply = "{\"success\": true}";
    private HttpServer server;

    @BeforeEach
    void startCronchat() throws Exception {
        // Port 0 lets the system pick a free port, read back through getAddress; a backlog of 0
        // means the system default.
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", exchange -> {
            paths.add(exchange.getRequestURI().getPath());
            // Parses every request body as a JSON object, for both register and send calls.
            bodies.add(new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            byte[] answer = reply.getBytes(StandardCharsets.UTF_8);
            // The declared length is the byte count, not the string length, so non-ASCII replies
            // stay correct.
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        server.start();
    }

    @AfterEach
    void stopCronchat() {
        server.stop(0);
        // Clearing the property keeps one test's API URL from reaching the next test's context.
        System.clearProperty("chatbot.cronchat.urlCronchatApi");
    }

    /** Creates the messenger as the program does, which records its registration. */
    private Messenger messenger(String urlCronchatApi) {
        // Set before the context starts, so placeholder resolution sees the override when the
        // messenger is built.
        System.setProperty("chatbot.cronchat.urlCronchatApi", urlCronchatApi);
        // The context is closed on return, yet the tests keep sending through the returned bean.
        try (AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext(ChatBotConfiguration.class)) {
            return context.getBean(Messenger.class);
        }
    }

    /** A messenger pointed at the recording endpoint, with its registration dropped. */
    private Messenger messenger() {
        Messenger messenger = messenger("http://localhost:" + server.getAddress().getPort() + "/api");
        // Clearing after construction leaves only the sends, so body 0 is the first message of the
        // test.
        paths.clear();
        bodies.clear();
        return messenger;
    }

    private static MessageResponse response(String json) {
        return GsonSingleton.getGson().fromJson(json, MessageResponse.class);
    }

    private void assertSent(int index, String content) {
        // similar compares JSON structure regardless of key order; the full body is the failure
        // message shown when they differ.
        assertTrue(new JSONObject(content).similar(bodies.get(index).getJSONObject("content")), bodies.get(index).toString());
    }

    @Test
    void registersTheBotWithDefaultsAndLeavesUnsetSettingsOut() {
        String base = "http://localhost:" + server.getAddress().getPort() + "/api";
        messenger(base);
        messenger(base + "/");

        // The second base ends in a slash, yet both registrations reach the same path, so the
        // slash is not doubled.
        assertEquals(List.of("/api/webhook/register", "/api/webhook/register"), paths);
        JSONObject register = bodies.get(0);
        // These are the property defaults, since the test overrides only the API URL.
        assertEquals("example-token", register.getString("token"));
        assertEquals("http://localhost:8080/chatbot", register.getString("url"));
        assertEquals("Tiago", register.getString("botName"));
        assertEquals("male", register.getString("botGender"));
        // Settings with no value are left out of the request instead of sent as null or empty.
        assertFalse(register.has("title"));
        assertFalse(register.has("typingIndicator"));
    }

    @Test
    void sendsEarlierTextsThenTheElementsThenTheLastTextWithItsQuickReplies() throws Exception {
        messenger().sendWatsonMessage("conv-1", response(Files.readString(Path.of("examples/response.json"))));

        // Eight posts: body 0 is the earlier text, bodies 1 to 5 the context elements, then the
        // last text at 6 and its quick replies alone at 7.
        assertEquals(8, bodies.size());
        bodies.forEach(body -> {
            assertEquals("example-token", body.getString("token"));
            assertEquals("conv-1", body.getString("conversationId"));
        });
        assertTrue(paths.stream().allMatch("/api/webhook/send-to-client"::equals));
        assertSent(0, "{\"text\": \"Hello, I am Tiago.\"}");
        assertSent(1, "{\"carousel\": {\"attachmentLayout\": \"carousel\", \"attachments\": ["
                + "{\"contentType\": \"heroCard\", \"content\": {\"title\": \"Lisbon store\", \"subtitle\": \"Lisbon store\","
                + " \"images\": [{\"url\": \"https://example.com/lisbon.png\"}],"
                + " \"buttons\": [{\"type\": \"postBack\", \"title\": \"Directions\", \"value\": \"https://example.com/lisbon\"}]}},"
                + "{\"contentType\": \"heroCard\", \"content\": {\"title\": \"Porto store\", \"subtitle\": \"Porto store\","
                + " \"images\": [{\"url\": \"https://example.com/porto.png\"}],"
                + " \"buttons\": [{\"type\": \"postBack\", \"title\": \"Directions\", \"value\": \"https://example.com/porto\"}]}}]}}");
        // Only the layout is checked here: body 2 is a card post with layout none, unlike the
        // carousel layout of body 1.
        assertEquals("none", bodies.get(2).getJSONObject("content").getJSONObject("carousel").getString("attachmentLayout"));
        assertTrue(bodies.get(3).getJSONObject("content").has("carousel"));
        assertSent(4, "{\"quick_reply\": [{\"type\": \"postBack\", \"title\": \"prices.pdf\", \"value\": \"https://example.com/docs/prices.pdf\"}]}");
        assertSent(5, "{\"text\": \"More links\","
                + " \"quick_reply\": [{\"type\": \"postBack\", \"title\": \"Contact\", \"value\": \"https://example.com/contact\"}]}");
        assertSent(6, "{\"text\": \"Here is what I can show you.\"}");
        // Both values are strings; the first carries a JSON object serialized as text.
        assertSent(7, "{\"quick_reply\": [{\"type\": \"postBack\", \"title\": \"Opening hours\", \"value\": \"{\\\"intent\\\":\\\"hours\\\"}\"},"
                + " {\"type\": \"postBack\", \"title\": \"Website\", \"value\": \"https://example.com\"}]}");
    }

    @Test
    void eachImageIsSentOnceInListOrder() {
        messenger().sendWatsonMessage("conv-1", response("{\"output\": {\"text\": [\"Hi\"]}, \"context\": {\"send_image\": ["
                + "{\"url\": \"https://example.com/a.png\"}, {\"url\": \"https://example.com/b.png\"}]}}"));

        // Three posts: one card per image, in list order, before the text; the two images are not
        // merged into one carousel.
        assertEquals(3, bodies.size());
        assertSent(0, "{\"carousel\": {\"attachmentLayout\": \"none\", \"attachments\": ["
                + "{\"contentType\": \"heroCard\", \"content\": {\"images\": [{\"url\": \"https://example.com/a.png\"}]}}]}}");
        assertSent(1, "{\"carousel\": {\"attachmentLayout\": \"none\", \"attachments\": ["
                + "{\"contentType\": \"heroCard\", \"content\": {\"images\": [{\"url\": \"https://example.com/b.png\"}]}}]}}");
        assertSent(2, "{\"text\": \"Hi\"}");
    }

    @Test
    void anUnsuccessfulReplyRaisesItsErrorMessage() {
        Messenger messenger = messenger();
        // Swapped after construction, so registration has already seen success and only the send
        // is rejected.
        reply = "{\"success\": false, \"errorMessage\": \"unknown token\"}";

        ChatBotException error = assertThrows(ChatBotException.class, () -> messenger.sendTextMessage("conv-1", "Hi"));
        // The platform's errorMessage ends up on the cause, not on the ChatBotException itself.
        assertEquals("unknown token", error.getCause().getMessage());
    }

    @Test
    void aMalformedContextValueRaisesChatBotException() {
        Messenger messenger = messenger();

        assertThrows(ChatBotException.class, () -> messenger.sendWatsonMessage("conv-1",
                response("{\"output\": {\"text\": [\"Hi\"]}, \"context\": {\"carousel\": \"not a list\"}}")));
        // Nothing is posted, not even the text, so the bad context value aborts the whole response
        // before any send.
        assertTrue(bodies.isEmpty());
    }

    @Test
    void anEmptyQuickReplyListSendsPlainText() {
        messenger().sendWatsonMessage("conv-1", response("{\"output\": {\"text\": [\"Hi\"]}, \"context\": {\"quick_reply\": []}}"));

        // An empty quick-reply list counts as none: one plain text post with no quick_reply key,
        // which similar would otherwise flag.
        assertEquals(1, bodies.size());
        assertSent(0, "{\"text\": \"Hi\"}");
    }
}
