/*
 * Derives a migration state from a private shared-preferences file. Without the legacy keys the
 * state is pending; otherwise a checker decides between enabled and disabled.
 */
package app.keymigration

import android.content.Context
import android.content.ContextWrapper
import android.content.SharedPreferences

import org.slf4j.LoggerFactory

class MigrationStateProvider(private val context: Context) : MigrationStateSource {
  private val logger = LoggerFactory.getLogger(MigrationStateProvider::class.java)!!

  override fun state(): MigrationStateSource.State {
    val prefs = context.openPref()
    // Legacy keys count as present only when the first key has a value and the second is absent,
    // so having both also means pending.
    return if (prefs.hasLegacyKeys()) {
      // The checker gets both a wrapped store and the raw preferences, and a true result means
      // enabled.
      if (checker().check(preferenceStore(prefs), prefs)) {
        MigrationStateSource.State.ENABLED
      } else {
        MigrationStateSource.State.DISABLED
      }
    } else {
      MigrationStateSource.State.PENDING
    }
  }

  private fun SharedPreferences.hasLegacyKeys(): Boolean = this.let {
    it.getString(StringDecoder.formatPair("",
      (CipherKey.value() xor 0x286f93d1).toChar(),
      (CipherKey.value() xor 0x286f93b4).toChar()), null) != null &&
      it.getString(StringDecoder.format("",
        (DecoderKey.value() xor 0x10713cee).toChar(),
        (StringKey.value() xor 0x1006edfe).toChar(),
        (DecoderKey.value() xor 0x10713c43).toChar()), null) == null
  }

  private fun Context.openPref(): SharedPreferences =
    this.getSharedPreferences(StringDecoder.formatPair("",
      (MaskKey.value() xor 0x9482537f.toInt()).toChar(),
      (CipherKey.value() xor 0x286f93b0).toChar()), Context.MODE_PRIVATE)

  /**
   * Each call builds a new checker around a fresh ContextWrapper of the stored context.
   */
  fun checker(): PreferenceStore =
    MigrationChecker(ContextWrapper(context))

  fun preferenceStore(prefs: SharedPreferences): PreferenceStore =
    PreferencesWrapper(prefs)
}
