package app.keymigration

import com.assaabloy.mobilekeys.api.MobileKeysCallback

interface MigrationRunner {
  fun run(): MigrationResult
}

sealed interface MigrationResult

/** The migrations went through; the callback hears of the transactions that follow. */
data class ResultSuccess(val callback: MobileKeysCallback) : MigrationResult

data class ResultFailure(val retry: Boolean) : MigrationResult
