/*
 * Checks how MigrationStateProvider derives its state from stored preferences and how KeyMigrator
 * turns its sources' states into a result and events. The preferences file and the two key names
 * are joined by StringDecoder from StringKey, MaskKey, CipherKey and DecoderKey values and fixed
 * constants. Each test writes values under those names and then reads the provider's state or runs
 * a migrator over it.
 */
package app.keymigration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import android.content.Context;
import android.content.SharedPreferences;

import com.assaabloy.mobilekeys.api.MigrationException;
import com.assaabloy.mobilekeys.api.MobileKeysCallback;
import com.assaabloy.mobilekeys.api.MobileKeysException;
import com.assaabloy.mobilekeys.api.internal.util.ApiException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class KeyMigratorTest {

    // The names MigrationStateProvider reads, built as it builds them.
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Opened in MODE_PRIVATE; the file name is the two chars that formatPair joins after an empty
     * prefix.
     */
    private final SharedPreferences prefs = context.getSharedPreferences(StringDecoder.formatPair("",
            (char) (MaskKey.value() ^ 0x9482537f), (char) (CipherKey.value() ^ 0x286f93b0)), Context.MODE_PRIVATE);
    /**
     * The legacy entry: its value, empty or not, decides between ENABLED and DISABLED in the first
     * test.
     */
    private final String legacyKey = StringDecoder.formatPair("",
            (char) (CipherKey.value() ^ 0x286f93d1), (char) (CipherKey.value() ^ 0x286f93b4));
    /**
     * Any value stored under this three-char name turns the state back to PENDING, as the first
     * test shows.
     */
    private final String migratedKey = StringDecoder.format("",
            (char) (DecoderKey.value() ^ 0x10713cee), (char) (StringKey.value() ^ 0x1006edfe),
            (char) (DecoderKey.value() ^ 0x10713c43));
    /**
     * Built from the Robolectric application context, which is the same context the preferences
     * above come from.
     */
    private final MigrationStateProvider provider = new MigrationStateProvider(context);
    /**
     * Collects every event a migrator reports through events::add, across all runs in one test.
     */
    private final List<MigrationEvent> events = new ArrayList<>();
    /**
     * ResultSuccess is a data class, so a result equals the expected one only if it holds this
     * very instance, because the anonymous class keeps Object's identity equals.
     */
    private final MobileKeysCallback callback = new MobileKeysCallback() {
        public void handleMobileKeysTransactionCompleted() {
        }

        public void handleMobileKeysTransactionFailed(MobileKeysException e) {
        }
    };

    @Test
    public void stateFollowsTheStoredLegacyPreferences() {
        // The order matters: nothing stored gives PENDING, a non-empty legacy value gives ENABLED,
        // an empty one gives DISABLED, and the later migrated value gives PENDING even though the
        // empty legacy value stays.
        assertEquals(MigrationStateSource.State.PENDING, provider.state());
        prefs.edit().putString(legacyKey, "card").commit();
        assertEquals(MigrationStateSource.State.ENABLED, provider.state());
        prefs.edit().putString(legacyKey, "").commit();
        assertEquals(MigrationStateSource.State.DISABLED, provider.state());
        prefs.edit().putString(migratedKey, "done").commit();
        assertEquals(MigrationStateSource.State.PENDING, provider.state());
    }

    @Test
    public void runReportsTheDisabledMigrationsAsSucceeded() throws Exception {
        prefs.edit().putString(legacyKey, "").commit();
        // With its only source DISABLED, run() succeeds with the given callback and reports one
        // success naming the source by its class's simple name.
        assertEquals(new ResultSuccess(callback), new KeyMigrator(List.of(provider), events::add, callback).run());
        assertEquals(List.of(new MigrationEventSuccess(List.of("MigrationStateProvider"))), events);
        // The same disabled source with a null listener and null callback gives a failure marked
        // for retry instead.
        assertEquals(new ResultFailure(true), new KeyMigrator(List.of(provider), null, null).run());
    }

    @Test
    public void aPendingOrFailingMigrationStopsTheRun() {
        prefs.edit().putString(legacyKey, "").commit();
        ApiException cause = new ApiException("unreadable");
        // A source whose state() throws, so the migrator meets an exception instead of a state.
        MigrationStateSource failing = () -> {
            throw cause;
        };
        MigrationStateSource pending = () -> MigrationStateSource.State.PENDING;
        // A PENDING source after a DISABLED one stops the run with a MigrationException that has
        // no cause.
        assertNull(assertThrows(MigrationException.class, () -> new KeyMigrator(List.of(provider, pending), events::add, callback).run()).getCause());
        // Here the exception thrown by state() becomes the cause of the MigrationException, kept
        // as the same instance.
        assertSame(cause, assertThrows(MigrationException.class, () -> new KeyMigrator(List.of(failing), events::add, callback).run()).getCause());
        // The pending run's failure lists the source that succeeded before it and names the
        // pending source through describe; Java reaches the Kotlin object through INSTANCE.
        assertEquals(new MigrationEventFailure(List.of("MigrationStateProvider"), MigrationStrings.INSTANCE.describe(pending)), events.get(0));
        // The two throwing runs report two events in all, the first being the pending run's
        // failure.
        assertEquals(2, events.size());
    }
}
