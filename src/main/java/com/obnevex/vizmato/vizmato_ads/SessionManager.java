/*
 * Counts remaining sessions of three kinds, play, rewarded and full, held in a nested counter and
 * mirrored to preferences as decimal strings under one key per kind plus a total key. The
 * constructor loads the stored counts and, when no total was stored yet and the business model is
 * paid, grants the remote-config number of free saves as full sessions. recordSession adds
 * sessions of one kind, endSession removes one for non-free models, and the has-methods answer
 * from memory. The public mutators are synchronized on the manager.
 */
package com.obnevex.vizmato.vizmato_ads;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.obnevex.vizmato.InApp.BusinessModel2;
import com.obnevex.vizmato.utils.Utils;
import app.capability.DeviceCapability;
import app.media.player.RemoteConfigManager;

class SessionManager {
    private static class SessionCounter
    {
        private int total;
        private int playSessions;
        private int rewardedSessions;
        private int fullSessions;
        
        private SessionCounter() {
            playSessions = 0;
            rewardedSessions = 0;
            fullSessions = 0;
            total = 0;
        }

        private void recalculateTotal() {
            total = playSessions + rewardedSessions + fullSessions;
        }

        /**
         * Type 0 adds play sessions and type 1 adds rewarded sessions; type 2 and any other value
         * fall through to full sessions. The changed count and the recomputed total are written
         * with a single editor apply.
         */
        private void addSession(int noOfSessions, int type, SharedPreferences prefs) {
            SharedPreferences.Editor editor = prefs.edit();
            switch (type) {
                case 0:
                    playSessions += noOfSessions;
                    writeInt(editor, "key_sessionsps", playSessions);
                    break;
                case 1:
                    rewardedSessions += noOfSessions;
                    writeInt(editor, "key_sessionsrs", rewardedSessions);
                    break;
                default:
                case 2:
                    fullSessions += noOfSessions;
                    writeInt(editor, "key_sessionsfs", fullSessions);
                    break;
            }
            recalculateTotal();

            writeInt(editor, "key_sessions", total);
            editor.apply();
        }

        /**
         * Consumes one session in a fixed order: play first, then rewarded, then full. For
         * example, 1 play, 2 rewarded and 0 full become 0, 2, 0 with total 2. With all counts zero
         * nothing is written, the in-memory total becomes zero and false is returned.
         */
        private boolean removeSession(SharedPreferences prefs) {
            SharedPreferences.Editor editor = prefs.edit();
            if( playSessions > 0 ) {
                --playSessions;
                writeInt(editor, "key_sessionsps", playSessions);
            }
            else if (rewardedSessions > 0) {
                --rewardedSessions;
                writeInt(editor, "key_sessionsrs", rewardedSessions);
            }
            else if( fullSessions > 0 ) {
                --fullSessions;
                writeInt(editor, "key_sessionsfs", fullSessions);
            }
            else {
                Log.e(TAG, "decrementSession: session not decremented");
                total = 0;
                return false;
            }
            recalculateTotal();

            writeInt(editor, "key_sessions", total);
            editor.apply();

            return true;
        }

        /**
         * Sets every count back to zero and writes them.
         */
        private void reset(SharedPreferences prefs) {
            playSessions = 0;
            rewardedSessions = 0;
            fullSessions = 0;
            recalculateTotal();
            SharedPreferences.Editor editor = prefs.edit();
            writeInt(editor, "key_sessionsps", playSessions);
            writeInt(editor, "key_sessionsrs", rewardedSessions);
            writeInt(editor, "key_sessionsfs", fullSessions);
            writeInt(editor, "key_sessions", total);
            editor.apply();
        }

        private boolean hasPlaySessions() {
            return playSessions > 0;
        }

        private boolean hasAnySessions() {
            return total > 0;
        }

        /**
         * Returns true only when no total key is stored, which reads as -1; a stored total that
         * disagrees with the sum is logged but kept. An unparsable value or a type mismatch in
         * preferences throws, and the catch returns false with whatever counts were read so far.
         */
        private boolean loadFromPreferences(SharedPreferences prefs) {
            boolean stateChanged = false;
            try {
                playSessions = readInt(prefs, "key_sessionsps", 0);
                rewardedSessions = readInt(prefs, "key_sessionsrs", 0);
                fullSessions = readInt(prefs, "key_sessionsfs", 0);

                total = readInt(prefs, "key_sessions", -1);
                if (total < 0) {
                    stateChanged = true;
                    total = 0;
                }

                int sum = playSessions + rewardedSessions + fullSessions;
                if( total != sum ) {
                    Log.e(TAG, "loadFromPreference: Error in sessions " + total + " >< " + sum );
                }

            } catch (Exception err) {
                stateChanged = false;
            }

            return stateChanged;
        }

        /**
         * Values are stored as strings, so the default is turned into text and parsed back; a
         * non-numeric stored string throws NumberFormatException.
         */
        private int readInt(SharedPreferences sharedPref, String key, int defaultVal) {
            return Integer.parseInt(sharedPref.getString(key, Integer.toString(defaultVal)));
        }

        private void writeInt(SharedPreferences.Editor editor, String key, int val) {
            editor.putString(key, String.valueOf(val));
        }

        @Override
        public String toString() {
            return "Session : " + playSessions + " + " + rewardedSessions + " + " + fullSessions + " = " + total;
        }
    }

    private static final String TAG = "SessionManager";

    private final SharedPreferences prefs;
    private final SessionCounter counter;
    /**
     * True after loading when no total had been stored; recordSession clears it.
     */
    private boolean sessionPending;

    public SessionManager(Context context) {
        prefs = Utils.getVizmatoPrefs(context);
        counter = new SessionCounter();
        sessionPending = counter.loadFromPreferences(prefs);

        DeviceCapability.getAndroidId(context);

        Log.i(TAG,"SessionManager: " + counter.toString());

        // A missing total marks first use, so paid users get the remote-config free saves once;
        // the total written by recordSession makes later constructions skip this step.
        if( sessionPending && BusinessModel2.getInstance().isPaid() ) {
            final int noFreeDefaultSaves = RemoteConfigManager.INSTANCE.getFreeDefaultSaves();
            recordSession(noFreeDefaultSaves,2);
        }

    }

    public synchronized void recordSession(int sessions, int type) {
        sessionPending = false;
        counter.addSession(sessions, type, prefs);
    }

    /**
     * For free business models this does nothing, so their counts never drop.
     */
    public synchronized void endSession() {
        if (BusinessModel2.getInstance().isNotFree()) {
            counter.removeSession(prefs);
        }
    }

    public boolean hasPlaySession() {
        return counter.hasPlaySessions();
    }

    public boolean hasAnySession() {
        return counter.hasAnySessions();
    }

    public synchronized void resetSessions() {
        counter.reset(prefs);
    }

    public String getSessionInfo() {
        return counter.toString();
    }

    void initialize() {

    }
}
