package o

import jsqlite.Database

/** Database file of a map, opened (SpatiaLite), as [DbFactory.open] gives it. */
class DbHandle(val database: Database)
