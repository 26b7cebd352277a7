/*
 * Gives callers one unchecked type to catch; the constructors mirror RuntimeException, so a
 * wrapped failure stays reachable through getCause.
 */
package lordaro.chatbot;

/**
 * Unchecked error raised when a message can't be read or delivered to the chat platform.
 */
public class ChatBotException extends RuntimeException {

  public ChatBotException(Throwable cause) {
    super(cause);
  }

  public ChatBotException(String message) {
    super(message);
  }

  public ChatBotException(String message, Throwable cause) {
    super(message, cause);
  }
}
