package o

import java.io.File
import jsqlite.Database

/** Database file of a map, opened (SpatiaLite), as [DbFactory.open] gives it; [file] is the file opened. */
class DbHandle(val database: Database, val file: File? = null)
