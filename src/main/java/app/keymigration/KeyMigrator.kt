package app.keymigration

import com.assaabloy.mobilekeys.api.MigrationException
import com.assaabloy.mobilekeys.api.MobileKeysCallback
import com.assaabloy.mobilekeys.api.internal.util.ApiException

import org.slf4j.LoggerFactory

class KeyMigrator(
  private val migrations: List<MigrationStateSource>,
  private val listener: MigrationListener? = null,
  private val callback: MobileKeysCallback? = null
) : MigrationRunner {

  private val logger = LoggerFactory.getLogger(KeyMigrator::class.java)!!

  override fun run(): MigrationResult {
    val total = migrations.size
    val countMessage = "$total" + u3c1u3c1u3c1u3c1u3b6u3c1u3c1.ЗЗЗЗ041704170417("",
      (u3c2u3c2u3c2u3cdu3c2u3c2u3c2.љљ0459љ0459љ0459() xor 0x10713c4f).toChar(),
      (u3c2u3cdu3cdu3c2u3c2u3c2u3c2.љ0459љ04590459љ0459() xor 0x1006ed27).toChar())
    val succeeded = mutableListOf<String>()

    for (m in migrations) {
      val runMessage = u3c1u3c1u3c1u3c1u3b6u3c1u3c1.ЗЗ0417З041704170417("",
        (u3c2u3c2u3c2u3cdu3c2u3c2u3c2.љљ0459љ0459љ0459() xor 0x10713ce9).toChar(),
        (u3c2u3cdu3cdu3c2u3c2u3c2u3c2.љ0459љ04590459љ0459() xor 0x1006edb8).toChar(),
        (u3c2u3cdu3c2u3c2u3c2u3c2u3c2.љљљ0459љљ0459() xor 0x286f93b6).toChar()) + MigrationStrings.describe(m)
      try {
        when (m.state()) {
          MigrationStateSource.State.ENABLED -> {
            val enabledMessage = u3c1u3c1u3c1u3c1u3b6u3c1u3c1.ЗЗЗЗ041704170417("",
              (u3c2u3cdu3cdu3c2u3c2u3c2u3c2.љ0459љ04590459љ0459() xor 0x1006ed96).toChar(),
              (u3c2u3c2u3c2u3cdu3c2u3c2u3c2.љљ0459љ0459љ0459() xor 0x10713c46).toChar()) + MigrationStrings.describe(m)
          }
          MigrationStateSource.State.DISABLED -> {
            succeeded += MigrationStrings.describe(m)
          }
          MigrationStateSource.State.PENDING -> {
            fail(succeeded, MigrationStrings.describe(m), null)
          }
        }
      } catch (e: ApiException) {
        fail(succeeded, MigrationStrings.describe(m), e)
      }
    }
    if (succeeded.isNotEmpty()) {
      listener?.onEvent(MigrationEventSuccess(succeeded))
    }
    return if (callback != null) {
      ResultSuccess(callback)
    } else {
      ResultFailure(true)
    }
  }

  private fun fail(list: List<String>, migration: String, cause: ApiException?): Nothing {
    val msg = u3c1u3c1u3c1u3c1u3b6u3c1u3c1.ЗЗЗЗ041704170417("",
      (u3c2u3c2u3cdu3c2u3c2u3c2u3c2.љљ04590459љљ0459() xor 0x94825383.toInt()).toChar(),
      (u3c2u3cdu3cdu3c2u3c2u3c2u3c2.љ0459љ04590459љ0459() xor 0x1006ed2f).toChar()) + migration +
      u3c1u3c1u3c1u3c1u3b6u3c1u3c1.ЗЗ0417З041704170417("",
        (u3c2u3cdu3cdu3c2u3c2u3c2u3c2.љ0459љ04590459љ0459() xor 0x1006ed03).toChar(),
        (u3c2u3cdu3cdu3c2u3c2u3c2u3c2.љ0459љ04590459љ0459() xor 0x1006ed75).toChar(),
        (u3c2u3cdu3cdu3c2u3c2u3c2u3c2.љ0459љ04590459љ0459() xor 0x1006ed23).toChar())
    listener?.onEvent(MigrationEventFailure(succeeded = list, failed = migration))
    if (cause != null) {
      throw MigrationException(u3c1u3c1u3c1u3c1u3b6u3c1u3c1.ЗЗЗЗ041704170417("",
        (u3c2u3cdu3cdu3c2u3c2u3c2u3c2.љ0459љ04590459љ0459() xor 0x1006ed00).toChar(),
        (u3c2u3c2u3cdu3c2u3c2u3c2u3c2.љљ04590459љљ0459() xor 0x9482534e.toInt()).toChar()) + migration, cause)
    } else {
      throw MigrationException(u3c1u3c1u3c1u3c1u3b6u3c1u3c1.ЗЗ0417З041704170417("",
        (u3c2u3c2u3c2u3cdu3c2u3c2u3c2.љљ0459љ0459љ0459() xor 0x10713c4d).toChar(),
        (u3c2u3c2u3c2u3cdu3c2u3c2u3c2.љљ0459љ0459љ0459() xor 0x10713c02).toChar(),
        (u3c2u3cdu3cdu3c2u3c2u3c2u3c2.љ0459љ04590459љ0459() xor 0x1006ed26).toChar()) + migration)
    }
  }
}
