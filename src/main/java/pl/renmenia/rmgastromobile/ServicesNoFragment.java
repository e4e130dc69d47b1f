package pl.renmenia.rmgastromobile;

/**
 * Shown instead of the service calls when nobody is logged in; a tap opens the login.
 */
public class ServicesNoFragment extends LoginNeededFragment
{
}
