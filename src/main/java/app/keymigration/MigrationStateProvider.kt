package app.keymigration

import android.content.Context
import android.content.ContextWrapper
import android.content.SharedPreferences

import org.slf4j.LoggerFactory

class MigrationStateProvider(private val context: Context) : MigrationStateSource {
  private val logger = LoggerFactory.getLogger(MigrationStateProvider::class.java)!!

  override fun state(): MigrationStateSource.State {
    val prefs = context.openPref()
    return if (prefs.hasLegacyKeys()) {
      val release = if (checker().check(preferenceStore(prefs), prefs)) {
        MigrationStateSource.State.ENABLED
      } else {
        MigrationStateSource.State.DISABLED
      }
      release
    } else {
      MigrationStateSource.State.PENDING
    }
  }

  private fun SharedPreferences.hasLegacyKeys(): Boolean = this.let {
    it.getString(u3c1u3c1u3c1u3c1u3b6u3c1u3c1.ЗЗЗЗ041704170417("",
      (u3c2u3cdu3c2u3c2u3c2u3c2u3c2.љљљ0459љљ0459() xor 0x286f93d1).toChar(),
      (u3c2u3cdu3c2u3c2u3c2u3c2u3c2.љљљ0459љљ0459() xor 0x286f93b4).toChar()), null) != null &&
      it.getString(u3c1u3c1u3c1u3c1u3b6u3c1u3c1.ЗЗ0417З041704170417("",
        (u3c2u3c2u3c2u3cdu3c2u3c2u3c2.љљ0459љ0459љ0459() xor 0x10713cee).toChar(),
        (u3c2u3cdu3cdu3c2u3c2u3c2u3c2.љ0459љ04590459љ0459() xor 0x1006edfe).toChar(),
        (u3c2u3c2u3c2u3cdu3c2u3c2u3c2.љљ0459љ0459љ0459() xor 0x10713c43).toChar()), null) == null
  }

  private fun Context.openPref(): SharedPreferences =
    this.getSharedPreferences(u3c1u3c1u3c1u3c1u3b6u3c1u3c1.ЗЗЗЗ041704170417("",
      (u3c2u3c2u3cdu3c2u3c2u3c2u3c2.љљ04590459љљ0459() xor 0x9482537f.toInt()).toChar(),
      (u3c2u3cdu3c2u3c2u3c2u3c2u3c2.љљљ0459љљ0459() xor 0x286f93b0).toChar()), Context.MODE_PRIVATE)

  fun checker(): PreferenceStore =
    MigrationChecker(ContextWrapper(context))

  fun preferenceStore(prefs: SharedPreferences): PreferenceStore =
    PreferencesWrapper(prefs)
}
