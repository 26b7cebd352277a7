/*
 * A getter-only holder read through TYPE_LIST_CAROUSEL; a key missing from the JSON leaves its
 * field null, including the quick-reply list.
 */
package lordaro.chatbot.elements;

import java.util.List;

/**
 * One carousel card from the assistant's context: a message, an image and its quick replies.
 */
public class Carousel {

  private String message;
  private String image;
  private List<QuickReply> quickReply;

  public String getMessage() {
    return message;
  }

  public String getImage() {
    return image;
  }

  public List<QuickReply> getQuickReply() {
    return quickReply;
  }
}
