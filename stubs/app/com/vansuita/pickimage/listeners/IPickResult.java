// Stand-in for the image-picker library's IPickResult: that library can't be had here. The
// activity that shows the picker implements this to receive the picked image.
package com.vansuita.pickimage.listeners;

import com.vansuita.pickimage.bean.PickResult;

public interface IPickResult {
    void onPickResult(PickResult r);
}
