/*
 * A getter-only holder; data is kept as a raw JsonNode, so an object or a scalar can be held
 * without a fixed class.
 */
package lordaro.chatbot.elements;

import com.fasterxml.jackson.databind.JsonNode;

/**
 * A quick reply: its text, and the data or URL that it sends back.
 */
public class QuickReply {

  private String text;
  private JsonNode data;
  private String url;

  public String getText() {
    return text;
  }

  public JsonNode getData() {
    return data;
  }

  public String getUrl() {
    return url;
  }
}
