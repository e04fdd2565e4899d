/*
 * Builds one static Jackson ObjectMapper when the class loads, which reads enum names it cannot
 * match as null instead of failing.
 */
package json.mapper;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * The one Jackson mapper of the app. It reads the backend's models by bean property and skips
 * properties it does not know.
 */
public class ObjectMapperProvider {

    private static final ObjectMapper mapper = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
            .configure(DeserializationFeature.READ_UNKNOWN_ENUM_VALUES_AS_NULL, true);

    /**
     * Every caller gets this same instance, so reconfiguring it affects all of them.
     */
    public static ObjectMapper getMapper() {
        return mapper;
    }
}
