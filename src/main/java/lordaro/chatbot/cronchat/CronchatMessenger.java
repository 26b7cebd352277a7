/*
 * Connects the chatbot to the Cronchat widget service over HTTP. The constructor is given dozens
 * of widget settings from chatbot.cronchat.* properties and fills in a few defaults. It then
 * registers the bot by posting every setting to the "register" endpoint. Each send method builds a
 * JSON body of token, conversationId and a content object (text, quick_reply, carousel, or
 * quick_reply plus text) and posts it to "send-to-client" through callCronchat. callCronchat opens
 * a fresh HTTP client per request and raises ChatBotException unless the reply says success. Every
 * field is final and set before registration, so the only state the methods share is read-only
 * configuration, with the token sent in every request.
 */
package lordaro.chatbot.cronchat;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ibm.cloud.sdk.core.util.GsonSingleton;

import lordaro.chatbot.ChatBotException;
import lordaro.chatbot.Messenger;
import lordaro.chatbot.elements.Carousel;
import lordaro.chatbot.elements.GroupedButton;
import lordaro.chatbot.elements.LabelUrl;
import lordaro.chatbot.elements.Location;
import lordaro.chatbot.elements.QuickReply;
import lordaro.chatbot.elements.TypeUrl;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * A Spring component built through its constructor; since that constructor calls the service,
 * creating this bean needs the Cronchat API to be reachable and to accept the registration, or
 * bean creation fails with ChatBotException.
 */
@Component
public class CronchatMessenger implements Messenger {

    /**
     * Sent in every request body, both at registration and with each outgoing message, so the
     * service can match the call to the registered bot.
     */
    private final String token;
    /**
     * Sent only inside the registration payload under the key "url"; none of the methods here
     * request this address themselves.
     */
    private final String url;

    /**
     * Base for every request; the constructor makes it end in "webhook/" so callCronchat can
     * append the endpoint name ("register" or "send-to-client") directly.
     */
    private final String urlCronchatApi;
    /**
     * botGender and botName get defaults in the constructor; the remaining strings below are
     * copied unchanged into the registration payload under keys equal to their field names and are
     * not read anywhere else.
     */
    private final String botGender;
    private final String botName;
    private final String startPostMessage;
    private final String title;
    private final String subtitle;
    private final String urlAvatar;
    private final String titleColor;
    private final String titleFont;
    private final String titleFontSize;
    private final String titleFontColor;
    private final String subtitleFont;
    private final String subtitleFontSize;
    private final String subtitleFontColor;
    private final String carouselQrButtonColor;
    private final String carouselQrButtonFontColor;
    private final String carouselQrButtonColorHover;
    private final String carouselQrButtonFontColorHover;
    private final String carouselQrButtonClickedColor;
    private final String carouselQrButtonFontClickedColor;
    private final String ballonFont;
    private final String ballonFontSize;
    private final String ballonFontColor;
    private final String ballonColor;
    private final String buttonStartChatColor;
    private final String buttonSendMsgColor;
    private final String inputFont;
    private final String inputFontSize;
    private final String chatColor;
    private final String carouselTitleFont;
    private final String carouselTitleFontSize;
    private final String carouselsubtitleFont;
    private final String carouselSubtitleFontSize;
    private final String carouselQrButtonFontSize;
    private final String carouselQrButtonFont;
    private final String carouselQrButtonFontSizeHover;
    private final String carouselQrButtonFontHover;
    private final String carouselQrButtonClickedFontSize;
    private final String carouselQrButtonClickedFont;

    private final String ballonUserColor;
    private final String ballonUserFontColor;
    private final String buttonStartImageBackground;
    private final String buttonStartImageBackgroundSize;
    private final String buttonStartWidth;
    private final String buttonStartHeight;

    /**
     * Boxed Boolean, so org.json writes it into the registration JSON as a JSON true/false rather
     * than as text.
     */
    private final Boolean typingIndicator;
    private final String buttonStartBorderRadius;

