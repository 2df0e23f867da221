package com.dradenia.locus.features.tasksQueue.actions

import com.dradenia.locus.core.R
import o.ActionStep
import o.ActionsScript
import o.BaseProgressElement as BaseAction
import o.ByteReader
import o.ByteWriter
import o.ErrorResult
import o.ExecuteResult
import o.HttpClient
import o.ResourceUtils as ResourceProvider
import o.ResponseParser
import o.StringUtils
import app.BaseTask as Task
import o.UrlLoader

/**
 * Action that is responsible for running Locus actions.
 * @property baseUri URL from which actions are loaded
 * @property actionsData XML content of all Locus actions
 * @constructor create a new action
 */
open class ActionLocusActions : BaseAction {

    companion object {

        /**
         * Update current task with desired (task description) if is + option
         * to call Locus Action, update also main description of task.
         * @param task task that is updated
         * @param itemToExecute item to execute
         */
        fun updateTask(task: Task, itemToExecute: String) {
            // main content
            val mainCnt = ResourceProvider.getString(R.string.notify_center_task_locus_actions)
            // The task name is always replaced; the item line is added only to the description.
            task.title = mainCnt

            // description content
            var descCnt = ResourceProvider.getString(R.string.notify_center_task_locus_actions_desc)
            if (StringUtils.isNotEmpty(itemToExecute)) {
                // For example, an item "A" gives the base description, two HTML line breaks, then
                // the "item" label, ": " and "A".
                descCnt += "<br /><br />" + ResourceProvider.getString(
                        R.string.item) + ": " + itemToExecute
            }
            task.description = descCnt
        }
    }

    // PRIVATE VARIABLES

    private var baseUri = ""
    private var actionsData = ""

    /**
     * Constructor used internally. It should not be used!
     */
    constructor()

    /**
     * Constructor with URL of actions or directly their XML content.
     */
    constructor(uri: String) {
        // check input
        if (!StringUtils.isNotEmpty(uri)) {
            // empty content?
        } else if (uri.startsWith("<?xml")) {
            // this is XML content
            this.actionsData = uri
        } else {
            // this should be URL
            this.baseUri = uri
        }
    }

    // OVERRIDDEN METHODS

    override fun executeOld(): ErrorResult {
        // load actions data if possible
        if (!StringUtils.isNotEmpty(actionsData)) {
            // Loading from baseUri happens only when no inline XML was given or restored.
            val errLoad = loadActionsData()
            errLoad?.let {
                return errLoad
            }
        }

        // verify that task wasn't stopped
        if (paused) {
            // This check comes after the network load, so a stop during loading ends the task
            // before the script is parsed.
            return ErrorResult.create(12540)
        }

        // initialize data
        val data = prepareActionsData(actionsData) ?: return ErrorResult.create(12568)

        // try to update title of Task
        val toExecute = data.read()
        if (StringUtils.isNotEmpty(toExecute)) {
            // The task title changes only when the script names an item to execute.
            updateTask(task!!, toExecute)
        }

        // initialize steps
        val steps = data.steps()
        val cnt = steps.size
        for (i in 0 until cnt) {
            // check if task was not stopped
            if (paused) {
                return ErrorResult.create(12540)
            }

            // run step
            val step = steps[i]
            // For example, with 4 steps each step covers 25%; step i = 2 reporting p = 50 gives 50
            // + 12.5, shown as 62.
            val percPerStep = 100.0 / cnt
            val error = step.run(object : ActionStep.Listener {

                override fun onProgress(p: Int, msg: CharSequence) {
                    val value = ((i * percPerStep).toInt() + (percPerStep / 100.0 * p.toDouble())).toInt()
                    onProgressChanged(msg, value)
                }

                // Lets a running step end early once the task is paused.
                override fun isCancelled(): Boolean {
                    return paused
                }
            })

            // verify if step was successful
            if (StringUtils.isNotEmpty(error)) {
                // somehting doesn't work?
                return ErrorResult.create(12569, error)
            }
        }

        // execution finished
        return ErrorResult.success()
    }

    private fun loadActionsData(): ErrorResult? {
        // check URI
        if (!StringUtils.isNotEmpty(baseUri)) {
            val msg = "${ResourceProvider.getString(R.string.invalid_value)}: $baseUri"
            return ErrorResult.create(12565, msg)
        }
        // load URL object
        val url = UrlLoader.load(baseUri) ?: return ErrorResult.create(12565,
                "${ResourceProvider.getString(R.string.invalid_value)}: $baseUri")

        // request to server
        val response = HttpClient.request(url)
        if (!response.isSuccessful()) {
            val msg = ResponseParser.getError(response)
            // A failed HTTP response ends with error 12566 and the parsed server error.
            return ErrorResult.create(12566, msg)
        }

        // try to load body
        val body = ResponseParser.getBody(response)
        actionsData = if (body != null) {
            body
        } else {
            ""
        }

        // check result
        if (!StringUtils.isNotEmpty(actionsData)) {
            // A successful response with a null or empty body ends with error 12567.
            return ErrorResult.create(12567, "T:Valid response from server, but no data loaded")
        }
        return null
    }

    /**
     * Open so subclasses can build the script another way. On a parse error it stores the final
     * message and returns null, and executeOld then returns error 12568.
     */
    protected open fun prepareActionsData(data: String): ActionsScript? {
        // initialize script in context of current thread
        val script = ActionsScript(data)

        // check for script errors
        val err = script.error()
        if (err != null) {
            setMsgFinal(err)
            return null
        }
        return script
    }

    /**
     * Returns null because this action does its work in executeOld.
     */
    override fun execute(): ExecuteResult? {
        return null
    }

    override fun readObject(e: Int, r: ByteReader) {
        // Both strings are always written, even when empty, so the read order must match
        // writeObject exactly.
        baseUri = r.readString()
        actionsData = r.readString()
    }

    override fun writeObject(w: ByteWriter) {
        w.writeString(baseUri)
        w.writeString(actionsData)
    }

    override fun getVersion(): Int {
        return 0
    }
}
