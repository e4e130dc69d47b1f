/*
 * Carries the dir text of one support list item, read when a row is tapped.
 */
package pl.renmenia.rmgastromobile;

public class SupportInfo {
    protected String dir;
}
