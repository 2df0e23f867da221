package app;

import android.os.Build;
import android.util.Log;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Configuration of the executors and handlers used for background work.
 */
public final class WorkConfiguration {

    /**
     * Provides the configuration.
     */
    public interface Provider {
        /**
         * @return The configuration to use.
         */
        WorkConfiguration getWorkManagerConfiguration();
    }

    // Minimum logging level.
    final int minimumLoggingLevel;
    // The minimum job id.
    final int minJobSchedulerId;
    // The maximum job id.
    final int maxJobSchedulerId;
    // Executor for the work itself.
    final Executor executor;
    // Whether the task executor was created here, i.e. if null was passed.
    private final boolean isDefaultTaskExecutor;
    // Executor for internal tasks.
    final Executor taskExecutor;
    final WorkerCreator workerFactory;
    final InputMergerCreator inputMergerFactory;
    final TaskScheduler runnableScheduler;
    // The maximum number of Workers to be scheduled at any given time from the scheduler
    final int contentUriTriggerWorkersLimit;
    // The exception handler when there's an exception during initialization.
    final ValueConsumer<Throwable> initializationExceptionHandler;
    // The exception handler while scheduling eligible work.
    final ValueConsumer<Throwable> schedulingExceptionHandler;
    final String defaultProcessName;

    WorkConfiguration(Builder builder) {
        // Null builder fields are replaced with defaults. Each call creates its own fixed pool, so
        // work and internal tasks never share threads.
        if (builder.executor == null) {
            executor = createDefaultExecutor(false);
        } else {
            executor = builder.executor;
        }
        if (builder.taskExecutor == null) {
            // Records that this executor was created here rather than supplied through the
            // builder.
            isDefaultTaskExecutor = true;
            taskExecutor = createDefaultExecutor(true);
        } else {
            isDefaultTaskExecutor = false;
            taskExecutor = builder.taskExecutor;
        }
        if (builder.workerFactory == null) {
            workerFactory = WorkerCreator.getDefault();
        } else {
            workerFactory = builder.workerFactory;
        }

        if (builder.inputMergerFactory == null) {
            inputMergerFactory = InputMergerCreator.getDefault();
        } else {
            inputMergerFactory = builder.inputMergerFactory;
        }

        if (builder.runnableScheduler == null) {
            runnableScheduler = new DefaultTaskScheduler();
        } else {
            runnableScheduler = builder.runnableScheduler;
        }

        minimumLoggingLevel = builder.loggingLevel;
        minJobSchedulerId = builder.minJobSchedulerId;
        maxJobSchedulerId = builder.maxJobSchedulerId;
        contentUriTriggerWorkersLimit = builder.maxSchedulerLimit;
        // These handlers and the process name have no default and stay null unless set on the
        // builder.
        initializationExceptionHandler = builder.initializationExceptionHandler;
        schedulingExceptionHandler = builder.schedulingExceptionHandler;
        defaultProcessName = builder.defaultProcessName;
    }

    /**
     * @return The {@link Executor} for the work.
     */
    public Executor getExecutor() {
        return executor;
    }

    /**
     * @return The {@link Executor} for internal tasks.
     */
    public Executor getTaskExecutor() {
        return taskExecutor;
    }

    /**
     * @return A {@link WorkerCreator}
     */
    public WorkerCreator getWorkerFactory() {
        return workerFactory;
    }

    /**
     * @return A {@link InputMergerCreator}
     */
    public InputMergerCreator getInputMergerFactory() {
        return inputMergerFactory;
    }

    /**
     * @return The {@link TaskScheduler} instance.
     */
    public TaskScheduler getRunnableScheduler() {
        return runnableScheduler;
    }

    /**
     * @return The minimum logging level
     */
    public int getMinimumLoggingLevel() {
        return minimumLoggingLevel;
    }

    /**
     * @return The first id allowed to be used for jobs.
     */
    public int getMinJobSchedulerId() {
        return minJobSchedulerId;
    }

