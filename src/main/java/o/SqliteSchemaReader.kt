package o

import android.database.Cursor
import androidx.room.util.TableInfo
import androidx.sqlite.db.SupportSQLiteDatabase

object SqliteSchemaReader {

    @JvmStatic
    fun read(database: SupportSQLiteDatabase, tableName: String): TableInfo {
        val columns = readColumns(database, tableName)
        val foreignKeys = readForeignKeys(database, tableName)
        val indices = readIndices(database, tableName)
        return TableInfo(tableName, columns, foreignKeys, indices)
    }
    
    private fun readForeignKeys(database: SupportSQLiteDatabase, tableName: String): Set<TableInfo.ForeignKey> {
        val foreignKeys = mutableSetOf<TableInfo.ForeignKey>()
        
        database.query("PRAGMA foreign_key_list(`${tableName}`)").use { cursor ->
            val idColumnIndex = cursor.getColumnIndex("id")
            val seqColumnIndex = cursor.getColumnIndex("seq")
            val tableColumnIndex = cursor.getColumnIndex("table")
            val onDeleteColumnIndex = cursor.getColumnIndex("on_delete")
            val onUpdateColumnIndex = cursor.getColumnIndex("on_update")
            
            val foreignKeyColumns = readForeignKeyColumns(cursor)
            // readForeignKeyColumns leaves the cursor past its last row, so it is rewound to -1
            // and moveToNext starts again at the first row.
            cursor.moveToPosition(-1)
            
            while (cursor.moveToNext()) {
                // Each foreign_key_list row is one column pair of a key, and the row with seq 0
                // opens each key. Skipping the other rows yields one ForeignKey per id: a
                // two-column key with id 0 has rows with seq 0 and seq 1 and is added once.
                if (cursor.getInt(seqColumnIndex) != 0) continue
                
                val id = cursor.getInt(idColumnIndex)
                val columnNames = mutableListOf<String>()
                val referenceColumnNames = mutableListOf<String>()
                
                // Filter columns for this foreign key
                foreignKeyColumns.filter { it.id == id }.forEach {
                    columnNames.add(it.from)
                    referenceColumnNames.add(it.to)
                }
                
                val referenceTable = cursor.getString(tableColumnIndex)
                val onDelete = cursor.getString(onDeleteColumnIndex)
                val onUpdate = cursor.getString(onUpdateColumnIndex)
                
                foreignKeys.add(
                    TableInfo.ForeignKey(
                        referenceTable,
                        onDelete,
                        onUpdate,
                        columnNames,
                        referenceColumnNames
                    )
                )
            }
        }
        
        return foreignKeys.toSet()
    }
    
    private fun readForeignKeyColumns(cursor: Cursor): List<ForeignKeyColumn> {
        val idColumnIndex = cursor.getColumnIndex("id")
        val seqColumnIndex = cursor.getColumnIndex("seq")
        val fromColumnIndex = cursor.getColumnIndex("from")
        val toColumnIndex = cursor.getColumnIndex("to")
        
        val columns = mutableListOf<ForeignKeyColumn>()
        
        // Reads from wherever the cursor stands; on a fresh cursor that is before the first row,
        // so every row is read.
        while (cursor.moveToNext()) {
            val id = cursor.getInt(idColumnIndex)
            val seq = cursor.getInt(seqColumnIndex)
            val from = cursor.getString(fromColumnIndex)
            val to = cursor.getString(toColumnIndex)
            
            columns.add(ForeignKeyColumn(id, seq, from, to))
        }
        
        return columns.sorted()
    }
    
