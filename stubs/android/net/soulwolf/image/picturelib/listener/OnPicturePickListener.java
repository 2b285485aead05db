/*
 * Stand-in for the picture picker library's listener (not served by any registry here): what
 * PictureProcess reports, the chosen pictures' file paths or the failure.
 */
package net.soulwolf.image.picturelib.listener;

import java.util.List;

public interface OnPicturePickListener {
    void onSuccess(List<String> pictures);

    void onError(Exception e);
}
