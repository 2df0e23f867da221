package o

object controlIn : setHelperText(8, 9) {
    override fun write(database: setPasswordVisibilityToggleEnabled) {
        // NOT NULL needs the DEFAULT 0 so that existing workspec rows get a value when the column
        // is added.
        database.read("ALTER TABLE workspec ADD COLUMN `run_in_foreground` INTEGER NOT NULL DEFAULT 0")
    }
}
