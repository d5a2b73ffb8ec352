/* Replacement for the image picker library, which no registry here serves: the system picker chooses the image. */
package com.vansuita.pickimage.listeners;

import com.vansuita.pickimage.bean.PickResult;

public interface IPickResult {
    void onPickResult(PickResult r);
}
