/*
 * Wraps the app's private "preference" SharedPreferences store with typed getters and setters for
 * profile, playback, cast and analytics keys. Closed-caption language choices are kept per profile
 * as one JSON list under KEY_SELECTED_CC. getSelectedLanguage and setSelectedLanguage both parse
 * that list lazily with Gson and share the result through cachedSettings, so once either has run
 * the in-memory copy is used instead of the stored string. The constructor also records whether
 * the installed package has been updated since it was first installed.
 */
package nz.co.obretor.ondemand;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import kotlin.collections.CollectionsKt;

public final class Preference {
    public HashMap<String, Integer> cachedCounts;
    /**
     * Parsed copy of the KEY_SELECTED_CC JSON. It is null until the first read or write; once set,
     * getSelectedLanguage no longer rereads preferences.
     */
    public CCSettings cachedSettings;
    /**
     * Opened in private mode under the name "preference"; every getter and setter here reads or
     * writes this store.
     */
    public final SharedPreferences prefs;
    public HashMap<String, Integer> selectedLanguages;
    /**
     * True when the package's first-install time equals its last-update time, meaning no update
     * has been installed since; any failure reading package info yields false.
     */
    public final boolean isFirstInstall;

    /**
     * One profile-to-language pair; the SerializedName keys fix the JSON field names, so renaming
     * the Java fields does not change stored data.
     */
    public static final class CCSetting implements Serializable {
        @SerializedName("language")
        private String language;
        @SerializedName("profileId")
        private String profileId;

        public final String getLanguage() {
            return this.language;
        }

        public final String getProfileId() {
            return this.profileId;
        }

        public final void setLanguage(String language) {
            this.language = language;
        }

        public final void setProfileId(String profileId) {
            this.profileId = profileId;
        }
    }

    /**
     * Root of the stored JSON, e.g. {"settings":[{"language":"en","profileId":"p1"}]}; the list
     * starts empty so a fresh instance can be iterated without a null check.
     */
    public static final class CCSettings implements Serializable {
        @SerializedName("settings")
        private List<CCSetting> settings = CollectionsKt.emptyList();

        public final List<CCSetting> getSettings() {
            return this.settings;
        }

        public final void setSettings(List<CCSetting> settings) {
            this.settings = settings;
        }
    }

    public Preference(Context context) {
        boolean firstInstall;
        this.prefs = context.getSharedPreferences("preference", Context.MODE_PRIVATE);
        try {
            firstInstall = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).firstInstallTime == context.getPackageManager().getPackageInfo(context.getPackageName(), 0).lastUpdateTime;
        } catch (Exception e) {
            firstInstall = false;
        }
        this.isFirstInstall = firstInstall;
        this.cachedCounts = new HashMap<>();
        this.selectedLanguages = new HashMap<>();
    }

    public final String getCurrentProfileId() {
        // Null when no profile has been chosen, which makes getSelectedLanguage return null and
        // setSelectedLanguage do nothing.
        return prefs.getString("KEY_CURRENT_PROFILE_ID", null);
    }

    public final boolean getShouldShowProfilePromo() {
        return prefs.getBoolean("KEY_NEED_TO_SHOW_PROFILE_PROMO", false);
    }

    public final String getSegmentSessionId() {
        String sessionId = prefs.getString("KEY_SEGMENT_SESSIONID", "");
        // Guarantees a non-null result, with an absent key also giving an empty string.
        return sessionId != null ? sessionId : "";
    }

    public final String getSelectedLanguage() {
        String language;
        // Lazy load: a missing key or JSON that Gson cannot parse gives an empty settings list
        // instead of an error.
        if (cachedSettings == null) {
            CCSettings loaded;
            String json = prefs.getString("KEY_SELECTED_CC", null);
            if (json == null) {
                loaded = new CCSettings();
            } else {
                try {
                    loaded = new GsonBuilder().create().fromJson(json, CCSettings.class);
                } catch (Exception e) {
                    loaded = new CCSettings();
                }
            }
            cachedSettings = loaded;
        }
        CCSettings current = cachedSettings;
        CCSetting match = null;
        if (current != null) {
            Iterator<CCSetting> it = current.getSettings().iterator();
            while (true) {
                if (!it.hasNext()) {
                    break;
                }
                CCSetting setting = it.next();
                // Entries with a null profileId are skipped and the first match for the current
                // profile wins, so with no current profile nothing matches. Example:
                // [{p1,en},{p2,mi}] with current profile p2 returns "mi".
                if (setting.getProfileId() != null && Objects.equals(setting.getProfileId(), getCurrentProfileId())) {
                    match = setting;
                    break;
                }
            }
        }
        if (match == null) {
            language = null;
        } else {
            language = match.getLanguage();
        }
        return language;
    }

    public final void setCurrentProfileId(String profileId) {
        prefs.edit().putString("KEY_CURRENT_PROFILE_ID", profileId).apply();
    }

    public final void setPlayVideoUsingData(boolean enabled) {
        prefs.edit().putBoolean("key_play_video_using_data", enabled).apply();
    }

    public final void setSeenCastOverlay(boolean seen) {
        prefs.edit().putBoolean("KEY_SEEN_CAST_OVERLAY", seen).apply();
    }

    public final void setSelectedLanguage(String selected) {
        String currentProfileId = getCurrentProfileId();
        // Without a current profile the choice cannot be keyed, so the call is silently ignored.
        if (currentProfileId != null) {
            String storedJson = prefs.getString("KEY_SELECTED_CC", null);
            CCSettings ccSettings = cachedSettings;
            // Same fallback as in getSelectedLanguage: missing or unparsable JSON starts from an
            // empty list.
            if (ccSettings == null) {
                if (storedJson == null) {
                    ccSettings = new CCSettings();
                } else {
                    try {
                        ccSettings = new GsonBuilder().create().fromJson(storedJson, CCSettings.class);
                    } catch (Exception e) {
                        ccSettings = new CCSettings();
                    }
                }
            }
            Iterable<CCSetting> settings = ccSettings.getSettings();
            ArrayList<CCSetting> otherProfileSettings = new ArrayList<>();
            // Keep the entries of every other profile
            for (CCSetting setting : settings) {
                if (!Objects.equals(setting.getProfileId(), currentProfileId)) {
                    otherProfileSettings.add(setting);
                }
            }
            // Dropping every entry for this profile before appending one new entry keeps at most
            // one entry per profile. For example, [{p1,en},{p2,fr}] with current profile p2 and
            // "mi" becomes [{p1,en},{p2,mi}].
            List<CCSetting> updatedSettings = CollectionsKt.toMutableList(otherProfileSettings);
            CCSetting ccSetting = new CCSetting();
            ccSetting.setProfileId(currentProfileId);
            ccSetting.setLanguage(selected);
            updatedSettings.add(ccSetting);
            ccSettings.setSettings(updatedSettings);
            // The cache is updated before the write, so later reads see the new language even
            // though apply() persists asynchronously.
            cachedSettings = ccSettings;
            String json = new GsonBuilder().create().toJson(ccSettings, CCSettings.class);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("KEY_SELECTED_CC", json);
            editor.apply();
        }
    }

    public final void setToggleUpdateTime(long time) {
        prefs.edit().putLong("KEY_TOGGLE_UPDATE", time).apply();
    }
}
