/*
 * Converts child names between display text and audio file names using fixed letter tables. format
 * swaps the gender marks for symbols and capitalizes the first character. fromFileName undoes the
 * file form: it drops the extension, turns "__" into spaces, and replaces each spelled-out pair
 * with its accented letter.
 */
package com.fenvotec.videocallsantaspanish.text;

/**
 * Display and file forms of a child's name. Names mark gender as "(m)"/"(f)", shown as ♂/♀. An
 * audio file name writes spaces as "__" and special letters spelled out (the pairs of
 * R.array.name_change_alphabet and R.array.name_special_alphabet), plus ".m4a".
 */
public final class NameFormatter {

    // The letter pairs of R.array.name_change_alphabet / R.array.name_special_alphabet.
    private static final String[] LETTERS = {"á", "é", "í", "ó", "ú", "ñ"};
    private static final String[] SPELLED = {"a_", "e_", "i_", "o_", "u_", "n_"};

    private NameFormatter() {
    }

    /** "ana (f)" becomes "Ana ♀". A null or empty name is returned as it is. */
    public static String format(String name) {
        if (name == null || name.isEmpty()) {
            return name;
        }
        String shown = name.replace("(m)", "♂").replace("(f)", "♀");
        // Only the first character changes, and toUpperCase uses the default locale. For example,
        // "josé (m)" becomes "José ♂".
        return shown.substring(0, 1).toUpperCase() + shown.substring(1);
    }

    /** The name an audio file name stands for: "mari_a__jose_.m4a" becomes "maría josé". */
    public static String fromFileName(String fileName) {
        // Double underscores become spaces before the spelled pairs are replaced. Otherwise the
        // "a_" in "mari_a__" would turn into "á" followed by a stray "_" instead of "maría ".
        String name = fileName.replace(".m4a", "").replace("__", " ");
        for (int i = 0; i < SPELLED.length; i++) {
            name = name.replace(SPELLED[i], LETTERS[i]);
        }
        return name;
    }
}
