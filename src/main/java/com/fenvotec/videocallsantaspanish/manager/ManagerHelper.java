/*
 * Maps lowercased names to the variant lists parsed from a string array resource. The map starts
 * empty, so open() must run before getNames returns anything, and each open() rebuilds the map
 * from scratch. getNames lowercases its argument the same way, so lookups ignore letter case. It
 * returns a fresh copy, so callers can change the list without touching the map.
 */
package com.fenvotec.videocallsantaspanish.manager;

import android.content.Context;

import com.fenvotec.videocallsantaspanish.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The name variants stored for each name (R.array.name_variants, items "Name=Variant,Variant"),
 * read by open().
 */
public final class ManagerHelper {

    private static ManagerHelper instance;

    private final Context context;
    private final Map<String, List<String>> variants = new HashMap<String, List<String>>();

    private ManagerHelper(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized ManagerHelper getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new ManagerHelper(context);
        }
        return instance;
    }

    public void open() {
        variants.clear();
        for (String item : context.getResources().getStringArray(R.array.name_variants)) {
            // Every item needs an '='. Without one, indexOf gives -1 and substring(0, -1) throws.
            // For example, "Ana=Anita,Anabel" gives the key "ana" and the list [Anita, Anabel]. A
            // later item with the same key replaces the earlier one.
            int separator = item.indexOf('=');
            variants.put(item.substring(0, separator).toLowerCase(Locale.ROOT),
                    Arrays.asList(item.substring(separator + 1).split(",")));
        }
    }

    /** The variants stored for downloadName (any letter case), or an empty list. */
    public List<String> getNames(String downloadName) {
        List<String> names = downloadName == null ? null : variants.get(downloadName.toLowerCase(Locale.ROOT));
        return names == null ? new ArrayList<String>() : new ArrayList<String>(names);
    }
}
