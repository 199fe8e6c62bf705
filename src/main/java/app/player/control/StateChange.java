/*
 * Describes one deferred player change: a type constant plus whichever of range, position or index
 * that type uses, with the others left at their defaults.
 */
package app.player.control;

public class StateChange {
    /**
     * The values are not in declaration order, so compare against the names, never the literals.
     */
    public final static int SEEK = 0, VIEWPORT = 1, FRAMERATE = 3,SEEK_ACTIVE = 2;

    public StateChange(int type) {
        this.type = type;
    }

    public int type;

    /**
     * rangeStart and rangeEnd hold the positions a clip moves from and to.
     */
    public int rangeStart;
    public int rangeEnd;

    public long position = 0;

    public int index = 0;

    public void setRange(int from, int to) {
        this.rangeStart = from;
        this.rangeEnd = to;
    }
    public void setIndex(int idex) {
        this.index = idex ;
    }

    public void setPosition(long position) {
        this.position = position;
    }
}
