package o

class FileDescriptor(
    private val ioException: Project,
    val writeAborted: app.LayerDb) {

    /**
     * Add new attribute.
     *
     * @param name          new attribute name
     * @param description   attribute description (label)
     * @param type          attribute type
     * @param calculation   optional calculation expression for value of this attribute
     * @return Pair containing result and index of newly added attribute
     */
    fun addAttribute(
        name: String,
        description: String = name,
        type: AttributeType,
        calculation: String? = null): Pair<Int, Int> {

        // get current layer attributes
        val layer = writeAborted.getScheme() ?: run {
            // A missing layer returns index -1 before anything is renamed or written.
            MethodScanner.PartMap.log("addAttribute($name, " +
                    "$description, $type), invalid layer:$writeAborted")
            return Pair(100, -1)
        }

        // for rowid, _rowid_ and oid the postfix needs to be added
        var nameFinal = name
        // The match ignores case, so "ROWID" also becomes the lower-case "rowid_01".
        when {
            name.equals("rowid", ignoreCase = true) -> nameFinal = "rowid_01"
            name.equals("_rowid_", ignoreCase = true) -> nameFinal = "_rowid_01"
            name.equals("oid", ignoreCase = true) -> nameFinal = "oid_01"
        }

        // check if attribute with given name already exists
        val currentAttributes = writeAborted.getScheme()!!
        // The lookup uses the renamed name, so it finds the same entry the insert below would
        // create.
        val currentAttrIndex = currentAttributes.indexOfName(nameFinal)
        if (currentAttrIndex >= 0) {
            // attribute already exist. check if attribute is exactly the same
            val currentAttr = currentAttributes.getAttribute(currentAttrIndex)
            // Only a deleted attribute of the same type is restored. It keeps its old description
            // and index. A live attribute, or a deleted one of another type, goes to the
            // alternative-name path.
            if (currentAttributes.isDeleted(currentAttrIndex)
                && currentAttr.getType() == type) {

                // attribute exists, however it's in deleted state. Restore it!
                MethodScanner.PartMap.log("addAttribute($name, $description, $type), " +
                        "restoring previously deleted attribute")

                // undelete this col
                currentAttributes.setDeleted(currentAttrIndex, false)

                // Set calculation expression if specified
                attachExpression(calculation, currentAttr)

                // restore column in DB
                calculation?.let { ioException.getDb().addTriggers(writeAborted.getId(), nameFinal, it) }

                // return result
                return Pair(1, currentAttrIndex)
            }

            // try to add the attribute under an alternative name
            MethodScanner.PartMap.log("addAttribute($name, $description, $type), " +
                    "attribute with same name but different type exists (deleted)")
            // The recursive call applies the rowid renaming and the existence check again. It
            // stops only when alternativeName returns null or an unused name.
            val alternativeMatch = ColumnNameUtils.alternativeName(nameFinal)
            return if (alternativeMatch != null) {
                addAttribute(alternativeMatch, description, type, calculation)
            } else {
                MethodScanner.PartMap.log("addAttribute($name, " +
                        "$description, $type), attribute already exists")
                Pair(103, -1)
            }
        }

        // check if we can write to table
        if (ioException.getDb().hasTable(writeAborted.getId())) {
            // layer has table inside, write it's definition. Only after
            // that we can add colum to attribute map
            if (!ioException.getDb().addAttribute(
                writeAborted.getId(),
                nameFinal,
                type,
                calculation)) {
                // something is wrong, quit add
                MethodScanner.PartMap.log("addAttribute($name, " +
                        "$description, $type), unable to add to table")
                // Returning before currentAttributes.add leaves the in-memory map untouched when
                // the table column cannot be created. Layers without a table skip the database
                // step.
                return Pair(102, -1)
            }
        }

        // we can now add attribute
        currentAttributes.addAttribute(nameFinal, description, type)

        // Set calculation expression if specified
        attachExpression(calculation, currentAttributes.findAttribute(nameFinal)!!)

        // and return final state
        return Pair(1, currentAttributes.indexOfName(nameFinal))
    }

    /**
     * A null calculation does nothing. A non-null one on an attribute that is not
     * setDrawingCacheBackgroundColor throws. When called from addAttribute, the column and map
     * entry already exist at that point.
     */
    private fun attachExpression(calculation: String?, newAttribute: SchemeAttribute) {
        // set calculation expression if specified
        calculation?.let {
            if (newAttribute is ComputedAttribute) {
                newAttribute.setExpression(it)
            } else {
                throw IllegalArgumentException("Attribute type does not support calculation expression.")
            }
        }
    }

    /**
     * Add simple attribute to active layer.
     *
     * @param name name of column
     * @param description text description of column
     * @param type attribute type
     * @return Pair of result and index
     */
    fun addAttributeSimple(
        name: String,
        description: String,
        type: AttributeType) = addAttribute(name, description, type)
}
