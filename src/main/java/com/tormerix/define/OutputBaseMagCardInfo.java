/*
 * Carries magnetic-stripe track results inside a wrapped Intent. A string array holds the track
 * contents and a parallel boolean array holds presence flags, both indexed from track 1 at
 * position 0. Setters return this for chaining.
 */
package com.tormerix.define;

import android.content.Intent;

public class OutputBaseMagCardInfo extends BaseDecoration {

    public final static String TRACK_FLAG = "tracks";
    public final static String HAS_TRACK_FLAG = "hasTrack";

    public OutputBaseMagCardInfo() {
        super(new Intent());
    }

    public OutputBaseMagCardInfo(Intent i) {
        super(i);
    }

    public String[] getTracks() {
        return this.intent.getStringArrayExtra(TRACK_FLAG);
    }

    public OutputBaseMagCardInfo setTracks(String[] tracks) {
        this.intent.putExtra(TRACK_FLAG, tracks);
        return this;
    }

    /**
     * A track number outside 1..3 or an absent array gives null; otherwise getTrack(3) reads
     * tracks[2], so the stored array needs at least that many entries.
     */
    public String getTrack(int track) {
        if (track < 1 || 3 < track) {
            return null;
        }
        String[] tracks = this.getTracks();
        if (tracks == null) {
            return null;
        }
        return tracks[track - 1];
    }

    /**
     * Uses the same 1-based mapping as getTrack, but answers false instead of null when the number
     * is out of range or no flags were set.
     */
    public boolean hasTrack(int track) {
        if (track < 1 || 3 < track) {
            return false;
        }
        boolean[] hasTracks = this.getHasTracks();
        if (hasTracks == null) {
            return false;
        }
        return hasTracks[track - 1];
    }

    public OutputBaseMagCardInfo setHasTracks(boolean[] has) {
        this.intent.putExtra(HAS_TRACK_FLAG, has);
        return this;
    }

    public boolean[] getHasTracks() {
        return this.intent.getBooleanArrayExtra(HAS_TRACK_FLAG);
    }
}
