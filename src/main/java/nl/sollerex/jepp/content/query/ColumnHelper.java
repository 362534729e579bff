/*
 * Builds SQL select-column expressions from a class that carries a Table annotation. Each public
 * field marked as a Column holds a column name, which becomes "table.col AS table_col". This gives
 * columns from joined tables distinct names in the result.
 */
package nl.sollerex.jepp.content.query;

import de.triplet.simpleprovider.Column;
import de.triplet.simpleprovider.Table;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class ColumnHelper {
    /**
     * Example: table "job" and column "title" give "job.title AS job_title".
     */
    private static String qualifiedName(String table, String colName) {
        return String.format("%s.%s AS %s", table, colName, prefixedName(table, colName));
    }

    public static String prefixedName(String table, String colName) {
        return String.format("%s_%s", table, colName);
    }

    /**
     * Returns null when the class has no Table annotation. Otherwise it returns one entry per
     * public Column-annotated field, in getFields order. Each field is read with get(c), and the
     * receiver is ignored for static fields. The value is cast to String and used as the column
     * name.
     */
    public static String[] getColumns(Class c) throws IllegalAccessException {
        Table table = (Table) c.getAnnotation(Table.class);

        String[] columns = null;

        if (table != null) {
            Field[] fields = c.getFields();

            List<String> columnsList = new ArrayList<>();
            for (int i = 0; i < fields.length; i++) {
                Column column = fields[i].getAnnotation(Column.class);
                if (column != null) {
                    columnsList.add(qualifiedName(table.value(), (String) fields[i].get(c)));
                }
            }
            columns = columnsList.toArray(new String[columnsList.size()]);
        }

        return columns;
    }
}
