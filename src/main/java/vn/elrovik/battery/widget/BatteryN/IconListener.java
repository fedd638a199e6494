package vn.elrovik.battery.widget.BatteryN;

import android.content.Context;

import vn.elrovik.battery.widget.util.BatteryNotifier;

/**
 * Grid adapter over the 16 widget styles. A position is the image type that
 * BatteryNotifier.getThumbnailRes maps to its thumbnail.
 */
class IconListener extends BatteryImageAdapter {

    public IconListener(Context c)
    {
        super(c);
        imageIds = new int[16];
        for (int type = 0; type < imageIds.length; type++) {
            imageIds[type] = BatteryNotifier.getThumbnailRes(100, type);
        }
    }
}
