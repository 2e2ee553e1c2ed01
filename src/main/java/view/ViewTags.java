package view;

import java.util.WeakHashMap;

public abstract class ViewTags {
    public static final WeakHashMap tags = new WeakHashMap();
}
