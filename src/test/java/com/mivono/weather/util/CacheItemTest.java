/*
 * Tests how CacheItem delivers its callbacks and how an ItemRegistry tracks items by name. The
 * work runs off the main thread, and its callbacks reach the main looper: a result goes to
 * onPostExecute, a TaskException goes to onError, and a cancel before the task runs goes to
 * onCancelled, with onComplete last in each case. The last test expects that a new item with a
 * name already in the registry cancels the earlier one, and that per-name counts survive saveState
 * and restoreState.
 */
package com.mivono.weather.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;

import com.mivono.weather.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

@RunWith(RobolectricTestRunner.class)
public class CacheItemTest {

    /** Records its callbacks; fails with a TaskException when asked to. */
    static class Item extends CacheItem<String, Void, String> {
        final List<String> calls = new ArrayList<>();

        Item() {
        }

        Item(String name, ItemRegistry registry) {
            super(name, registry);
        }

        @Override
        public String doInBackground(String... params) throws TaskException {
            // A null first parameter is how the tests force the onError path.
            if (params[0] == null) {
                throw new TaskException("no input");
            }
            return params[0].toUpperCase();
        }

        @Override
        protected void onPostExecute(String result) {
            calls.add("result " + result);
        }

        @Override
        protected void onError(TaskException error) {
            calls.add("error " + error.getMessage());
        }

        @Override
        protected void onCancelled() {
            calls.add("cancelled");
            super.onCancelled();
        }

        @Override
        protected void onComplete() {
            calls.add("complete");
        }
    }

    /** Holds the submitted work until run() is called. */
    static class HeldExecutor implements Executor {
        /**
         * Only the last command is kept; each test submits exactly one.
         */
        Runnable held;

        @Override
        public void execute(Runnable command) {
            held = command;
        }
    }

    /**
     * Holds the submitted work, runs it on a real worker thread and joins it, then idles the main
     * looper. The callbacks queued from the worker only run on that idle, so the list returned
     * holds the full callback sequence.
     */
    private static List<String> runToEnd(Item item, String input) throws Exception {
        HeldExecutor executor = new HeldExecutor();
        item.executeOnExecutor(executor, input);
        Thread worker = new Thread(executor.held);
        worker.start();
        worker.join();
        shadowOf(Looper.getMainLooper()).idle();
        return item.calls;
    }

    @Test
    public void resultReachesTheMainThreadThenComplete() throws Exception {
        final Item item = new Item();
        item.execute("ok");
        AppHost.await(2000, () -> !item.calls.isEmpty());
        assertEquals(List.of("result OK", "complete"), item.calls);
        try {
            // A CacheItem runs once; this call is expected to throw IllegalStateException.
            item.execute("again");
            fail("a second execute must throw");
        } catch (IllegalStateException expected) {
        }
    }

    @Test
    public void taskExceptionGoesToOnErrorInsteadOfTheResult() throws Exception {
        assertEquals(List.of("error no input", "complete"), runToEnd(new Item(), null));
    }

    @Test
    public void cancelledBeforeItRunsCallsOnCancelled() throws Exception {
        Item item = new Item();
        HeldExecutor executor = new HeldExecutor();
        item.executeOnExecutor(executor, "late");
        // The held work has not started yet, so cancel is expected to succeed. Running it
        // afterwards must then yield "cancelled" rather than a result.
        assertTrue(item.cancel(true));
        executor.held.run();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("cancelled", "complete"), item.calls);
    }

    @Test
    public void registryReleasesTheEarlierItemOfTheSameNameAndKeepsCounts() throws Exception {
        ReferenceCache cache = new ReferenceCache();
        Item first = new Item("load", cache);
        HeldExecutor executor = new HeldExecutor();
        first.executeOnExecutor(executor, "a");
        Item second = new Item("load", cache);
        new Item("other", cache);
        // Only the second "load" item was created after the first had been submitted; this line
        // checks that doing so cancelled the first.
        assertTrue(first.isCancelled());
        assertEquals(List.of("result B", "complete"), runToEnd(second, "b"));

        Bundle saved = new Bundle();
        cache.saveState(saved);
        ReferenceCache restored = new ReferenceCache();
        restored.restoreState(saved);
        new Item("load", restored);
        Bundle again = new Bundle();
        restored.saveState(again);
        // "load" was registered by first, second and the item made after the restore, so 3 here
        // shows the count came through the Bundle. "other" was registered once, so it stays at 1.
        assertEquals(3, ((java.util.Map<?, ?>) again.getSerializable("map")).get("load"));
        assertEquals(1, ((java.util.Map<?, ?>) again.getSerializable("map")).get("other"));
    }
}
