/*
 * Builds the Spring context for the chat bot: it scans the package for components, loads
 * application.properties, and resolves placeholders in settings. It also holds one shared Jackson
 * mapper and the list types that context values are converted to.
 */
package lordaro.chatbot;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import lordaro.chatbot.elements.Carousel;
import lordaro.chatbot.elements.LabelUrl;
import lordaro.chatbot.elements.QuickReply;

import java.util.List;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.PropertySource;
import org.springframework.context.support.PropertySourcesPlaceholderConfigurer;

/**
 * Spring configuration of the messengers, and the Jackson types that read the assistant's context
 * values. Settings come from application.properties; a system property overrides the file.
 */
@Configuration
@ComponentScan("lordaro.chatbot")
@PropertySource("classpath:application.properties")
public class ChatBotConfiguration {

  public static final ObjectMapper OBJECT_MAPPER = new ObjectMapper();

  /**
   * The empty anonymous subclasses keep the full generic type, such as List<Carousel>, which
   * erasure would lose, so Jackson builds elements of the right class.
   */
  public static final TypeReference<List<Carousel>> TYPE_LIST_CAROUSEL = new TypeReference<List<Carousel>>() {};
  public static final TypeReference<List<LabelUrl>> TYPE_LIST_LABELURL = new TypeReference<List<LabelUrl>>() {};
  public static final TypeReference<List<QuickReply>> TYPE_LIST_QUICKREPLY = new TypeReference<List<QuickReply>>() {};

  /**
   * A setting left empty counts as unset and reaches the messenger as null.
   */
  @Bean
  public static PropertySourcesPlaceholderConfigurer placeholderConfigurer() {
    // The bean method is static so Spring can create this post-processor before the configuration
    // class, letting it resolve placeholders in every bean.
    PropertySourcesPlaceholderConfigurer configurer = new PropertySourcesPlaceholderConfigurer();
    configurer.setNullValue("");
    return configurer;
  }
}
