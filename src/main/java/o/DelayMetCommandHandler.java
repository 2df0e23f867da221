/*
 * Carries one work item from its delay being met to its stop. startWork takes a wake lock and
 * loads the spec, then either proceeds at once or hands the spec to a constraint tracker.
 * handleDelayMet asks the processor to start the work and sets a ten-minute alarm. Tracker and
 * alarm callbacks are moved onto the main executor, and the stage counter turns repeated start or
 * stop requests into no-ops. Stop and reschedule requests go out as command intents on the serial
 * executor, and cleanUp drops the tracker, alarm and wake lock.
 */
package o;

import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executor;

/**
 * Command handler that processes a single work item once its delay is met.
 */
public class DelayMetCommandHandler
        implements ConstraintListener, AlarmTimer.ExecutionListener {

    /** Log tag purpose. */
    private static final String TAG = Tracer.tag("DelayMetCommandHandler");

    /**
     * Alarm time in milliseconds set while the work is enqueued in the processor.
     */
    private static final long WORK_PROCESSING_TIME_IN_MS = 10 * 60 * 1000L;

    private final Context context;
    private final int startId;
    private final StartStopToken token;
    private final WorkRegistry registry;
    private final ConstraintsTracker tracker;

    private final Executor mainExecutor;
    private final Executor serialExecutor;

    private final Object lock;
    /**
     * Stays null until startWork runs, so cleanUp checks for null before touching it.
     */
    private PowerManager.WakeLock wakeLock;
    /**
     * Taken from the spec in startWork; onExecuted(boolean) uses it to decide whether to request a
     * reschedule.
     */
    private boolean hasConstraints;
    /**
     * 0 means not started, 1 means handed to the processor, 2 means a stop was sent; the value
     * only moves forward.
     */
    private int stage;
    private final WorkGenerationalId workGenerationalId;

    /**
     * Creates command handler.
     *
     * @param context application context
     * @param startId work manager service command start id
     * @param token runtime handler token id
     * @param registry work registry
     */
    DelayMetCommandHandler(
            Context context,
            int startId,
            WorkRegistry registry,
            StartStopToken token) {

        this.context = context;
        this.startId = startId;
        this.registry = registry;
        this.token = token;
        this.workGenerationalId = token.getId();

        WorkSpecDao workSpecDao = registry.getDatabase().workSpecDao();
        mainExecutor = registry.getTaskExecutor().getMainExecutor();
        serialExecutor = registry.getTaskExecutor().getSerialExecutor();

        // Registers this handler as the tracker's listener, so constraint callbacks arrive in
        // onConstraintsChanged and onAllConstraintsMet.
        tracker = new ConstraintsTracker(workSpecDao, this);
        hasConstraints = false;
        stage = 0;

        lock = new Object();
    }

    @Override
    public void onConstraintsChanged(List<WorkSpec> workSpecs) {
        for (WorkSpec workSpec: workSpecs) {
            WorkGenerationalId id = WorkSpecIds.of(workSpec);
            // Only the spec matching this handler's generational id starts work; the hop to the
            // main executor keeps handleDelayMet on the same executor as handleStop.
            if (id.equals(workGenerationalId)) {
                mainExecutor.execute(() -> handleDelayMet(DelayMetCommandHandler.this));
                break;
            }
        }
    }

    @Override
    public void onAllConstraintsMet(List<WorkSpec> workSpecs) {
        // Any call here stops the work, whichever specs are passed.
        mainExecutor.execute(this::handleStop);
    }

    @Override
    public void onExecuted(WorkGenerationalId id) {
        Tracer.trace();
        // Runs when the alarm set in handleDelayMet fires, so the work is stopped after
        // WORK_PROCESSING_TIME_IN_MS (600000 ms).
        mainExecutor.execute(this::handleStop);
    }

    /**
     * Starts command handler {@link WorkSpec} processing.
     */
    void startWork() {
        String workSpecId = workGenerationalId.getWorkSpecId();
        // The tag joins the spec id and start id, for example "abc (3)".
        wakeLock = WakeLocks.newWakeLock(context, workSpecId + " (" + startId + ")");

        Tracer.trace();
        wakeLock.acquire();

        WorkSpec workSpec = registry.getDatabase().getWorkDatabase().getWorkSpecQueries()
                .getWorkSpec(workSpecId);
        // A missing spec still goes through handleStop, so a stop command is sent and stage
        // reaches 2.
        if (workSpec == null) {
            // No such workSpec - bail out!
            mainExecutor.execute(this::handleStop);
            return;
        }

        hasConstraints = workSpec.hasConstraints();

        if (!hasConstraints) {
            Tracer.trace();
            // With no constraints, onConstraintsChanged is called directly and posts
            // handleDelayMet when the id matches.
            onConstraintsChanged(Collections.singletonList(workSpec));
        } else {
            // Delegate to the constraint tracker.
            tracker.replace(Collections.singletonList(workSpec));
        }
    }

    /**
     * Runs delay-met handling of the given handler.
     *
     * @param driver handler to process
     */
    public static void handleDelayMet(
            DelayMetCommandHandler driver) {

        driver.handleDelayMet();
    }

    void onExecuted(boolean removeWorkSpec) {
        Tracer.trace();
        cleanUp();
        // When both requests are sent, the stop command is queued on the serial executor before
        // the reschedule.
        if (removeWorkSpec) {
            Intent intent =
                    CommandIntents.createStopWorkIntent(
                            context,
                            workGenerationalId);
            serialExecutor.execute(
                    new WorkRegistry.CommandRunnable(
                            registry,
                            intent,
                            startId));
        }
        if (hasConstraints) {
            // Trigger a reschedule.
            Intent intent = CommandIntents.createRescheduleIntent(context);
            serialExecutor.execute(
                    new WorkRegistry.CommandRunnable(
                            registry,
                            intent,
                            startId));
        }
    }

    private void handleDelayMet() {
        if (stage == 0) {
            // Stage becomes 1 before the processor call, so a second delay-met event is ignored
            // even if the start fails.
            stage = 1;

            Tracer.trace();
            if (registry.getProcessor().startWork(token)) {
                // The alarm is the processing timeout; when it fires, onExecuted(id) posts
                // handleStop.
                registry
                        .getAlarmManager()
                        .setAlarm(workGenerationalId, WORK_PROCESSING_TIME_IN_MS, this);
            } else {
                // work is not enqueued in the processor
                cleanUp();
            }
        } else {
            Tracer.trace();
        }
    }


    private void handleStop() {
        String workSpecId = workGenerationalId.getWorkSpecId();
        // A stop is sent at most once; later calls only trace.
        if (stage < 2) {
            stage = 2;

            Tracer.trace();
            Intent intent = CommandIntents.createStopWorkIntent(context, workGenerationalId);
            serialExecutor.execute(
                    new WorkRegistry.CommandRunnable(
                            registry,
                            intent,
                            startId));

            // If the processor still reports the spec as enqueued, a schedule command for the same
            // generational id is queued after the stop.
            if (registry.getProcessor().isEnqueued(workSpecId)) {
                Tracer.trace();
                Intent rescheduleIntent = CommandIntents.createScheduleWorkIntent(context, workGenerationalId);
                serialExecutor.execute(
                        new WorkRegistry.CommandRunnable(
                                registry,
                                rescheduleIntent,
                                startId));
            } else {
                Tracer.trace();
            }
        } else {
            Tracer.trace();
        }
    }

    private void cleanUp() {
        // Clean up listeners, alarm and WakeLock references.
        synchronized (lock) {
            // Holding the lock makes the tracker reset, alarm cancel and wake-lock release a
            // single step.
            tracker.reset();
            registry.getAlarmManager().cancelAlarm(workGenerationalId);
            // The isHeld check lets cleanUp run more than once without releasing an already
            // released lock.
            if (wakeLock != null && wakeLock.isHeld()) {
                Tracer.trace();
                wakeLock.release();
            }
        }
    }
}
