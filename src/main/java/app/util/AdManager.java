/*
 * Turns the country and team names of the feeds into display text. A name that matches an ISO
 * country's English name is translated to the device language, and anything else is title-cased as
 * it stands. The translation table is static and is rebuilt lazily whenever the default locale has
 * changed since the last build.
 */
package app.util;

import java.util.HashMap;
import java.util.Locale;

/**
 * Country and team names as the screens show them.
 */
public class AdManager {

    /**
     * Created lazily without locking. The instance holds no state of its own, since everything
     * lives in the static fields.
     */
    private static AdManager instance;
    /**
     * Country names in the device language, keyed by the English name as the feeds write it,
     * lowercased with hyphens and underscores read as spaces ("south-korea").
     */
    private static HashMap<String, String> countryNames;
    private static Locale preparedLocale;

    public static AdManager getInstance() {
        if (instance == null) {
            instance = new AdManager();
        }
        return instance;
    }

    /**
     * Builds the country names for the current default locale, once per locale.
     */
    public static synchronized void prepare() {
        Locale locale = Locale.getDefault();
        if (countryNames != null && locale.equals(preparedLocale)) {
            return;
        }
        HashMap<String, String> names = new HashMap<String, String>();
        for (String code : Locale.getISOCountries()) {
            Locale country = new Locale("", code);
            // The key is the normalised English name and the value is the name in the default
            // locale. If two codes share an English name, the later one wins.
            names.put(key(country.getDisplayCountry(Locale.ENGLISH)), country.getDisplayCountry(locale));
        }
        countryNames = names;
        preparedLocale = locale;
    }

    public boolean containsCountry(String name) {
        prepare();
        return name != null && countryNames.containsKey(key(name));
    }

    /**
     * The country in the device language, or else the name with hyphens as spaces and each word
     * capitalised, so "england" gives "England". Null stays null.
     */
    public String getCountryName(String name) {
        if (name == null) {
            return null;
        }
        prepare();
        String translated = countryNames.get(key(name));
        if (translated != null) {
            return translated;
        }
        StringBuilder result = new StringBuilder();
        // Only the first letter of each word changes, so "premier_league" gives "Premier League"
        // and "uSA" gives "USA". Runs of spaces collapse, and an empty piece left by a leading
        // hyphen is skipped.
        for (String word : name.trim().replace('-', ' ').replace('_', ' ').split(" +")) {
            if (word.length() == 0) {
                continue;
            }
            if (result.length() > 0) {
                result.append(' ');
            }
            result.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
        }
        return result.toString();
    }

    private static String key(String name) {
        return name.trim().toLowerCase(Locale.ENGLISH).replace('-', ' ').replace('_', ' ');
    }
}
