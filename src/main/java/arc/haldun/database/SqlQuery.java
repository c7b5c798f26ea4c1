/*
 * Holds query settings gathered by an inner Builder, whose setters store a command, table, columns
 * and values; create wraps the builder in a new SqlQuery. Builder is a non-static inner class, so
 * constructing one needs an existing SqlQuery instance (outer.new Builder()). execute(boolean)
 * returns null for either flag value, and execute() calls it with false.
 */
package arc.haldun.database;

public class SqlQuery
{
    private Builder builder;

    public SqlQuery(Builder builder)
    {
        this.builder = builder;
    }

    public Object[] execute(boolean returnResults)
    {
        if (returnResults) return null;

        return null;
    }

    /**
     * Not for SELECT query
     */
    public void execute()
    {
        execute(false);
    }


    public class Builder
    {
        /**
         * create appends the table after a tab, so a SELECT starts as "SELECT * FROM", then a tab,
         * the table name and another tab.
         */
        public final String CMD_INSERT = "INSERT INTO";
        public final String CMD_UPDATE = "UPDATE";
        public final String CMD_SELECT = "SELECT * FROM";
        public final String CMD_DELETE = "DELETE";

        /**
         * Column names matching the users table that haldun reads and writes.
         */
        public final String COLUMN_ID = "id";
        public final String COLUMN_NAME = "name";
        public final String COLUMN_PASSWORD = "password";
        public final String COLUMN_EMAIL = "email";
        public final String COLUMN_CLIENT_VERSION = "client_version";
        public final String COLUMN_PRIORITY = "priority";
        public final String COLUMN_LAST_SEEN = "last_seen";
        public final String COLUMN_REG_DATE = "reg_date";
        public final String COLUMN_UID = "uid";


        private String command;
        private String table;
        private String[] columns;
        private Object[] values;
        private String query;

        public void setCommand(String command)
        {
            this.command = command;
        }

        public void setTable(String table)
        {
            this.table = table;
        }

        public void setColumns(String[] columns)
        {
            this.columns = columns;
        }

        public void setValues(Object[] values)
        {
            this.values = values;
        }

        public SqlQuery create()
        {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(command);
            stringBuilder.append("\t");
            stringBuilder.append(table);
            stringBuilder.append("\t");

            return new SqlQuery(this);
        }
    }
}