    /**
     * Spring resolves each ${chatbot.cronchat.*} placeholder at construction; none has a default
     * in the annotation, so every property must be defined (possibly empty) for the bean to be
     * created.
     */
    @Autowired
    public CronchatMessenger(
            @Value("${chatbot.cronchat.token}")
            String token,
            @Value("${chatbot.cronchat.url}")
            String url,
            @Value("${chatbot.cronchat.urlCronchatApi}")
            String urlCallCronchat,
            @Value("${chatbot.cronchat.botName}")
            String botName,
            @Value("${chatbot.cronchat.botGender}")
            String botGender,
            @Value("${chatbot.cronchat.startPostMessage}")
            String startPostMessage,
            @Value("${chatbot.cronchat.title}")
            String title,
            @Value("${chatbot.cronchat.subtitle}")
            String subtitle,
            @Value("${chatbot.cronchat.urlAvatar}")
            String urlAvatar,
            @Value("${chatbot.cronchat.titleColor}")
            String titleColor,
            @Value("${chatbot.cronchat.titleFont}")
            String titleFont,
            @Value("${chatbot.cronchat.titleFontSize}")
            String titleFontSize,
            @Value("${chatbot.cronchat.titleFontColor}")
            String titleFontColor,
            @Value("${chatbot.cronchat.subtitleFont}")
            String subtitleFont,
            @Value("${chatbot.cronchat.subtitleFontSize}")
            String subtitleFontSize,
            @Value("${chatbot.cronchat.subtitleFontColor}")
            String subtitleFontColor,
            @Value("${chatbot.cronchat.carouselQrButtonColor}")
            String carouselQrButtonColor,
            @Value("${chatbot.cronchat.carouselQrButtonFontColor}")
            String carouselQrButtonFontColor,
            @Value("${chatbot.cronchat.carouselQrButtonColorHover}")
            String carouselQrButtonColorHover,
            @Value("${chatbot.cronchat.carouselQrButtonFontColorHover}")
            String carouselQrButtonFontColorHover,
            @Value("${chatbot.cronchat.carouselQrButtonClickedColor}")
            String carouselQrButtonClickedColor,
            @Value("${chatbot.cronchat.carouselQrButtonFontClickedColor}")
            String carouselQrButtonFontClickedColor,
            @Value("${chatbot.cronchat.ballonFont}")
            String ballonFont,
            @Value("${chatbot.cronchat.ballonFontSize}")
            String ballonFontSize,
            @Value("${chatbot.cronchat.ballonFontColor}")
            String ballonFontColor,
            @Value("${chatbot.cronchat.ballonColor}")
            String ballonColor,
            @Value("${chatbot.cronchat.buttonStartChatColor}")
            String buttonStartChatColor,
            @Value("${chatbot.cronchat.buttonSendMsgColor}")
            String buttonSendMsgColor,
            @Value("${chatbot.cronchat.inputFont}")
            String inputFont,
            @Value("${chatbot.cronchat.inputFontSize}")
            String inputFontSize,
            @Value("${chatbot.cronchat.chatColor}")
            String chatColor,
            @Value("${chatbot.cronchat.carouselTitleFont}")
            String carouselTitleFont,
            @Value("${chatbot.cronchat.carouselTitleFontSize}")
            String carouselTitleFontSize,
            @Value("${chatbot.cronchat.carouselsubtitleFont}")
            String carouselsubtitleFont,
            @Value("${chatbot.cronchat.carouselSubtitleFontSize}")
            String carouselSubtitleFontSize,
            @Value("${chatbot.cronchat.carouselQrButtonFontSize}")
            String carouselQrButtonFontSize,
            @Value("${chatbot.cronchat.carouselQrButtonFont}")
            String carouselQrButtonFont,
            @Value("${chatbot.cronchat.carouselQrButtonFontSizeHover}")
            String carouselQrButtonFontSizeHover,
            @Value("${chatbot.cronchat.carouselQrButtonFontHover}")
            String carouselQrButtonFontHover,
            @Value("${chatbot.cronchat.carouselQrButtonClickedFontSize}")
            String carouselQrButtonClickedFontSize,
            @Value("${chatbot.cronchat.carouselQrButtonClickedFont}")
            String carouselQrButtonClickedFont,
            @Value("${chatbot.cronchat.ballonUserColor}")
            String ballonUserColor,
            @Value("${chatbot.cronchat.ballonUserFontColor}")
            String ballonUserFontColor,
            @Value("${chatbot.cronchat.buttonStartImageBackground}")
            String buttonStartImageBackground,
            @Value("${chatbot.cronchat.buttonStartImageBackgroundSize}")
            String buttonStartImageBackgroundSize,
            @Value("${chatbot.cronchat.buttonStartWidth}")
            String buttonStartWidth,
            @Value("${chatbot.cronchat.buttonStartHeight}")
            String buttonStartHeight,
            @Value("${chatbot.cronchat.typingIndicator}")
            Boolean typingIndicator,
            @Value("${chatbot.cronchat.buttonStartBorderRadius}")
            String buttonStartBorderRadius
    ) {
        this.token = token;
        this.url = url;
        // Adds the webhook path with exactly one separating slash: a base ending in "/api" and one
        // ending in "/api/" both become "/api/webhook/", and "register" then yields
        // "/api/webhook/register".
        this.urlCronchatApi = urlCallCronchat.endsWith("/") ? urlCallCronchat + "webhook/" : urlCallCronchat + "/webhook/";
        // isEmpty is true for both null and "", so an empty property falls back to "male"; a value
        // made only of spaces is not empty and is kept as is.
        this.botGender = StringUtils.isEmpty(botGender) ? "male" : botGender;
        // Same rule as above: a null or empty botName becomes "Tiago", anything else is used
        // unchanged.
        this.botName = StringUtils.isEmpty(botName) ? "Tiago" : botName;
        this.startPostMessage = startPostMessage;
        this.title = title;
        this.subtitle = subtitle;
        this.urlAvatar = urlAvatar;
        this.titleColor = titleColor;
        this.titleFont = titleFont;
        this.titleFontSize = titleFontSize;
        this.titleFontColor = titleFontColor;
        this.subtitleFont = subtitleFont;
        this.subtitleFontSize = subtitleFontSize;
        this.subtitleFontColor = subtitleFontColor;
        this.carouselQrButtonColor = carouselQrButtonColor;
        this.carouselQrButtonFontColor = carouselQrButtonFontColor;
        this.carouselQrButtonColorHover = carouselQrButtonColorHover;
        this.carouselQrButtonFontColorHover = carouselQrButtonFontColorHover;
        this.carouselQrButtonClickedColor = carouselQrButtonClickedColor;
        this.carouselQrButtonFontClickedColor = carouselQrButtonFontClickedColor;
        this.ballonFont = ballonFont;
        this.ballonFontSize = ballonFontSize;
        this.ballonFontColor = ballonFontColor;
        this.ballonColor = ballonColor;
        this.buttonStartChatColor = buttonStartChatColor;
        this.buttonSendMsgColor = buttonSendMsgColor;
        this.inputFont = inputFont;
        this.inputFontSize = inputFontSize;
        this.chatColor = chatColor;
        this.carouselTitleFont = carouselTitleFont;
        this.carouselTitleFontSize = carouselTitleFontSize;
        this.carouselsubtitleFont = carouselsubtitleFont;
        this.carouselSubtitleFontSize = carouselSubtitleFontSize;
        this.carouselQrButtonFontSize = carouselQrButtonFontSize;
        this.carouselQrButtonFont = carouselQrButtonFont;
        this.carouselQrButtonFontSizeHover = carouselQrButtonFontSizeHover;
        this.carouselQrButtonFontHover = carouselQrButtonFontHover;
        this.carouselQrButtonClickedFontSize = carouselQrButtonClickedFontSize;
        this.carouselQrButtonClickedFont = carouselQrButtonClickedFont;
        this.ballonUserColor = ballonUserColor;
        this.ballonUserFontColor = ballonUserFontColor;
        this.buttonStartImageBackground = buttonStartImageBackground;
        this.buttonStartImageBackgroundSize = buttonStartImageBackgroundSize;
        this.buttonStartWidth = buttonStartWidth;
        this.buttonStartHeight = buttonStartHeight;
        this.typingIndicator = typingIndicator;
        this.buttonStartBorderRadius = buttonStartBorderRadius;

        // Must stay after all the assignments, because setWebhook reads every field to build the
        // registration payload; an earlier call would send nulls, which org.json drops from the
        // object.
        this.setWebhook();
    }

