package o

/** The host activity of the labels screen ([LabelsFragment]), which a label's actions report to. */
interface DragEndHandler
