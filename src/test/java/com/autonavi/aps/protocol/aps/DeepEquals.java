/*
 * Recursive assertion that two request bodies match. It walks nested objects through their public
 * instance fields and lists by index. Each failure message carries the dotted path down to the
 * differing value, such as body.cells[3].ta.
 */
package com.autonavi.aps.protocol.aps;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.List;

/** Compares two request bodies field by field through their public fields. */
public final class DeepEquals {
    private DeepEquals() {
    }

    public static void assertDeepEquals(String path, Object a, Object b) throws Exception {
        // Nulls, numbers, strings and booleans compare with equals, so an Integer against a Long
        // of the same value fails.
        if (a == null || b == null || a instanceof Number || a instanceof String || a instanceof Boolean) {
            assertEquals(path, a, b);
        } else if (a instanceof byte[]) {
            assertArrayEquals(path, (byte[]) a, (byte[]) b);
        } else if (a instanceof List) {
            List<?> x = (List<?>) a, y = (List<?>) b;
            assertEquals(path + ".size", x.size(), y.size());
            for (int i = 0; i < x.size(); i++) {
                assertDeepEquals(path + "[" + i + "]", x.get(i), y.get(i));
            }
        } else {
            assertEquals(path, a.getClass(), b.getClass());
            // Only public fields are visited, inherited ones included, and static fields are
            // skipped.
            for (Field f : a.getClass().getFields()) {
                if (!Modifier.isStatic(f.getModifiers())) {
                    assertDeepEquals(path + "." + f.getName(), f.get(a), f.get(b));
                }
            }
        }
    }
}
