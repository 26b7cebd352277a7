package lordaro.chatbot.elements;

/**
 * The kind of map URL that a platform builds from a location.
 */
public enum TypeUrl {
}
