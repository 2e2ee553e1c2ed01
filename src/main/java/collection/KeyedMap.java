package collection;

import java.util.HashMap;

/** The map that MotionSpec keeps by property name. */
public class KeyedMap extends HashMap<Object, Object> {
}
