package o;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

/**
 * Constraints command handler. It sends a constraints changed command for every
 * scheduled {@link WorkSpec} that is eligible to run, using delegated {@link ConstraintsTracker}.
 */

class ConstraintsCmdHandler {

    /** Log tag purpose. */
    private static final String TAG = Tracer.tag("ConstraintsCmdHandler");

    private final Context context;
    private final int startId;
    private final WorkRegistry registry;
    private final ConstraintsTracker tracker;

    /**
     * Create command handler that operates upon {@link ConstraintsTracker} delegation class.
     *
     * @param context application context
     * @param startId work manager service command start id
     * @param registry work raw manager registry
     */
    ConstraintsCmdHandler(
            Context context,
            int startId,
            WorkRegistry registry) {

        this.context = context;
        this.startId = startId;
        this.registry = registry;
        WorkSpecDao workSpecDao = registry.getDatabase().workSpecDao();
        // No listener is passed. The tracker is only queried through isConstrained here.
        tracker = new ConstraintsTracker(workSpecDao, null);
    }


    void execute() {
        List<WorkSpec> eligibleWorkSpecs;

        List<WorkSpec> allEnqueuedWorkSpecsLocked = registry.getDatabase().getWorkDatabase()
                .getWorkSpecQueries().getScheduledWorkSpecs();

        ConstraintTrackers.track(context, allEnqueuedWorkSpecsLocked);
        tracker.replace(allEnqueuedWorkSpecsLocked);

        // Filter to only include WorkSpecs for this given execution.
        eligibleWorkSpecs = new ArrayList<>(allEnqueuedWorkSpecsLocked.size());

        // A single timestamp is used for every spec in this pass.
        long now = System.currentTimeMillis();
        for (WorkSpec workSpec : allEnqueuedWorkSpecsLocked) {
            String workSpecId = workSpec.id;
            // A spec qualifies once its next run time has passed and it either has no constraints
            // or isConstrained reports true for its id.
            if (now >= workSpec.getNextRunTime()
                    && (!workSpec.hasConstraints()
                    || tracker.isConstrained(workSpecId))) {
                eligibleWorkSpecs.add(workSpec);
            }
        }

        for (WorkSpec workSpec: eligibleWorkSpecs) {
            WorkGenerationalId id = WorkSpecIds.of(workSpec);
            Intent intent = CommandIntents.createConstraintsChangedIntent(context, id);
            Tracer.trace();
            // The serial executor runs the intents in list order.
            registry.getTaskExecutor().getSerialExecutor().execute(
                    new WorkRegistry.CommandRunnable(
                            registry,
                            intent,
                            startId));
        }

        // The tracker holds no specs between executions.
        tracker.reset();
    }
}
