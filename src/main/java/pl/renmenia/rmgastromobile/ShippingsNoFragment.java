package pl.renmenia.rmgastromobile;

/**
 * Shown instead of the deliveries when nobody is logged in; a tap opens the login.
 */
public class ShippingsNoFragment extends LoginNeededFragment
{
}
