/*
 * Stores and reads annotation rows in the annotations table through SQLite, converting between
 * rows and objects of type A with an ISqlMapper. Queries ask for every column named in
 * AnnotationTable, walk the cursor and let the mapper build one object per row. Saves insert with
 * replace-on-conflict keyed on the id column, and deletes and single lookups select by that same
 * column. The helper and the table definition are held in static fields, so every instance shares
 * whatever the most recent constructor stored.
 */
package com.ralvavan.dp.annotations;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ralvavan.utils.dao.IRepository;
import com.ralvavan.utils.dao.ISqlMapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AnnotationRepository<A> implements IRepository {

    private static AnnotationDbHelper database;
    private static AnnotationTable table;
    public ISqlMapper<A> mapper;

    /**
     * Implémentation de la méthode find de l'interface IRepository
     * 
     * @param selection
     * @return Une liste des résultats de la query
     */
    @Override
    public List find(Object selection) {

        // The argument must be an AnnotationDbHelper.Selection; anything else fails with a
        // ClassCastException at this cast.
        return query((AnnotationDbHelper.Selection) selection);

    }

    /**
     * Assigning the static fields here replaces the helper and table seen by every existing
     * repository instance, not only this one.
     */
    public AnnotationRepository(AnnotationDbHelper database, ISqlMapper<A> mapper) {
        this.database = database;
        this.table = new AnnotationTable();
        this.mapper = mapper;
    }

    /**
     * The returned list is null only when the cursor is null. An empty cursor leaves the cursor
     * after the last row at once, so the loop adds nothing and an empty list is returned.
     */
    public List<A> query(AnnotationDbHelper.Selection selection) {
        List<A> result = null;

        // The projection is built from the key set of the column map, so the cursor's column order
        // follows that HashMap's order rather than the order the columns were added in.
        String[] cols = new String[table.columns.keySet().size()];
        table.getColumns().keySet().toArray(cols);

        Cursor cursor = database.getReadableDatabase().query(table.getTableName(),
                cols, selection.getSelection(),
                selection.getSelectionArgs(), null, null, null);

        if (cursor != null) {
            result = new ArrayList<A>();
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                result.add(mapper.convert(cursor));
                cursor.moveToNext();
            }
            cursor.close();
        }
        return result;
    }

    @Override
    public List<A> getAll() {
        List<A> result = null;
        String[] cols = new String[table.columns.keySet().size()];
        table.getColumns().keySet().toArray(cols);

        Cursor cursor = database.getReadableDatabase().query(table.getTableName(), cols, null, null, null, null, null);

        if (cursor != null) {
            result = new ArrayList<A>();
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                result.add(mapper.convert(cursor));
                cursor.moveToNext();
            }
            cursor.close();
        }
        return result;
    }

    /**
     * A row whose id already exists is replaced, not rejected. Insert returns -1 on failure, so
     * only a non-negative row id counts as success. Mapper or database exceptions are printed and
     * reported as false, and a null argument gives false.
     */
    @Override
    public boolean save(Object obj) {
        boolean result = false;
        if (obj != null) {
            try {
                ContentValues values = mapper.createSaveValues((A) obj);
                if (database.getWritableDatabase().insertWithOnConflict(table.getTableName(), null, values, SQLiteDatabase.CONFLICT_REPLACE) >= 0)
                    result = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * True only when at least one row with the mapper's id for this object was removed; null gives
     * false.
     */
    @Override
    public boolean delete(Object obj) {
        boolean result = false;
        if (obj != null) {
            result = database.getWritableDatabase().delete(table.getTableName(), table.getIdColumn() + "= ?",
                    new String[] {
                            mapper.getId((A) obj)
                    }) > 0;
        }
        return result;
    }

    /**
     * Because id is the primary key, at most one row can match; a missing id, an empty result or a
     * null list all give null.
     */
    @Override
    public A findOneById(final String id) {
        A result = null;
        List<A> selected = query(new AnnotationDbHelper.Selection() {
            @Override
            public String getSelection() {
                return table.getIdColumn() + "= ?";
            }

            @Override
            public String[] getSelectionArgs() {
                return new String[] {
                        id
                };
            }
        });
        if (selected != null && selected.size() == 1) {
            result = selected.get(0);
        }
        return result;
    }

    /**
     * Column map for the annotations table, used both to build the create statement and to pick
     * query columns. The id column is the text primary key and the four coordinate columns are not
     * null.
     */
    public static class AnnotationTable implements AnnotationDbHelper.TableDefinition {
        private Map<String, String> columns = new HashMap<>();

        public AnnotationTable() {
            columns.put(getIdColumn(), "text primary key");
            columns.put("start_x", "real not null");
            columns.put("start_y", "real not null");
            columns.put("end_x", "real not null");
            columns.put("end_y", "real not null");
            columns.put("excerpt", "text");
            columns.put("pdf_path", "text");
            columns.put("color", "integer");
            columns.put("creation_date", "integer");
            columns.put("modification_date", "integer");
            columns.put("selection_mode", "integer");
            columns.put("user_id", "text");
            columns.put("ref_id", "text");
        }

        @Override
        public String getTableName() {
            return "annotations";
        }

        @Override
        public String getCreateSql() {
            return AnnotationDbHelper.buildCreateTableSql(this);
        }

        @Override
        public Map<String, String> getColumns() {
            return columns;
        }

        public String getIdColumn() {
            return "id";
        }
    }

    /**
     * Annotation kinds, each with a fixed integer from 0 to 2 that getValue returns.
     */
    public enum AnnotationType {
        HIGHLIGHT(0),
        UNDERLINE(1),
        CROSS_OUT(2);

        private int value;

        AnnotationType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

    }

}
