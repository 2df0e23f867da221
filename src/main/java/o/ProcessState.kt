/*
 * Three UI process states; InProgress and Failed each carry an Idle state.
 */
package o

sealed interface ProcessState : UiState {

    class InProgress(val state: Idle) : ProcessState {

    }

    class Idle : ProcessState

    class Failed(val state: Idle) : ProcessState

}
