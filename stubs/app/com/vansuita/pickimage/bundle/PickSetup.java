// Stand-in for the image-picker library's PickSetup: that library can't be had here, and the
// app only ever passes a default setup, so this carries no options.
package com.vansuita.pickimage.bundle;

public class PickSetup {
    public PickSetup() {
    }
}
