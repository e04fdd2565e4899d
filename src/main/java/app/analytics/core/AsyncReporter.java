/*
 * Queues reports of a subclass-defined type, saves them through a subclass-created store, and
 * sends them one at a time in background passes. The constructor loads stored reports and then
 * calls scheduleFlush. scheduleFlush starts a pass only when the reporter is not paused and cursor
 * is negative. sendNext walks the list from cursor and hands each unreported item to sendReport,
 * and markReported chains the next sendNext. When nothing is left or the network is down,
 * flushReports saves the list and retries after a doubling delay. This class changes reports,
 * cursor and delay only while holding the instance lock.
 */
package app.analytics.core;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class AsyncReporter<T extends ReportInfo> {
    // == FIELDS ==
    public final List<T> reports = new ArrayList<>();
    public final Store<List<T>> reportStore;
    public final Runnable flushTask;
    public final EventListener<NetworkStateEvent> stateListener;
    /**
     * Milliseconds before the next delayed flush; it is reset to 10000 when idle and doubled after
     * each pass that ends with reports left.
     */
    public long delay;
    public boolean paused;
    /**
     * Index of the next report a pass examines; -1 means no pass is running, which scheduleFlush
     * requires before it starts one.
     */
    public int cursor;

    // == CONSTRUCTORS ==
    public AsyncReporter() {
        flushTask = new BackgroundTask() {
            @Override
            public final void execute() {
                AsyncReporter.scheduleFlush(AsyncReporter.this);
            }
        };
        stateListener = new EventListener<NetworkStateEvent>() {
            @Override
            public final void onEvent(NetworkStateEvent networkStateEvent) {
                if (networkStateEvent.connected) {
                    AsyncReporter.scheduleFlush(AsyncReporter.this);
                }
            }
        };
        // A connectivity event that reports connected triggers a flush attempt through
        // stateListener.
        EventBus.getInstance().subscribe("com.flurry.android.sdk.NetworkStateEvent", stateListener);
        reportStore = createStore();
        delay = 10000L;
        cursor = -1;

        // load the stored reports in the background
        AgentContext.getInstance().postOnBackgroundHandler(new BackgroundTask() {
            @Override
            public final void execute() {
                List<T> pending = reports;
                List<T> loaded;
                synchronized (AsyncReporter.this) {
                    // The store is read under the lock, so no pass sees a partly filled list.
                    Threads.assertBackground();
                    loaded = reportStore.read();
                    if (loaded != null) {
                        pending.addAll(loaded);
                    }
                }

                // Starts the first send pass once the stored reports are in the list.
                scheduleFlush(AsyncReporter.this);
            }
        });
    }

    // == PUBLIC METHODS ==
    public static void scheduleFlush(AsyncReporter reporter) {
        synchronized (reporter) {
            if (!reporter.paused && reporter.cursor < 0) {
                reporter.removeExpired();
                if (reporter.reports.isEmpty()) {
                    reporter.delay = 10000L;
                    reporter.cursor = -1;
                } else {
                    // Setting cursor to 0 marks a pass as running, so later scheduleFlush calls do
                    // nothing until flushReports resets it.
                    reporter.cursor = 0;
                    AgentContext.getInstance().postOnBackgroundHandler(new SendNextTask(reporter));
                }
            }
        }
    }

    public static void sendNext(AsyncReporter reporter) {
        synchronized (reporter) {
            // send the next report
            ReportInfo report = null;
            Threads.assertBackground();
            if (NetworkMonitor.getInstance().connected) {
                // search for next report
                while (reporter.cursor < reporter.reports.size()) {
                    // cursor moves past the chosen report, so the next call resumes after it; e.g.
                    // with [sent, unsent, unsent] and cursor 0, this picks index 1 and leaves
                    // cursor at 2.
                    ReportInfo candidate = (ReportInfo) reporter.reports.get(reporter.cursor++);
                    if (!candidate.reported) {
                        report = candidate;
                        break;
                    }
                }
            }

            // The pass ends here when the device is offline or the scan reached the end of the
            // list.
            if (report == null) {
                // nothing left to send, persist the remaining reports
                reporter.flushReports();
            } else {
                reporter.sendReport(report);
            }
        }
    }

    public abstract void sendReport(T report);

    // == ABSTRACT METHODS ==
    public abstract Store<List<T>> createStore();

    // == HELPER METHODS ==
    public final synchronized void removeExpired() {
        // Drops reports already sent, reports retried more than their maximum, and reports past
        // expiry that were tried at least once; an expired report with zero retries stays.
        Iterator<T> iterator = reports.iterator();
        while (iterator.hasNext()) {
            ReportInfo report = iterator.next();
            if (report.reported) {
                iterator.remove();
            } else if (report.retries > report.getMaxRetries()) {
                iterator.remove();
            } else if (System.currentTimeMillis() > report.expiry && report.retries > 0) {
                iterator.remove();
            }
        }
    }

    /**
     * Marks the report sent and posts sendNext, which continues the pass from the current cursor.
     */
    public final synchronized void markReported(T report) {
        report.reported = true;
        AgentContext.getInstance().postOnBackgroundHandler(new BackgroundTask() {
            @Override
            public final void execute() {
                sendNext(AsyncReporter.this);
            }
        });
    }

    public final void flushReports() {
        // flush the reports
        synchronized (this) {
            removeExpired();
            List<T> pending = reports;
            synchronized (this) {
                Threads.assertBackground();
                // The store gets a copy, so later changes to reports do not alter what was
                // written.
                ArrayList<T> tmp = new ArrayList<>(pending);
                reportStore.write(tmp);
            }

            if (paused) {
                delay = 10000L;
            } else {
                if (reports.isEmpty()) {
                    delay = 10000L;
                } else {
                    // The delay doubles before it is posted, so from the 10000 ms start the
                    // retries wait 20000, 40000 and 80000 ms, until a pass ends with the list
                    // empty or the reporter paused.
                    delay <<= 1;
                    AgentContext.getInstance().postOnBackgroundHandlerDelayed(flushTask, delay);
                }
            }

            // Resetting cursor ends the pass, so the delayed flushTask or a reconnect can start
            // another.
            cursor = -1;
        }
    }
}
