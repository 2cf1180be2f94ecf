package app.keymigration

object MigrationStrings {
  /** A migration's name in events and messages. */
  fun describe(source: MigrationStateSource): String = source.javaClass.simpleName
}
