/*
 * Plain holder for one opportunity row parsed from a service reply.
 */
package pl.renmenia.rmgastromobile;

public class OpportunitiesInfo {

    protected String OpprId, CardName, Name, MaxSumLoc;
    protected String OpenDate, PredDate, Status, UserCode, Subject;
}
