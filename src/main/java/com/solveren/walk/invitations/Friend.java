/*
 * Holds a social-network friend's name, picture URI and id, all fixed at construction. The
 * selected flag is the only state that can change.
 */
package com.solveren.walk.invitations;

/**
 * A friend from a social network that can be picked for an invitation.
 */
public class Friend {

    private final String name;
    private final String imageUri;
    private final String uid;
    /**
     * Starts false and changes only through setSelected.
     */
    private boolean selected;

    public Friend(String name, String imageUri, String uid) {
        this.name = name;
        this.imageUri = imageUri;
        this.uid = uid;
    }

    public String getName() {
        return name;
    }

    public String getImageUri() {
        return imageUri;
    }

    public String getUid() {
        return uid;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
