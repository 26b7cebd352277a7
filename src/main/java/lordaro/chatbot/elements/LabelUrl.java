/*
 * A getter-only holder read through TYPE_LIST_LABELURL; either field is null when its key is
 * missing.
 */
package lordaro.chatbot.elements;

/**
 * A label and the URL it stands for: an image, a file or a button.
 */
public class LabelUrl {

  private String label;
  private String url;

  public String getLabel() {
    return label;
  }

  public String getUrl() {
    return url;
  }
}
