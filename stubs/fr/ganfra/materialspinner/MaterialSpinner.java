/*
 * Stand-in for MaterialSpinner (fr.ganfra.materialspinner is not served here), written from the
 * app's calls. A Spinner whose position 0 is a hint row (the android:prompt text) meaning "nothing
 * chosen": the adapter's item i sits at position i + 1, and getSelectedItem() is null on the hint.
 */
package fr.ganfra.materialspinner;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

/**
 * Draws no floating label, underline or error text and reads no ms_ attributes, unlike the real
 * MaterialSpinner, which has setError and takes its hint from ms_hint rather than android:prompt.
 */
public class MaterialSpinner extends Spinner {

    public MaterialSpinner(Context context) {
        super(context);
    }

    public MaterialSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setAdapter(SpinnerAdapter adapter) {
        // Also called by Spinner's own constructor for android:entries, so it uses no fields.
        super.setAdapter(adapter == null ? null : new HintAdapter(adapter));
    }

    private class HintAdapter extends BaseAdapter {
        private final SpinnerAdapter items;

        HintAdapter(SpinnerAdapter items) {
            this.items = items;
            items.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onInvalidated() {
                    notifyDataSetInvalidated();
                }
            });
        }

        @Override
        public int getCount() {
            return items.getCount() + 1;
        }

        @Override
        public Object getItem(int position) {
            return position == 0 ? null : items.getItem(position - 1);
        }

        @Override
        public long getItemId(int position) {
            return position == 0 ? -1 : items.getItemId(position - 1);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (position == 0) {
                return hint(android.R.layout.simple_spinner_item, parent);
            }
            return items.getView(position - 1, reusable(convertView), parent);
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            if (position == 0) {
                return hint(android.R.layout.simple_spinner_dropdown_item, parent);
            }
            return items.getDropDownView(position - 1, reusable(convertView), parent);
        }

        private View reusable(View convertView) {
            return convertView != null && convertView.getTag() == this ? null : convertView;
        }

        private View hint(int layout, ViewGroup parent) {
            TextView view = (TextView) LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
            CharSequence prompt = getPrompt();
            view.setText(prompt == null ? "" : prompt);
            view.setTextColor(view.getHintTextColors());
            view.setTag(this);
            return view;
        }
    }
}
