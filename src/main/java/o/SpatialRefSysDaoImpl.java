/*
 * Maps CrsEntity rows of the spatial_ref_sys table to and from SQLite through Room. One insertion
 * adapter writes all six columns, and four read methods look rows up: all rows, by srid, only
 * proj4text by srid, or by srtext. Each read follows the same sequence. It acquires a pooled
 * RoomSQLiteQuery, binds its 1-based arguments and runs the query through DBUtil. It then copies
 * cursor values into locals, turning SQL NULL into Java null for the nullable columns. Finally it
 * closes the cursor and releases the statement.
 */
package o;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class SpatialRefSysDaoImpl implements CrsRepository {
    /**
     * Shared by the insertion adapter and every query, so all of them work on the same database.
     */
    private final RoomDatabase __db;

    /**
     * Built once in the constructor from the anonymous subclass below. A row that clashes on a
     * unique key is replaced instead of causing an error.
     */
    private final EntityInsertionAdapter<CrsEntity> __insertionAdapterOfCrsEntity;

    public SpatialRefSysDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfCrsEntity = new EntityInsertionAdapter<CrsEntity>(__db) {

            @Override
            public String createQuery() {
                // The column order here fixes the placeholder indexes 1 to 6 used in bind.
                return "INSERT OR REPLACE INTO `spatial_ref_sys` (`srid`,`ref_sys_name`,`auth_name`,`auth_srid`,`srtext`,`proj4text`) VALUES (?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, CrsEntity value) {
                // srid is bound with no null check, unlike the five columns after it.
                stmt.bindLong(1, value.getSrid());
                // Each nullable field binds an explicit NULL, so a null value never reaches
                // bindString or bindLong.
                if (value.getTitle() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getTitle());
                }
                if (value.getAuthName() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getAuthName());
                }
                if (value.getAuthSrid() == null) {
                    stmt.bindNull(4);
                } else {
                    // getAuthSrid is nullable, so it is checked for null above and its value
                    // widened to long here.
                    stmt.bindLong(4, value.getAuthSrid());
                }
                if (value.getSrText() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.getSrText());
                }
                if (value.getProj4text() == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.getProj4text());
                }
            }
        };
    }

    @Override
    public List<CrsEntity> getAll() {
        // Only four columns are selected, so srtext and proj4text are null in every returned
        // entity. Use findBySrid when those are needed.
        final String _sql = "SELECT srid, ref_sys_name, auth_name, auth_srid FROM spatial_ref_sys";
        // The query has no placeholders, so it is acquired with zero arguments.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        // Room's guard against running this blocking query while a suspending transaction is in
        // progress.
        __db.assertNotSuspendingTransaction();
        // No copy of the cursor is made and no cancellation signal is passed.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // These fixed indexes rely on the position of each column in the SELECT list above. If
            // that list is reordered, they must change with it.
            final int _cursorIndexOfSrid = 0;
            final int _cursorIndexOfRefSysName = 1;
            final int _cursorIndexOfAuthName = 2;
            final int _cursorIndexOfAuthSrid = 3;
            // Sized from the row count, so the list does not grow while rows are added.
            final List<CrsEntity> _result = new ArrayList<CrsEntity>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final CrsEntity _item;
                final int _tmpSrid;
                _tmpSrid = _cursor.getInt(_cursorIndexOfSrid);
                final String _tmpRefSysName;
                if (_cursor.isNull(_cursorIndexOfRefSysName)) {
                    _tmpRefSysName = null;
                } else {
                    _tmpRefSysName = _cursor.getString(_cursorIndexOfRefSysName);
                }
                final String _tmpAuthName;
                if (_cursor.isNull(_cursorIndexOfAuthName)) {
                    _tmpAuthName = null;
                } else {
                    _tmpAuthName = _cursor.getString(_cursorIndexOfAuthName);
                }
                final Integer _tmpAuthSrid;
                if (_cursor.isNull(_cursorIndexOfAuthSrid)) {
                    _tmpAuthSrid = null;
                } else {
                    // Kept boxed, so a NULL auth_srid stays null instead of becoming a number.
                    _tmpAuthSrid = _cursor.getInt(_cursorIndexOfAuthSrid);
                }
                _item = new CrsEntity(_tmpSrid, _tmpRefSysName, _tmpAuthName, _tmpAuthSrid, null, null);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public CrsEntity findBySrid(final int srid) {
        final String _sql = "SELECT * FROM spatial_ref_sys WHERE srid = (?)";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        // The srid fills the single placeholder at index 1.
        _statement.bindLong(_argIndex, srid);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // SELECT * leaves column positions to the table definition, so each index is looked up
            // by name. A missing column throws here, before any row is read.
            final int _cursorIndexOfSrid = CursorUtil.getColumnIndexOrThrow(_cursor, "srid");
            final int _cursorIndexOfRefSysName = CursorUtil.getColumnIndexOrThrow(_cursor, "ref_sys_name");
            final int _cursorIndexOfAuthName = CursorUtil.getColumnIndexOrThrow(_cursor, "auth_name");
            final int _cursorIndexOfAuthSrid = CursorUtil.getColumnIndexOrThrow(_cursor, "auth_srid");
            final int _cursorIndexOfSrText = CursorUtil.getColumnIndexOrThrow(_cursor, "srtext");
            final int _cursorIndexOfProj4Text = CursorUtil.getColumnIndexOrThrow(_cursor, "proj4text");
            final CrsEntity _result;
            // Only the first matching row is mapped. With no match the method returns null.
            if(_cursor.moveToFirst()) {
                final int _tmpSrid;
                _tmpSrid = _cursor.getInt(_cursorIndexOfSrid);
                final String _tmpRefSysName;
                if (_cursor.isNull(_cursorIndexOfRefSysName)) {
                    _tmpRefSysName = null;
                } else {
                    _tmpRefSysName = _cursor.getString(_cursorIndexOfRefSysName);
                }
                final String _tmpAuthName;
                if (_cursor.isNull(_cursorIndexOfAuthName)) {
                    _tmpAuthName = null;
                } else {
                    _tmpAuthName = _cursor.getString(_cursorIndexOfAuthName);
                }
                final Integer _tmpAuthSrid;
                if (_cursor.isNull(_cursorIndexOfAuthSrid)) {
                    _tmpAuthSrid = null;
                } else {
                    _tmpAuthSrid = _cursor.getInt(_cursorIndexOfAuthSrid);
                }
                final String _tmpSrText;
                if (_cursor.isNull(_cursorIndexOfSrText)) {
                    _tmpSrText = null;
                } else {
                    _tmpSrText = _cursor.getString(_cursorIndexOfSrText);
                }
                final String _tmpProj4Text;
                if (_cursor.isNull(_cursorIndexOfProj4Text)) {
                    _tmpProj4Text = null;
                } else {
                    _tmpProj4Text = _cursor.getString(_cursorIndexOfProj4Text);
                }
                _result = new CrsEntity(_tmpSrid, _tmpRefSysName, _tmpAuthName, _tmpAuthSrid, _tmpSrText, _tmpProj4Text);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public String proj4TextOf(final int srid) {
        // Only one column is selected, so it is read at index 0 below.
        final String _sql = "SELECT proj4text FROM spatial_ref_sys WHERE srid = (?)";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, srid);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final String _result;
            // The result is null both when no row has this srid and when the row's proj4text is
            // NULL. Callers cannot tell these two cases apart.
            if(_cursor.moveToFirst()) {
                if (_cursor.isNull(0)) {
                    _result = null;
                } else {
                    _result = _cursor.getString(0);
                }
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public CrsEntity findByName(final String srtext) {
        final String _sql = "SELECT * FROM spatial_ref_sys WHERE srtext = (?)";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        // A null argument binds NULL, and in SQL the test srtext = NULL is never true. So
        // findByName(null) returns null even when rows have a NULL srtext.
        if (srtext == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, srtext);
        }
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // The same name-based index lookup as findBySrid, for the same reason.
            final int _cursorIndexOfSrid = CursorUtil.getColumnIndexOrThrow(_cursor, "srid");
            final int _cursorIndexOfRefSysName = CursorUtil.getColumnIndexOrThrow(_cursor, "ref_sys_name");
            final int _cursorIndexOfAuthName = CursorUtil.getColumnIndexOrThrow(_cursor, "auth_name");
            final int _cursorIndexOfAuthSrid = CursorUtil.getColumnIndexOrThrow(_cursor, "auth_srid");
            final int _cursorIndexOfSrText = CursorUtil.getColumnIndexOrThrow(_cursor, "srtext");
            final int _cursorIndexOfProj4Text = CursorUtil.getColumnIndexOrThrow(_cursor, "proj4text");
            final CrsEntity _result;
            // If several rows share the same srtext, only the first row the cursor returns is
            // mapped. Which row that is depends on SQLite.
            if(_cursor.moveToFirst()) {
                final int _tmpSrid;
                _tmpSrid = _cursor.getInt(_cursorIndexOfSrid);
                final String _tmpRefSysName;
                if (_cursor.isNull(_cursorIndexOfRefSysName)) {
                    _tmpRefSysName = null;
                } else {
                    _tmpRefSysName = _cursor.getString(_cursorIndexOfRefSysName);
                }
                final String _tmpAuthName;
                if (_cursor.isNull(_cursorIndexOfAuthName)) {
                    _tmpAuthName = null;
                } else {
                    _tmpAuthName = _cursor.getString(_cursorIndexOfAuthName);
                }
                final Integer _tmpAuthSrid;
                if (_cursor.isNull(_cursorIndexOfAuthSrid)) {
                    _tmpAuthSrid = null;
                } else {
                    _tmpAuthSrid = _cursor.getInt(_cursorIndexOfAuthSrid);
                }
                final String _tmpSrText;
                if (_cursor.isNull(_cursorIndexOfSrText)) {
                    _tmpSrText = null;
                } else {
                    _tmpSrText = _cursor.getString(_cursorIndexOfSrText);
                }
                final String _tmpProj4Text;
                if (_cursor.isNull(_cursorIndexOfProj4Text)) {
                    _tmpProj4Text = null;
                } else {
                    _tmpProj4Text = _cursor.getString(_cursorIndexOfProj4Text);
                }
                // All six columns are filled here, unlike getAll, which leaves the last two null.
                _result = new CrsEntity(_tmpSrid, _tmpRefSysName, _tmpAuthName, _tmpAuthSrid, _tmpSrText, _tmpProj4Text);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            // Both cleanups run even when a column lookup above throws.
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Returns the shared immutable empty list, so any attempt to add to it throws
     * UnsupportedOperationException.
     */
    public static List<Class<?>> emptyClassList() {
        return Collections.emptyList();
    }
}
