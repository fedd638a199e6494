/*
 * Dialog subclass with no behaviour of its own, given a context and theme.
 */
package vn.elrovik.battery.widget.notify;

import android.app.Dialog;
import android.content.Context;

public class WidgetDialog extends Dialog {

    public WidgetDialog(final Context context, int theme) {
        super(context, theme);
    }
}
