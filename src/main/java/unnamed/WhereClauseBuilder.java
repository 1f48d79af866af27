/*
 * Appends each condition string from BaseSessionDatabase's helpers to one buffer with " and "
 * between them and no parentheses; toSql returns the joined text, empty when nothing was added.
 */
package unnamed;

/**
 * Joins column conditions with "and".
 */
public class WhereClauseBuilder
{
    private final StringBuilder clause = new StringBuilder();

    private WhereClauseBuilder and(String condition)
    {
        // Only conditions after the first get the joiner, so a single condition comes back as it
        // is.
        if (clause.length() > 0)
        {
            clause.append(" and ");
        }
        clause.append(condition);
        return this;
    }

    public WhereClauseBuilder andIntEquals(String column, int value)
    {
        return and(BaseSessionDatabase.intEquals(column, value));
    }

    public WhereClauseBuilder andIntNotEquals(String column, int value)
    {
        return and(BaseSessionDatabase.intNotEquals(column, value));
    }

    public WhereClauseBuilder andStringEquals(String column, String value)
    {
        return and(BaseSessionDatabase.stringEquals(column, value));
    }

    public String toSql()
    {
        return clause.toString();
    }
}
