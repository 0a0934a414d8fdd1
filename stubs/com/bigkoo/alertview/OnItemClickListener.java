/* Stand-in for the unserved Android-AlertView library (package com.bigkoo.alertview): only the members
   this app calls, doing their work on the Android framework. */
package com.bigkoo.alertview;

public interface OnItemClickListener {
    /**
     * o is the AlertView; position is {@link AlertView#CANCELPOSITION} for cancel, otherwise the index
     * counted from 0 over the destructive entries followed by the other entries.
     */
    void onItemClick(Object o, int position);
}
