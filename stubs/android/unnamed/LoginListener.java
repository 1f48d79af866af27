/*
 * Stand-in for the crash-report SDK's listener (see LoginHelper), which CoreAppTask extends: it
 * tells the SDK whether reports are wanted.
 */
package unnamed;

public abstract class LoginListener
{
    public abstract boolean isEnabled();
}
