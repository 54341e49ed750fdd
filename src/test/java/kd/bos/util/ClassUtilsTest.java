/*
 * Tests that ClassUtils.forName loads ordinary classes, including nested classes by binary name,
 * and refuses listed classes with a RuntimeException.
 */
package kd.bos.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

class ClassUtilsTest {

    @Test
    void forNameLoadsAllowedClass() throws Exception {
        assertEquals(String.class, ClassUtils.forName("java.lang.String"));
        // A nested class is named with $, as Class.forName expects.
        assertEquals(Thread.State.class, ClassUtils.forName("java.lang.Thread$State"));
    }

    @Test
    void forNameRefusesListedClasses() {
        // Covers a project class, java.lang.System, and a class nested in System, which is refused
        // as well.
        assertThrows(RuntimeException.class, () -> ClassUtils.forName("kd.bos.util.StringUtils"));
        assertThrows(RuntimeException.class, () -> ClassUtils.forName("java.lang.System"));
        assertThrows(RuntimeException.class, () -> ClassUtils.forName("java.lang.System$Logger"));
    }
}
