/*
 * Holds one running shoe: id, name, a starting distance and a maximum distance as whole numbers,
 * and two selection flags. The accessors do no checks, so the class never compares the distances
 * or keeps the flags in step with each other.
 */
package com.evsatec.galloway.beans;

public class ShoeDataBean
{
    private long id;
    private long maxDistance;
    private String name;
    private long startingDistance;

    private boolean shoeSelected;
    /**
     * Reached through isLastSelectedShoe and setLastSelectedShoe despite the different field name;
     * it is set independently of shoeSelected.
     */
    private boolean lastShoeSelected;

    public long getId() {
        return id;
    }

    public long getMaxDistance() {
        return maxDistance;
    }

    public String getName() {
        return name;
    }

    public long getStartingDistance() {
        return startingDistance;
    }

    public boolean isLastSelectedShoe() {
        return lastShoeSelected;
    }

    public boolean isShoeSelected() {
        return shoeSelected;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setLastSelectedShoe(boolean lastShoeSelected) {
        this.lastShoeSelected = lastShoeSelected;
    }

    public void setMaxDistance(long maxDistance) {
        this.maxDistance = maxDistance;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setShoeSelected(boolean shoeSelected) {
        this.shoeSelected = shoeSelected;
    }

    public void setStartingDistance(long startingDistance) {
        this.startingDistance = startingDistance;
    }
}
