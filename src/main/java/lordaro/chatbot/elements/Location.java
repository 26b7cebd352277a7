package lordaro.chatbot.elements;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A location from the assistant's context. No platform here reads its coordinates.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Location {
}
