/*
 * Opens the SQLite file for text annotations and builds its schema from a list of TableDefinition
 * objects, each giving a table name, a column map and its own create statement. onCreate runs each
 * listed table's create SQL, and onUpgrade drops every listed table and recreates it, so raising
 * VERSION discards all stored rows. Selection carries a where clause with its arguments into
 * repository queries, and Callback hands back a result.
 */
package com.ralvavan.dp.annotations;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AnnotationDbHelper extends SQLiteOpenHelper {

    public AnnotationDbHelper(Context context) {
        super(context, FILE_NAME, null, VERSION);
        // The table list must be filled here because onCreate and onUpgrade only run later, when a
        // database is first opened, and they iterate this list.
        initTables();
    }

    private static final String FILE_NAME = "ralvavan_pdf_text_annotation.db";

    private static final int VERSION = 14;

    public interface TableDefinition {
        String getTableName();

        String getCreateSql();

        Map<String, String> getColumns();
    }

    List<TableDefinition> tables;

    private void initTables() {
        tables = new ArrayList<>();
        tables.add(new AnnotationRepository.AnnotationTable());
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        for (TableDefinition table : tables) {
            db.execSQL(table.getCreateSql());
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Upgrades keep no data: each table is dropped and then rebuilt from its current
        // definition.
        for (TableDefinition s : tables) {
            db.execSQL("drop table if exists " + s.getTableName());
        }
        onCreate(db);
    }

    /**
     * Example: a map holding only id mapped to "text primary key" with table name annotations
     * yields "create table annotations ( id text primary key );". Column order follows the map's
     * iteration order.
     */
    public static String buildCreateTableSql(TableDefinition tableDefinition) {
        StringBuilder builder = new StringBuilder();
        builder.append("create table ").append(tableDefinition.getTableName()).append(" ( ");
        for (Map.Entry<String, String> o : tableDefinition.getColumns().entrySet()) {
            builder.append(o.getKey()).append(" ").append(o.getValue()).append(",");
        }

        if (builder.length() > 0 && builder.deleteCharAt(builder.length() - 1).equals(',')) {
            builder.deleteCharAt(builder.length() - 1);
        }

        builder.append(" );");
        return builder.toString();
    }

    public interface Selection {
        public String getSelection();

        public String[] getSelectionArgs();
    }

    public interface Callback<T> {
        public void accept(T list);
    }
}