    /**
     * Posts content as JSON to the base URL plus webhookMethod and reads the reply as a JSON
     * object; the call counts as successful only when the reply carries "success": true. The HTTP
     * status code is never checked, so only the body decides.
     */
    private void callCronchat(String webhookMethod, JSONObject content) {
        try {
            // A new client is built for each call and closed by try-with-resources after the
            // response is read, so no connection pool or client state outlives a single request.
            try (CloseableHttpClient httpclient = HttpClientBuilder.create().build()) {
                String requestUrl = urlCronchatApi + webhookMethod;

                HttpPost httppost = new HttpPost(requestUrl);
                httppost.setHeader("Accept", "application/json");
                httppost.setHeader("Content-type", "application/json");

                // The body is encoded as UTF-8 to match the JSON content type set in the headers
                // above.
                StringEntity entity = new StringEntity(content.toString(), "utf-8");
                httppost.setEntity(entity);

                try (CloseableHttpResponse response = httpclient.execute(httppost)) {
                    // BufferedHttpEntity reads the whole reply into memory before it is decoded as
                    // UTF-8, so the body is fully consumed before the response is closed.
                    String responseContent = EntityUtils.toString(new BufferedHttpEntity(response.getEntity()), StandardCharsets.UTF_8);
                    JSONObject result = new JSONObject(responseContent);
                    // getBoolean throws JSONException when "success" is absent or not a boolean,
                    // so a reply like {"ok":true} is reported through the deserialization branch,
                    // not as a service error.
                    if (!result.getBoolean("success")) {
                        // Carries the service's own errorMessage to the caller; if a failed reply
                        // lacks "errorMessage", getString throws JSONException instead.
                        throw new ChatBotException(result.getString("errorMessage"));
                    }
                }
            }
        } catch (JSONException e) {
            // Reached when the reply body is not JSON or lacks the expected keys; IOException
            // below covers connection and transport failures.
            throw new ChatBotException("Error deserializing setWebhook method response", e);
        } catch (IOException e) {
            throw new ChatBotException("Error executing setWebook method", e);
        }
    }

