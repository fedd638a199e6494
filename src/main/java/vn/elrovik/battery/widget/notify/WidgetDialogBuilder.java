/*
 * Builds a pick-one dialog from the dialog_widget_choose layout, following the same steps as the
 * notification builder. withAdapter stores an adapter and click listener, and create inflates the
 * layout, binds the gridview_widget grid and wires the negative button. Every grid click or
 * negative-button press ends by dismissing the dialog.
 */
package vn.elrovik.battery.widget.notify;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;

import vn.elrovik.battery.widget.R;

public class WidgetDialogBuilder {

    private Context context;
    private BaseAdapter adapter;
    AdapterView.OnItemClickListener itemClickListener;

    public WidgetDialogBuilder(final Context context) {
        this.context = context;
    }

    public WidgetDialog create() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final WidgetDialog dialog = new WidgetDialog(context, R.style.Dialog);
        View layout = inflater.inflate(R.layout.dialog_widget_choose, null);
        dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        dialog.setContentView(layout);
        // Both values must be non-null for the grid to get its adapter and click handling;
        // otherwise create still returns a working dialog whose only action is the negative
        // button.
        if (adapter != null && itemClickListener != null) {
            GridView gridView = layout.findViewById(R.id.gridview_widget);
            gridView.setAdapter(adapter);
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                    itemClickListener.onItemClick(parent, v, position, id);
                    // The listener is called before dismiss, so the caller handles the choice
                    // while the dialog is still open.
                    dialog.dismiss();
                }
            });
        }
        Button negativeBtn = layout.findViewById(R.id.negativeButton);
        negativeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        return dialog;
    }

    /**
     * Returns this so the call can be chained straight into create.
     */
    public WidgetDialogBuilder withAdapter(BaseAdapter baseAdapter, AdapterView.OnItemClickListener onItemClickListener) {
        this.adapter = baseAdapter;
        this.itemClickListener = onItemClickListener;
        return this;
    }
}
