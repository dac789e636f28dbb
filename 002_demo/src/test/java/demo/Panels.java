package demo;

import java.lang.reflect.Field;

/** Reaches a tab's private fields, as a user reaches them on the screen. */
class Panels {
    @SuppressWarnings("unchecked")
    static <T> T field(Object panel, String name) throws Exception {
        Field field = panel.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return (T) field.get(panel);
    }
}