    /**
     * Builds one flat JSON object with a key for each configuration field and registers it with
     * the service. org.json removes a key whose value is null, so unset properties are left out of
     * the payload rather than sent as null.
     */
    private void setWebhook() {
        try {
            JSONObject content = new JSONObject();
            content.put("token", token);
            content.put("url", url);
            content.put("botGender", botGender);
            content.put("botName", botName);
            content.put("startPostMessage", startPostMessage);
            content.put("title", title);
            content.put("subtitle", subtitle);
            content.put("urlAvatar", urlAvatar);
            content.put("titleColor", titleColor);
            content.put("titleFont", titleFont);
            content.put("titleFontSize", titleFontSize);
            content.put("titleFontColor", titleFontColor);
            content.put("subtitleFont", subtitleFont);
            content.put("subtitleFontSize", subtitleFontSize);
            content.put("subtitleFontColor", subtitleFontColor);
            content.put("carouselQrButtonColor", carouselQrButtonColor);
            content.put("carouselQrButtonFontColor", carouselQrButtonFontColor);
            content.put("carouselQrButtonColorHover", carouselQrButtonColorHover);
            content.put("carouselQrButtonFontColorHover", carouselQrButtonFontColorHover);
            content.put("carouselQrButtonClickedColor", carouselQrButtonClickedColor);
            content.put("carouselQrButtonFontClickedColor", carouselQrButtonFontClickedColor);
            content.put("ballonFont", ballonFont);
            content.put("ballonFontSize", ballonFontSize);
            content.put("ballonFontColor", ballonFontColor);
            content.put("ballonColor", ballonColor);
            content.put("buttonStartChatColor", buttonStartChatColor);
            content.put("buttonSendMsgColor", buttonSendMsgColor);
            content.put("inputFont", inputFont);
            content.put("inputFontSize", inputFontSize);
            content.put("chatColor", chatColor);
            content.put("carouselTitleFont", carouselTitleFont);
            content.put("carouselTitleFontSize", carouselTitleFontSize);
            content.put("carouselsubtitleFont", carouselsubtitleFont);
            content.put("carouselSubtitleFontSize", carouselSubtitleFontSize);
            content.put("carouselQrButtonFontSize", carouselQrButtonFontSize);
            content.put("carouselQrButtonFont", carouselQrButtonFont);
            content.put("carouselQrButtonFontSizeHover", carouselQrButtonFontSizeHover);
            content.put("carouselQrButtonFontHover", carouselQrButtonFontHover);
            content.put("carouselQrButtonClickedFontSize", carouselQrButtonClickedFontSize);
            content.put("carouselQrButtonClickedFont", carouselQrButtonClickedFont);
            content.put("ballonUserColor", ballonUserColor);
            content.put("ballonUserFontColor", ballonUserFontColor);
            content.put("buttonStartImageBackground", buttonStartImageBackground);
            content.put("buttonStartImageBackgroundSize", buttonStartImageBackgroundSize);
            content.put("buttonStartWidth", buttonStartWidth);
            content.put("buttonStartHeight", buttonStartHeight);
            content.put("typingIndicator", typingIndicator);
            content.put("buttonStartBorderRadius", buttonStartBorderRadius);

            callCronchat("register", content);
        } catch (Exception e) {
            // Catches everything, including the ChatBotException thrown by callCronchat, and wraps
            // it again, so the service error reaches the constructor's caller as the cause.
            throw new ChatBotException(e);
        }
    }

