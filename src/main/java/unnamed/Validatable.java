/*
 * Single-check contract; GameScoreSync hands out its ReportRequest as one.
 */
package unnamed;

interface Validatable
{

    public abstract boolean isValid();
}
