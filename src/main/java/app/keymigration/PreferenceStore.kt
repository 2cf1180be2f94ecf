package app.keymigration

import android.content.ContextWrapper
import android.content.SharedPreferences

interface PreferenceStore {
  fun check(store: PreferenceStore, prefs: SharedPreferences): Boolean
}

/** The legacy preferences as stored. */
class PreferencesWrapper(private val prefs: SharedPreferences) : PreferenceStore {
  override fun check(store: PreferenceStore, prefs: SharedPreferences): Boolean =
    this.prefs.all.values.any { it is String && it.isNotEmpty() }
}

class MigrationChecker(private val context: ContextWrapper) : PreferenceStore {
  // Enabled while a stored legacy value is non-empty; disabled once every one is empty.
  override fun check(store: PreferenceStore, prefs: SharedPreferences): Boolean = store.check(this, prefs)
}