    @Override
    public String getPlatform() {
        // Fixed identifier of this messenger, returned from the Messenger interface.
        return "Cronchat";
    }

    @Override
    public void sendLocation(String conversationId, Location location) {
    }

    /**
     * Turns quick replies into Cronchat postBack buttons, keeping list order. A null list gives an
     * empty array, so callers always get a valid "buttons" or "quick_reply" value.
     */
    private JSONArray translateQuickReply(List<QuickReply> quickReply) {
        JSONArray buttons = new JSONArray();
        if (quickReply != null) {
            quickReply.forEach(qr -> {
                try {
                    JSONObject button = new JSONObject();
                    button.put("type", "postBack");
                    button.put("title", qr.getText());
                    // Data wins over URL: a reply with data 42 and URL x gets value "42"; with no
                    // data it gets the URL, and if that is null too org.json drops the "value"
                    // key.
                    button.put("value", qr.getData() != null ? qr.getData().toString() : qr.getUrl());
                    buttons.put(button);
                } catch (Exception e) {
                    // Rethrowing inside the lambda ends forEach at the first reply that fails; no
                    // buttons array is returned for that call.
                    throw new ChatBotException(e);
                }
            });
        }
        return buttons;
    }

    @Override
    public void sendCarousel(String conversationId, List<Carousel> carouselList) {
        try {

            JSONArray attachments = new JSONArray();

            carouselList.forEach(c -> {
                try {
                    JSONObject content = new JSONObject();

                    content.put("title", c.getMessage());
                    // Title and subtitle both take the card's message, so the two lines show the
                    // same text.
                    content.put("subtitle", c.getMessage());
                    // Each card carries exactly one image, wrapped in a one-element "images"
                    // array, e.g. [{"url": image}].
                    content.put("images", new JSONArray().put(new JSONObject().put("url", c.getImage())));
                    content.put("buttons", translateQuickReply(c.getQuickReply()));

                    JSONObject attachment = new JSONObject();
                    attachment.put("contentType", "heroCard");
                    attachment.put("content", content);

                    attachments.put(attachment);
                } catch (Exception e) {
                    throw new ChatBotException(e);
                }
            });

            JSONObject carousel = new JSONObject();
            carousel.put("attachmentLayout", "carousel");
            carousel.put("attachments", attachments);

            JSONObject result = new JSONObject();
            result.put("token", token);
            result.put("conversationId", conversationId);
            // The final body looks like {"token": ..., "conversationId": ..., "content":
            // {"carousel": {"attachmentLayout": "carousel", "attachments": [...]}}}.
            result.put("content", new JSONObject().put("carousel", carousel));

            this.callCronchat("send-to-client", result);
        } catch (Exception e) {
            throw new ChatBotException(e);
        }
    }

