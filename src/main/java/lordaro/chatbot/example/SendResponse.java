/*
 * Reads the response file before any Spring context starts, so a bad path or invalid JSON fails
 * before the bot is registered. The context is closed by try-with-resources after the single send.
 */
package lordaro.chatbot.example;

import com.ibm.cloud.sdk.core.util.GsonSingleton;
import com.ibm.watson.assistant.v1.model.MessageResponse;

import lordaro.chatbot.ChatBotConfiguration;
import lordaro.chatbot.Messenger;

import java.nio.file.Files;
import java.nio.file.Path;

import org.springframework.context.annotation.AnnotationConfigApplicationContext;

/**
 * Example start: registers the bot with Cronchat, then sends the assistant response read from a
 * JSON file to a conversation. Arguments: CONVERSATION_ID FILE.
 */
public class SendResponse {

  public static void main(String[] args) throws Exception {
    // With fewer than two arguments this line fails at args[1] with
    // ArrayIndexOutOfBoundsException; the Watson SDK's Gson maps the JSON onto MessageResponse.
    MessageResponse response = GsonSingleton.getGson().fromJson(Files.readString(Path.of(args[1])), MessageResponse.class);
    try (AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext(ChatBotConfiguration.class)) {
      Messenger messenger = context.getBean(Messenger.class);
      messenger.sendWatsonMessage(args[0], response);
      System.out.println("Sent " + args[1] + " to conversation " + args[0] + " on " + messenger.getPlatform());
    }
  }
}
