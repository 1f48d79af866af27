/*
 * Collects column definitions into one comma-separated list and wraps it in CREATE TABLE IF NOT
 * EXISTS on build; names and text go in unquoted. Example: table "t", addIntegerColumn("id"),
 * appendRaw("PRIMARY KEY"), addTextColumn("name") builds "CREATE TABLE IF NOT EXISTS t (id INTEGER
 * PRIMARY KEY, name TEXT)".
 */
package unnamed;

/**
 * Builds a CREATE TABLE statement column by column.
 */
public class TableSchemaBuilder
{
    private final String table;
    private final StringBuilder columns = new StringBuilder();

    public TableSchemaBuilder(String table)
    {
        this.table = table;
    }

    private TableSchemaBuilder addColumn(String name, String type)
    {
        if (columns.length() > 0)
        {
            columns.append(", ");
        }
        columns.append(name).append(' ').append(type);
        return this;
    }

    public TableSchemaBuilder addTextColumn(String name)
    {
        return addColumn(name, "TEXT");
    }

    public TableSchemaBuilder addIntegerColumn(String name)
    {
        return addColumn(name, "INTEGER");
    }

    public TableSchemaBuilder addBlobColumn(String name)
    {
        return addColumn(name, "BLOB");
    }

    /** Adds to the last column, as a constraint. */
    public TableSchemaBuilder appendRaw(String text)
    {
        // With no column yet the text leads the list, and the next column still gets its comma
        // because the list is no longer empty.
        columns.append(' ').append(text);
        return this;
    }

    public String build()
    {
        return "CREATE TABLE IF NOT EXISTS " + table + " (" + columns + ")";
    }
}
