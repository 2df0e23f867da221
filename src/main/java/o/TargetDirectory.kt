package o

import java.io.File

/**
 * A file or folder of the device that an export copies (its [path], [name], whether it
 * [isDirectory]).
 */
open class TargetDirectory(path: String) : File(path)
