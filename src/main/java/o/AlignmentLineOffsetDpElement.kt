/*
 * Hands every input event and cancel to one delegate input node, which is built from a lambda that
 * runs the subclass's handleInput. Subclasses can also run gesture handling, which does nothing
 * while duration is null.
 */
package o

/**
 * 入力イベントを委譲先のノードへ渡す基底クラス。
 */
sealed class AlignmentLineOffsetDpElement(
    classLoader: Boolean,
    customActionResultReceiver: GestureSource?,
    warningPadding: () -> Unit,
    extras: MagnifierElement.CustomActionResultReceiver
) : DelegatingNode(), LocalReaderNode, ConsumerNode, InputEventNode {

    /**
     * 有効フラグ
     */
    protected var enabled = classLoader

    protected var duration = customActionResultReceiver

    protected var action = warningPadding

    protected val receiver = extras

    /**
     * ローカル値、または[TextAnnotatedStringElement.checkCondition]による判定処理
     */
    private val condition: () -> Boolean = {
        readLocal(LocalKeys.conditionKey) || TextAnnotatedStringElement.checkCondition(this)
    }

    /**
     * 入力処理を委譲するノード
     */
    private val delegate = addDelegate(InputNodes.create { handleInput() })

    /**
     * Events go straight to the delegate, so this node keeps no input state of its own.
     */
    override fun onInputEvent(event: InputEvent, pass: ForecastHourlyResponse, bounds: Long) {
        delegate.onInputEvent(event, pass, bounds)
    }

    override fun onInputCancel() {
        delegate.onInputCancel()
    }

    /**
     * 入力元が設定されている場合のみジェスチャーを処理します。
     */
    protected suspend fun handleGesture(updateBlock: GestureScope, override: Long) {
        // With no source set, the gesture is ignored and nothing is written.
        duration?.let {
            // The condition lambda is passed as it is, not its result, so the local read and the
            // check happen inside write.
            ParentSizeElement.write(updateBlock, override, it, receiver, condition)
        }
    }

    /**
     * Resets the delegate's handler so that later events start handleInput from a fresh state.
     */
    protected fun resetInput() {
        delegate.resetInputHandler()
    }

    protected abstract suspend fun InputHandlerScope.handleInput()
}
