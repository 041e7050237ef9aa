/**
 * Plain state holder for one slot: group and slot ids, hit count, frame, state code, timer and
 * active flag.
 */
public class TileSlot {
    byte groupId;
    byte slotId;
    byte hitCount;
    byte frameIndex;
    byte stateCode;
    boolean active;
    byte timer;

    public TileSlot(byte groupId, byte slotId) {
        this.groupId = groupId;
        this.slotId = slotId;
        this.active = false;
        this.hitCount = (byte)-1;
        this.timer = 0;
    }
}
