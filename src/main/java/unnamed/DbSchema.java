/*
 * Gives BaseSessionDatabase its version and the SQL to create tables or upgrade between two
 * versions.
 */
package unnamed;

/**
 * The tables of a local database and how to upgrade them.
 */
public interface DbSchema
{
    String[] getCreateStatements();

    /**
     * Raising it makes the next open of an existing file call getUpgradeStatements.
     */
    int getVersion();

    /** Null when the tables are to be built anew. */
    String[] getUpgradeStatements(int oldVersion, int newVersion);
}
