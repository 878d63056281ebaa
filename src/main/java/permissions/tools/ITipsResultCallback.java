package permissions.tools;

/**
 * The player's answer to the consent screen.
 */
public interface ITipsResultCallback
{
    void onResult(boolean isAgreed);
}
