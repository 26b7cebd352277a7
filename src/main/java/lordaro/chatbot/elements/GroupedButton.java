/*
 * A getter-only holder whose buttons reuse LabelUrl pairs; fields stay null unless filled
 * reflectively, as Jackson does.
 */
package lordaro.chatbot.elements;

import java.util.List;

/**
 * A message with its buttons.
 */
public class GroupedButton {

  private String message;
  private List<LabelUrl> buttons;

  public String getMessage() {
    return message;
  }

  public List<LabelUrl> getButtons() {
    return buttons;
  }
}
