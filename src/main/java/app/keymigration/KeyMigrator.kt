/*
 * Walks the migration sources in list order and sorts each one by the state it reports. Disabled
 * sources are collected as successes. A pending source, or one whose state check throws
 * ApiException, ends the run in fail, which sends a failure event and throws MigrationException.
 * The result returned depends only on whether a callback was supplied.
 */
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

  /**
   * Example: states DISABLED, DISABLED, PENDING give a failure event listing two successes with
   * the third as failed, then an exception, so no success event is sent.
   */
  override fun run(): MigrationResult {
    val total = migrations.size
    val countMessage = "$total" + StringDecoder.formatPair("",
      (DecoderKey.value() xor 0x10713c4f).toChar(),
      (StringKey.value() xor 0x1006ed27).toChar())
    val succeeded = mutableListOf<String>()

    for (m in migrations) {
      val runMessage = StringDecoder.format("",
        (DecoderKey.value() xor 0x10713ce9).toChar(),
        (StringKey.value() xor 0x1006edb8).toChar(),
        (CipherKey.value() xor 0x286f93b6).toChar()) + MigrationStrings.describe(m)
      try {
        when (m.state()) {
          MigrationStateSource.State.ENABLED -> {
            val enabledMessage = StringDecoder.formatPair("",
              (StringKey.value() xor 0x1006ed96).toChar(),
              (DecoderKey.value() xor 0x10713c46).toChar()) + MigrationStrings.describe(m)
          }
          // Only this branch adds to succeeded, so the success event lists disabled sources alone.
          MigrationStateSource.State.DISABLED -> {
            succeeded += MigrationStrings.describe(m)
          }
          MigrationStateSource.State.PENDING -> {
            fail(succeeded, MigrationStrings.describe(m), null)
          }
        }
      } catch (e: ApiException) {
        // The ApiException is passed on so the thrown MigrationException wraps it as its cause.
        fail(succeeded, MigrationStrings.describe(m), e)
      }
    }
    // Reached only when no source stopped the run, and an empty list sends no event.
    if (succeeded.isNotEmpty()) {
      listener?.onEvent(MigrationEventSuccess(succeeded))
    }
    // A null callback yields ResultFailure even when every source succeeded.
    return if (callback != null) {
      ResultSuccess(callback)
    } else {
      ResultFailure(true)
    }
  }

  /**
   * Declared Nothing, so every call ends in a thrown exception.
   */
  private fun fail(list: List<String>, migration: String, cause: ApiException?): Nothing {
    val msg = StringDecoder.formatPair("",
      (MaskKey.value() xor 0x94825383.toInt()).toChar(),
      (StringKey.value() xor 0x1006ed2f).toChar()) + migration +
      StringDecoder.format("",
        (StringKey.value() xor 0x1006ed03).toChar(),
        (StringKey.value() xor 0x1006ed75).toChar(),
        (StringKey.value() xor 0x1006ed23).toChar())
    // The listener hears of the failure before the throw, with the successes gathered up to this
    // source.
    listener?.onEvent(MigrationEventFailure(succeeded = list, failed = migration))
    if (cause != null) {
      throw MigrationException(StringDecoder.formatPair("",
        (StringKey.value() xor 0x1006ed00).toChar(),
        (MaskKey.value() xor 0x9482534e.toInt()).toChar()) + migration, cause)
    } else {
      throw MigrationException(StringDecoder.format("",
        (DecoderKey.value() xor 0x10713c4d).toChar(),
        (DecoderKey.value() xor 0x10713c02).toChar(),
        (StringKey.value() xor 0x1006ed26).toChar()) + migration)
    }
  }
}
