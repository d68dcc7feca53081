package dev.b3nedikt.restring

import java.util.Locale

/**
 * Stand-in for the Restring library (string resources replaced at run time), which is not
 * served: it keeps the strings put for each locale and the locale they are read in.
 */
object Restring {

    private val stringsByLocale = HashMap<Locale, MutableMap<String, String>>()

    /** The locale whose strings the app shows. */
    var locale: Locale = Locale.getDefault()

    /**
     * The strings are only stored; nothing here serves them, unlike the library's wrapped
     * resources.
     */
    fun putStrings(locale: Locale, strings: Map<String, String>) {
        stringsByLocale.getOrPut(locale) { HashMap() }.putAll(strings)
    }
}