    @Override
    public void sendQuickReply(String conversationId, String text, List<QuickReply> quickReply) {
        if (StringUtils.isNotEmpty(text))
            this.sendTextMessage(conversationId, text);

        try {
            JSONObject result = new JSONObject();
            result.put("token", token);
            result.put("conversationId", conversationId);
            result.put("content", new JSONObject().put("quick_reply", this.translateQuickReply(quickReply)));

            this.callCronchat("send-to-client", result);
        } catch (Exception e) {
            throw new ChatBotException(e);
        }
    }

    @Override
    public void sendTextMessage(String conversationId, String text) {
        try {
            JSONObject result = new JSONObject();
            result.put("token", token);
            result.put("conversationId", conversationId);
            result.put("content", new JSONObject().put("text", text));

            this.callCronchat("send-to-client", result);
        } catch (Exception e) {
            throw new ChatBotException(e);
        }
    }

    @Override
    public String getUrlFromLocation(Location location, TypeUrl mapType) {
        return null;
    }

    @Override
    public void sendButtonMessage(String conversationId, GroupedButton groupedButton) {

        try {
            JSONArray buttons = new JSONArray();
            groupedButton.getButtons().forEach(qr -> {
                try {
                    JSONObject button = new JSONObject();
                    button.put("type", "postBack");
                    button.put("title", qr.getLabel());
                    button.put("value", qr.getUrl());
                    buttons.put(button);
                } catch (Exception e) {
                    throw new ChatBotException(e);
                }
            });

            JSONObject content = new JSONObject();
            content.put("quick_reply", buttons);
            content.put("text", groupedButton.getMessage());

            JSONObject result = new JSONObject();
            result.put("token", token);
            result.put("conversationId", conversationId);
            result.put("content", content);

            this.callCronchat("send-to-client", result);
        } catch (Exception e) {
            throw new ChatBotException(e);
        }
    }

    @Override
    public void sendFileMessage(String conversationId, List<LabelUrl> labelUrlList) {
        try {
            JsonArray buttons = new JsonArray();
            labelUrlList.forEach(qr -> {
                try {
                    // The button label is the last path segment of the file URL
                    String[] urlSplited = qr.getUrl().split("/");
                    // Takes the last non-empty segment: "docs/report.pdf" gives "report.pdf", and
                    // since split drops trailing empty strings, "docs/report/" gives "report". A
                    // URL without a slash is used whole.
                    String label = urlSplited[urlSplited.length -1];

                    JsonObject button = new JsonObject();
                    button.addProperty("type", "postBack");
                    button.addProperty("title", label);
                    button.addProperty("value", qr.getUrl());

                    buttons.add(button);
                } catch (Exception e) {
                    throw new ChatBotException(e);
                }
            });

            JsonObject result = new JsonObject();
            result.addProperty("token", token);
            result.addProperty("conversationId", conversationId);
            JsonObject quick_reply = new JsonObject();
            quick_reply.add("quick_reply", buttons);
            result.add("content", quick_reply);
            // callCronchat accepts only an org.json JSONObject, so the Gson tree is serialized to
            // text and parsed again into that type.
            this.callCronchat("send-to-client", new JSONObject(GsonSingleton.getGson().toJson(result)));
        } catch (Exception e) {
            throw new ChatBotException(e);
        }
    }

    @Override
    public void sendImageMessage(String conversationId, List<LabelUrl> labelUrlList) {

        labelUrlList.forEach(c -> {
           try {
               JSONArray attachments = new JSONArray();
               JSONObject content = new JSONObject();

               content.put("images", new JSONArray().put(new JSONObject().put("url", c.getUrl())));

               JSONObject attachment = new JSONObject();
               attachment.put("contentType", "heroCard");
               attachment.put("content", content);

               attachments.put(attachment);

               JSONObject carousel = new JSONObject();
               // Layout "none" rather than "carousel", because each request here holds a single
               // heroCard with only an image, and no title or buttons.
               carousel.put("attachmentLayout", "none");
               carousel.put("attachments", attachments);

               JSONObject result = new JSONObject();
               result.put("token", token);
               result.put("conversationId", conversationId);
               result.put("content", new JSONObject().put("carousel", carousel));

               this.callCronchat("send-to-client", result);
           } catch (Exception e) {
               throw new ChatBotException(e);
           }
        });

    }
}
