package unnamed;

/**
 * Tells LoginHelper whether crash reports are wanted.
 */
public abstract class LoginListener
{
    public abstract boolean isEnabled();
}
