/*
 * Holds fourteen ItemGroup references, each with a plain getter and setter and no logic linking
 * them, so the slots can be filled in any order and read back independently of one another.
 */
package elnezo;

/**
 * Holder for the item groups shown in the UI.
 */
public class SlotHolder {
    /**
     * All slots start null because the constructor assigns nothing, so a getter called before its
     * matching setter returns null.
     */
    private ItemGroup slot1, slot6, slot13, slot2, slot3, slot12, slot11, slot5, slot14, slot4, slot10, slot9, slot8, slot7;

    /**
     * Setters keep the caller's reference rather than a copy, so later changes to that ItemGroup,
     * such as setIndex or setItems, are seen by anyone reading the slot. Calling a setter again
     * replaces the earlier group, and passing null empties the slot.
     */
    public void setSlot1(ItemGroup slot1) {
        this.slot1 = slot1;
    }

    public void setSlot6(ItemGroup slot6) {
        this.slot6 = slot6;
    }

    /**
     * Getters hand back the stored reference itself, so callers share one ItemGroup object with
     * the holder.
     */
    public ItemGroup getSlot13() {
        return slot13;
    }

    public ItemGroup getSlot2() {
        return slot2;
    }

    public ItemGroup getSlot3() {
        return slot3;
    }

    public ItemGroup getSlot12() {
        return slot12;
    }

    public ItemGroup getSlot11() {
        return slot11;
    }

    public ItemGroup getSlot5() {
        return slot5;
    }

    public ItemGroup getSlot14() {
        return slot14;
    }

    public ItemGroup getSlot4() {
        return slot4;
    }

    public ItemGroup getSlot10() {
        return slot10;
    }

    public ItemGroup getSlot9() {
        return slot9;
    }

    public ItemGroup getSlot8() {
        return slot8;
    }

    public ItemGroup getSlot7() {
        return slot7;
    }

    public ItemGroup getSlot1() {
        return slot1;
    }

    public ItemGroup getSlot6() {
        return slot6;
    }

    public void setSlot13(ItemGroup slot13) {
        this.slot13 = slot13;
    }

    public void setSlot2(ItemGroup slot2) {
        this.slot2 = slot2;
    }

    public void setSlot3(ItemGroup slot3) {
        this.slot3 = slot3;
    }

    public void setSlot12(ItemGroup slot12) {
        this.slot12 = slot12;
    }

    public void setSlot11(ItemGroup slot11) {
        this.slot11 = slot11;
    }

    public void setSlot5(ItemGroup slot5) {
        this.slot5 = slot5;
    }

    public void setSlot14(ItemGroup slot14) {
        this.slot14 = slot14;
    }

    public void setSlot4(ItemGroup slot4) {
        this.slot4 = slot4;
    }

    public void setSlot10(ItemGroup slot10) {
        this.slot10 = slot10;
    }

    public void setSlot9(ItemGroup slot9) {
        this.slot9 = slot9;
    }

    public void setSlot8(ItemGroup slot8) {
        this.slot8 = slot8;
    }

    public void setSlot7(ItemGroup slot7) {
        this.slot7 = slot7;
    }

    /**
     * Construct instance;
     */
    public SlotHolder() {

    }

}
