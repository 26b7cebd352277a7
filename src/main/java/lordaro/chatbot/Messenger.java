/*
 * Defines what a chat platform adapter must provide to deliver assistant replies.
 * sendWatsonMessage walks the reply's output texts and passes each one to the send methods. Rich
 * elements found in the reply context are converted into typed element objects through the shared
 * object mapper. They are sent only together with the last text. The typing, image, file and
 * button methods do nothing by default, so a platform that does not override them drops those
 * elements.
 */
package lordaro.chatbot;

import com.ibm.watson.assistant.v1.model.MessageResponse;

import lordaro.chatbot.elements.Carousel;
import lordaro.chatbot.elements.GroupedButton;
import lordaro.chatbot.elements.LabelUrl;
import lordaro.chatbot.elements.Location;
import lordaro.chatbot.elements.QuickReply;
import lordaro.chatbot.elements.TypeUrl;

import java.io.IOException;
import java.util.List;

public interface Messenger {

  /**
   * Marker strings for non-text user input (audio, photo, document) in a shared ++user_input:...++
   * form.
   */
  String AUDIO = "++user_input:AUDIO++";
  String PHOTO = "++user_input:PHOTO++";
  String DOCUMENT = "++user_input:DOCUMENT++";

  String THUMB_UP = "++user_input:THUMB_UP++";

  String getPlatform();

  /**
   * Texts go out in list order, and every text before the last is sent as plain text. For example,
   * with texts ["Hi", "Pick one"] and a two-entry quick_reply, "Hi" goes to sendTextMessage and
   * "Pick one" goes to sendQuickReply. An empty text list sends nothing at all, not even the
   * context elements.
   */
  default void sendWatsonMessage(String conversationId, MessageResponse messageResponse) {

    List<String> outputTextList = messageResponse.getOutput().getText();

    for(int i = 0; i < outputTextList.size(); i++) {
      String outputText = outputTextList.get(i);

      // Rich elements from the context are only sent along with the last text of the response
      if (i == outputTextList.size() - 1 && (messageResponse.getContext().get("location") != null ||
              messageResponse.getContext().get("carousel") != null ||
              messageResponse.getContext().get("quick_reply") != null ||
              messageResponse.getContext().get("send_file") != null ||
              messageResponse.getContext().get("send_image") != null ||
              messageResponse.getContext().get("send_button") != null)) {
        // Each context value is written to JSON and read back as the element type, which turns the
        // generic map structure into typed objects. Elements go out in a fixed order: location,
        // carousel, image, file, button, and the text comes last.
        try {
          if (messageResponse.getContext().get("location") != null) {
            String locationJson = ChatBotConfiguration.OBJECT_MAPPER.writeValueAsString(messageResponse.getContext().get("location"));
            Location location = ChatBotConfiguration.OBJECT_MAPPER.readValue(locationJson, Location.class);
            sendLocation(conversationId, location);
          }

          if (messageResponse.getContext().get("carousel") != null) {
            String carousel = ChatBotConfiguration.OBJECT_MAPPER.writeValueAsString(messageResponse.getContext().get("carousel"));
            List<Carousel> carouselList = ChatBotConfiguration.OBJECT_MAPPER.readValue(carousel, ChatBotConfiguration.TYPE_LIST_CAROUSEL);
            sendCarousel(conversationId, carouselList);
          }

          if (messageResponse.getContext().get("send_image") != null) {
            String labelUrl = ChatBotConfiguration.OBJECT_MAPPER.writeValueAsString(messageResponse.getContext().get("send_image"));
            List<LabelUrl> labelUrlList = ChatBotConfiguration.OBJECT_MAPPER.readValue(labelUrl, ChatBotConfiguration.TYPE_LIST_LABELURL);
            sendImageMessage(conversationId, labelUrlList);
          }

          if (messageResponse.getContext().get("send_file") != null) {
            String labelUrl = ChatBotConfiguration.OBJECT_MAPPER.writeValueAsString(messageResponse.getContext().get("send_file"));
            List<LabelUrl> labelUrlList = ChatBotConfiguration.OBJECT_MAPPER.readValue(labelUrl, ChatBotConfiguration.TYPE_LIST_LABELURL);
            sendFileMessage(conversationId, labelUrlList);
          }

          if (messageResponse.getContext().get("send_button") != null) {
            String sendButton = ChatBotConfiguration.OBJECT_MAPPER.writeValueAsString(messageResponse.getContext().get("send_button"));
            GroupedButton groupedButton = ChatBotConfiguration.OBJECT_MAPPER.readValue(sendButton, GroupedButton.class);
            sendButtonMessage(conversationId, groupedButton);
          }

          if (messageResponse.getContext().get("quick_reply") != null) {
            String quickReply = ChatBotConfiguration.OBJECT_MAPPER.writeValueAsString(messageResponse.getContext().get("quick_reply"));
            List<QuickReply> quickReplyList = ChatBotConfiguration.OBJECT_MAPPER.readValue(quickReply, ChatBotConfiguration.TYPE_LIST_QUICKREPLY);
            // An empty quick-reply list falls back to plain text, so the last text is still
            // delivered.
            if (quickReplyList.isEmpty()) {
              sendTextMessage(conversationId, outputText);
            } else {
              sendQuickReply(conversationId, outputText, quickReplyList);
            }
          } else {
            sendTextMessage(conversationId, outputText);
          }


        } catch (IOException e) {
          // If mapping fails, elements already sent stay sent, and the last text is not sent.
          throw new ChatBotException(e);
        }
      } else {
        sendTextMessage(conversationId, outputText);
      }
    }
  }

  void sendLocation(String conversationId, Location location);

  void sendCarousel(String conversationId, List<Carousel> carouselList);

  void sendQuickReply(String conversationId, String outputText, List<QuickReply> quickReplyList);

  void sendTextMessage(String conversationId, String outputText);

  /**
   * These defaults are no-ops, so platforms without typing indicators, images, files or buttons
   * need not implement them.
   */
  default void sendTypingOn(String conversationId){}

  default void sendTypingOff(String conversationId){}

  default void sendImageMessage(String conversationID, List<LabelUrl> labelUrlList){}

  default void sendFileMessage(String conversationId, List<LabelUrl> labelUrlList){}

  default void sendButtonMessage(String conversationId, GroupedButton groupedButton){}

  /**
   * sendWatsonMessage does not call this. Each implementation decides how a Location becomes a URL
   * for the given TypeUrl.
   */
  String getUrlFromLocation(Location location, TypeUrl typeUrl);

}