    /**
     * @return The last id allowed to be used for jobs.
     */
    public int getMaxJobSchedulerId() {
        return maxJobSchedulerId;
    }

    /**
     * @return The name of the default process.
     */
    public String getDefaultProcessName() {
        return defaultProcessName;
    }

    /**
     * @return The maximum number of Workers to be scheduled at any given time from the scheduler
     */
    public int getMaxSchedulerLimit() {
        // limit is halved on API 23
        return (Build.VERSION.SDK_INT == Build.VERSION_CODES.M)
                ? (contentUriTriggerWorkersLimit / 2)
                : contentUriTriggerWorkersLimit;

    }

    /**
     * @return The exception handler during initialization.
     */
    public ValueConsumer<Throwable> getInitializationExceptionHandler() {
        return initializationExceptionHandler;
    }

    /**
     * @return The exception handler while attempting to schedule eligible work.
     */
    public ValueConsumer<Throwable> getSchedulingExceptionHandler() {
        return schedulingExceptionHandler;
    }

    /**
     * @param isTaskExecutor {@code true} for internal executors, {@code false} otherwise.
     * @return The default {@link Executor}
     */
    private Executor createDefaultExecutor(boolean isTaskExecutor) {
        int cores = Runtime.getRuntime().availableProcessors();
        // Pool size is clamped to between 2 and 4 threads: 1 core gives 2, 4 cores give 3, and 8
        // cores give 4.
        int maxNumWorkerThreads = Math.max(2, Math.min(cores - 1, 4));
        return Executors.newFixedThreadPool(maxNumWorkerThreads,
                createDefaultThreadFactory(isTaskExecutor));
    }

    /**
     * @param isTaskExecutor {@code true} for internal executors, {@code false} otherwise.
     * @return A default {@link ThreadFactory} for creating threads to run work.
     */
    private ThreadFactory createDefaultThreadFactory(boolean isTaskExecutor) {
        return new ThreadFactory() {
            // Each factory has its own counter, so numbering starts at 1 in every pool, as in
            // "androidx.work-1" and "WM.task-1".
            private final AtomicInteger threadCount = new AtomicInteger(0);
            @Override
            public Thread newThread(Runnable runnable) {
                // The prefix tells the two default pools apart in thread names.
                String prefix = isTaskExecutor ? "WM.task-" : "androidx.work-";
                return new Thread(runnable, prefix + threadCount.incrementAndGet());
            }
        };
    }

    /**
     * A Builder for {@link WorkConfiguration} objects.
     */
    public static final class Builder {
        int minJobSchedulerId;
        int maxJobSchedulerId;
        int loggingLevel;
        Executor taskExecutor;
        InputMergerCreator inputMergerFactory;
        Executor executor;
        WorkerCreator workerFactory;
        TaskScheduler runnableScheduler;
        int maxSchedulerLimit;
        ValueConsumer<Throwable> initializationExceptionHandler;
        ValueConsumer<Throwable> schedulingExceptionHandler;
        String defaultProcessName;

        public Builder() {
            // Defaults: INFO logging, job ids covering 0 to Integer.MAX_VALUE, and a scheduler
            // limit of 20, which getMaxSchedulerLimit halves to 10 on API 23.
            loggingLevel = Log.INFO;
            minJobSchedulerId = 0;
            maxJobSchedulerId = Integer.MAX_VALUE;
            maxSchedulerLimit = 20;
        }

        /**
         * @param factory The custom {@link WorkerCreator}
         * @return the same {@link WorkConfiguration.Builder} instance.
         */
        public WorkConfiguration.Builder setWorkerFactory(WorkerCreator factory) {
            workerFactory = factory;
            return this;
        }

        /**
         * @return An instance of {@link WorkConfiguration}
         */
        public WorkConfiguration build() {
            // The constructor reads the builder fields once, so changing the builder afterwards
            // does not affect a configuration that is already built.
            return new WorkConfiguration(this);
        }
    }
}
