/*
 * Process-wide store of mods, built once from two string-array resources, with each mod's
 * favourite mark restored from SharedPreferences by name. Screens read and change the shared Mod
 * objects directly, and saveMods writes the current favourite names back. The instance is created
 * on the first getInstance call and reused after that.
 */
package valsanix.jljl.d5i.controller;

import android.app.Application;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import valsanix.jljl.d5i.R;

public class ModsProvider {
    private static final String PREFS = "mods";
    private static final String FAVORITES = "favorites";
    private static ModsProvider instance;

    private final SharedPreferences preferences;
    private final List<Mod> mods = new ArrayList<>();

    /**
     * Names and descriptions are paired by index, so the two arrays must match in order. A
     * descriptions array shorter than names throws here.
     */
    private ModsProvider(Application application) {
        preferences = application.getSharedPreferences(PREFS, Application.MODE_PRIVATE);
        // Marks are matched by name, so renaming a mod in the resources loses its saved mark, and
        // mods with duplicate names share one mark.
        Set<String> favorites = preferences.getStringSet(FAVORITES, new HashSet<>());
        Resources resources = application.getResources();
        String[] names = resources.getStringArray(R.array.mod_names);
        String[] descriptions = resources.getStringArray(R.array.mod_descriptions);
        for (int i = 0; i < names.length; i++) {
            Mod mod = new Mod(names[i], descriptions[i]);
            mod.favorite = favorites.contains(mod.name);
            mods.add(mod);
        }
    }

    /**
     * synchronized stops two threads from each building an instance. The first caller's
     * Application is kept, and later arguments are ignored.
     */
    public static synchronized ModsProvider getInstance(Application application) {
        if (instance == null) {
            instance = new ModsProvider(application);
        }
        return instance;
    }

    /**
     * Returns the live list rather than a copy, so positions in it are the indexes
     * ModDescriptionFragment receives.
     */
    public List<Mod> getMods() {
        return mods;
    }

    /**
     * Built anew on each call in the full list's order, so the favourites page keeps that order
     * and always reflects the current marks.
     */
    public List<Mod> getFavorites() {
        List<Mod> favorites = new ArrayList<>();
        for (Mod mod : mods) {
            if (mod.favorite) {
                favorites.add(mod);
            }
        }
        return favorites;
    }

    public void saveMods() {
        Set<String> favorites = new HashSet<>();
        for (Mod mod : getFavorites()) {
            favorites.add(mod.name);
        }
        // apply returns at once and writes to disk in the background. The set replaces whatever
        // was stored, so unmarked mods drop out.
        preferences.edit().putStringSet(FAVORITES, favorites).apply();
    }

    public static class Mod {
        public final String name;
        public final String description;
        /**
         * Mutable and shared: the description's checkbox writes it, and the lists and saveMods
         * read it.
         */
        public boolean favorite;

        Mod(String name, String description) {
            this.name = name;
            this.description = description;
        }

        @Override
        public String toString() {
            // ArrayAdapter shows each item through toString, so the lists display the name only.
            return name;
        }
    }
}
