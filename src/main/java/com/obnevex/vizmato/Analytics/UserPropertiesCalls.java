/*
 * Declares two counter hooks for user properties, one for recorded videos and one for visits.
 */
package com.obnevex.vizmato.Analytics;

public interface UserPropertiesCalls {
    void incrementRecordedVideoCount();
    void incrementVisitCount();
}
