package pl.renmenia.rmgastromobile;

/**
 * Shown instead of the sales opportunities when nobody is logged in; a tap opens the login.
 */
public class OpportunitiesNoFragment extends LoginNeededFragment
{
}
