/*
 * Immutable pairing of a display name with an int resource id; both are fixed at construction and
 * can only be read afterwards.
 */
package com.selnolin.lensuncustomizpro.bean;

public class AnimationItem {

    private final String mName;
    private final int mResourceId;


    public AnimationItem(String name, int resId) {

        mName = name;

        mResourceId = resId;
    }

    public String getName() {
        return mName;
    }

    public int getResourceId() {
        return mResourceId;
    }

}
