/*
 * Checks that Resources.getString returns translated text, with arguments filled in, through the
 * translation service.
 */
package kd.bos.util.resource;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class ResourcesTest {

    @Test
    void translatesThroughService() {
        assertEquals("Welcome", Resources.getString("Welcome", "welcome_0"));
        assertEquals("Welcome, Li (3)", Resources.getString("Hi", "welcome_1", "messages", "Li", 3));
        // With no args, the description "Hi %s" is expected back unformatted for a missing id.
        assertEquals("Hi %s", Resources.getString("Hi %s", "missing", "messages"));
    }
}
