/*
 * Declares a set of overloaded callbacks, each taking the ProgressHandler it works for as its
 * first argument, plus a Creator that builds one Finish per ProgressHandler. Callers pick an
 * overload by the types of the extra arguments: a Bitmap, a String, a Binding, an SQLDump, open
 * and rekey options, busy state or an arbitrary value. DEFAULT implements every member by
 * delegating to a FinishDefaults function and passing itself as state, so the shared logic lives
 * in FinishDefaults and DEFAULT holds no fields of its own.
 */
package o

import android.graphics.Bitmap

/**
 * Extends ProgressHandler.Writer, which supplies the further read and write overloads that DEFAULT
 * overrides without their being declared here.
 */
interface Finish : ProgressHandler.Writer {
    fun handle(progress: ProgressHandler, value: Any)

    fun handle(progress: ProgressHandler, handler: BusyHandler, rekey: RekeyOptions)

    fun handle(progress: ProgressHandler, handler: BusyHandler, rekey: RekeyOptions, busy: BusyState)

    fun handle(progress: ProgressHandler, open: OpenMode, rekey: RekeyOptions, result: OpenResult)

    fun execute(progress: ProgressHandler, bind: Binding)

    fun execute(progress: ProgressHandler, dump: SQLDump)

    fun run(progress: ProgressHandler)

    fun run(progress: ProgressHandler, bitmap: Bitmap)

    fun run(progress: ProgressHandler, text: String)

    fun read(progress: ProgressHandler, value: Any)

    fun write(progress: ProgressHandler, bitmap: Bitmap)

    /**
     * An argument whose static type is Bitmap resolves to the Bitmap overload above; only values
     * typed otherwise, including a Bitmap held as Any, land here.
     */
    fun write(progress: ProgressHandler, value: Any)

    fun write(progress: ProgressHandler, open: OpenMode, rekey: RekeyOptions)

    fun write(progress: ProgressHandler, bind: Binding)

    /**
     * Creates a [Finish] for a [ProgressHandler].
     */
    fun interface Creator {
        fun create(progress: ProgressHandler): Finish
        companion object {
            /**
             * Built by SAM conversion from the Benchmark::read reference, so that function must
             * take a ProgressHandler and return a Finish; each create call runs it.
             */
            val BENCHMARK: Creator =
                Creator(Benchmark::read)
        }
    }

    companion object {
        /**
         * Instance that forwards every call to [FinishDefaults].
         */
        val DEFAULT: Finish =
            object : Finish {
                // DEFAULT member names do not correspond to the FinishDefaults names: this handle
                // goes to execute, and elsewhere run goes to read and read goes to write, so each
                // target must be looked up individually.
                override fun handle(progress: ProgressHandler, value: Any) =
                    FinishDefaults.execute(state = this, progress = progress, value = value)

                override fun handle(progress: ProgressHandler, handler: BusyHandler, rekey: RekeyOptions) =
                    FinishDefaults.read(state = this, progress = progress, handler = handler, rekey = rekey)

                override fun handle(
                    progress: ProgressHandler,
                    handler: BusyHandler,
                    rekey: RekeyOptions,
                    busy: BusyState,
                ) = FinishDefaults.read(
                    state = this,
                    progress = progress,
                    handler = handler,
                    rekey = rekey,
                    busy = busy,
                )

                override fun handle(
                    progress: ProgressHandler,
                    open: OpenMode,
                    rekey: RekeyOptions,
                    result: OpenResult,
                ) = FinishDefaults.run(
                    state = this,
                    progress = progress,
                    open = open,
                    rekey = rekey,
                    result = result,
                )

                override fun execute(progress: ProgressHandler, bind: Binding) =
                    FinishDefaults.run(state = this, progress = progress, bind = bind)

                override fun execute(progress: ProgressHandler, dump: SQLDump) =
                    FinishDefaults.execute(state = this, progress = progress, dump = dump)

                override fun run(progress: ProgressHandler) =
                    FinishDefaults.read(state = this, progress = progress)

                override fun run(progress: ProgressHandler, bitmap: Bitmap) =
                    FinishDefaults.read(state = this, progress = progress, bitmap = bitmap)

                override fun run(progress: ProgressHandler, text: String) =
                    FinishDefaults.run(state = this, progress = progress, text = text)

                // Overrides a member declared in ProgressHandler.Writer rather than in Finish; the
                // same holds for the rowId and error variants of read and for the one-argument
                // write.
                override fun read(progress: ProgressHandler) =
                    FinishDefaults.prepare(state = this, progress = progress)

                override fun read(progress: ProgressHandler, value: Any) =
                    FinishDefaults.write(state = this, progress = progress, value = value)

                override fun read(
                    progress: ProgressHandler,
                    rowId: InsertRowId,
                ) = FinishDefaults.run(
                    state = this,
                    progress = progress,
                    rowId = rowId,
                )

                override fun read(progress: ProgressHandler, error: LastError) =
                    FinishDefaults.run(
                        state = this,
                        progress = progress,
                        error = error,
                    )

                override fun write(progress: ProgressHandler) =
                    FinishDefaults.write(state = this, progress = progress)

                override fun write(progress: ProgressHandler, bitmap: Bitmap) =
                    FinishDefaults.write(state = this, progress = progress, bitmap = bitmap)

                // Write with a value forwards to FinishDefaults.read, while read with a value
                // forwards to FinishDefaults.write, so the pairing is reversed relative to the
                // names.
                override fun write(progress: ProgressHandler, value: Any) =
                    FinishDefaults.read(state = this, progress = progress, value = value)

                // Forwards open and rekey to FinishDefaults.prepare, the same target that the
                // one-argument read uses.
                override fun write(
                    progress: ProgressHandler,
                    open: OpenMode,
                    rekey: RekeyOptions,
                ) = FinishDefaults.prepare(
                    state = this,
                    progress = progress,
                    open = open,
                    rekey = rekey,
                )

                override fun write(progress: ProgressHandler, bind: Binding) =
                    FinishDefaults.read(state = this, progress = progress, bind = bind)
            }
    }
}