    private fun readColumns(database: SupportSQLiteDatabase, tableName: String): Map<String, TableInfo.Column> {
        val columns = mutableMapOf<String, TableInfo.Column>()
        
        database.query("PRAGMA table_info(`${tableName}`)").use { cursor ->
            if (cursor.columnCount <= 0) return emptyMap()
            
            val nameColumnIndex = cursor.getColumnIndex("name")
            val typeColumnIndex = cursor.getColumnIndex("type")
            val notNullColumnIndex = cursor.getColumnIndex("notnull")
            val pkColumnIndex = cursor.getColumnIndex("pk")
            val defaultValueColumnIndex = cursor.getColumnIndex("dflt_value")
            
            while (cursor.moveToNext()) {
                val name = cursor.getString(nameColumnIndex)
                val type = cursor.getString(typeColumnIndex)
                val notNull = cursor.getInt(notNullColumnIndex) != 0
                // In SQLite's table_info, pk is 0 for columns outside the primary key and
                // otherwise the column's 1-based position within it.
                val primaryKeyPosition = cursor.getInt(pkColumnIndex)
                val defaultValue = cursor.getString(defaultValueColumnIndex)
                
                columns[name] = TableInfo.Column(
                    name,
                    type,
                    notNull,
                    primaryKeyPosition,
                    defaultValue,
                    2
                )
            }
        }
        
        return columns.toMap()
    }
    
    private fun readIndices(database: SupportSQLiteDatabase, tableName: String): Set<TableInfo.Index>? {
        database.query("PRAGMA index_list(`${tableName}`)").use { cursor ->
            val nameColumnIndex = cursor.getColumnIndex("name")
            val originColumnIndex = cursor.getColumnIndex("origin")
            val uniqueColumnIndex = cursor.getColumnIndex("unique")
            
            // If any of these result columns is missing, the whole index set is null rather than
            // partial.
            if (nameColumnIndex == -1 || originColumnIndex == -1 || uniqueColumnIndex == -1) return null
            
            val indices = mutableSetOf<TableInfo.Index>()
            while (cursor.moveToNext()) {
                val origin = cursor.getString(originColumnIndex)
                // Origin "c" marks indices made by CREATE INDEX; indices from UNIQUE constraints
                // ("u") or from the primary key ("pk") are skipped.
                if ("c" != origin) continue
                val name = cursor.getString(nameColumnIndex)
                val unique = cursor.getInt(uniqueColumnIndex) == 1
                // One unreadable index discards the whole set, because the elvis returns null from
                // readIndices.
                val index = readIndex(database, name, unique) ?: return null
                indices.add(index)
            }
            
            return indices.toSet()
        }
    }
    
    private fun readIndex(database: SupportSQLiteDatabase, name: String, unique: Boolean): TableInfo.Index? {
        database.query("PRAGMA index_xinfo(`$name`)").use { cursor ->
            val seqnoColumnIndex = cursor.getColumnIndex("seqno")
            val cidColumnIndex = cursor.getColumnIndex("cid")
            val nameColumnIndex = cursor.getColumnIndex("name")
            val descColumnIndex = cursor.getColumnIndex("desc")
            if (seqnoColumnIndex == -1 || cidColumnIndex == -1 || nameColumnIndex == -1 || descColumnIndex == -1) {
                return null
            }
            
            val columnsMap = sortedMapOf<Int, String>()
            val ordersMap = sortedMapOf<Int, String>()
            while (cursor.moveToNext()) {
                val cid = cursor.getInt(cidColumnIndex)
                // Rows with a negative cid name no table column and are left out.
                if (cid < 0) continue
                val seqno = cursor.getInt(seqnoColumnIndex)
                val columnName = cursor.getString(nameColumnIndex)
                // A desc value above 0 means descending. For example, an index on (a, b DESC)
                // gives columns [a, b] and orders [ASC, DESC].
                val order = if (cursor.getInt(descColumnIndex) > 0) "DESC" else "ASC"
                columnsMap[seqno] = columnName
                ordersMap[seqno] = order
            }
            
            // Both sorted maps are keyed by seqno, so their values line up position by position in
            // index order.
            val columns = columnsMap.values.toList()
            val orders = ordersMap.values.toList()
            return TableInfo.Index(name, unique, columns, orders)
        }
    }
}
