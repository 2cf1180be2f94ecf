/*
 * Listeners receive migration events: a success lists the succeeded names, and a failure adds the
 * one that failed.
 */
package app.keymigration

fun interface MigrationListener {
  fun onEvent(event: MigrationEvent)
}

sealed interface MigrationEvent

data class MigrationEventSuccess(val succeeded: List<String>) : MigrationEvent

data class MigrationEventFailure(val succeeded: List<String>, val failed: String) : MigrationEvent
