package app.keymigration

/** Where a key migration stands. */
interface MigrationStateSource {
  fun state(): State

  enum class State { ENABLED, DISABLED, PENDING }
}
