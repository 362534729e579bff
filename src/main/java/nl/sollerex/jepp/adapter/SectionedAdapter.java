/*
 * Wraps another RecyclerView adapter and inserts full-width header rows into a GridLayoutManager
 * grid. Sections are keyed by flat position, the position in the combined list;
 * toSectionedPosition and toWrappedPosition convert between wrapped and flat positions, and every
 * bind, view type and id lookup goes through them. An observer on the wrapped adapter translates
 * its change events into flat positions, and the list shows nothing, headers included, while the
 * wrapped adapter is empty.
 */
package nl.sollerex.jepp.adapter;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Arrays;
import java.util.Comparator;

public class SectionedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Context context;
    private RecyclerView recyclerView;
    private LayoutInflater inflater;
    private RecyclerView.Adapter wrappedAdapter;

    /**
     * Keyed by flatPosition, so keys and values run in ascending index order as setSections builds
     * them.
     */
    private SparseArray<Section> sections = new SparseArray<>();

    private int headerLayout;
    private int headerTextId;

    /**
     * Starts true and is only updated by the observer; while false the adapter reports zero items,
     * hiding the headers.
     */
    private boolean hasWrappedItems = true;

    public SectionedAdapter(Context context, final int sectionResourceId, final int textResourceId, RecyclerView recyclerView,
                            RecyclerView.Adapter baseAdapter) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        headerLayout = sectionResourceId;
        headerTextId = textResourceId;
        wrappedAdapter = baseAdapter;
        this.context = context;
        this.recyclerView = recyclerView;

        wrappedAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override public void onChanged() {
                hasWrappedItems = wrappedAdapter.getItemCount() > 0;
                notifyDataSetChanged();
            }

            // Wrapped positions are reported at their flat positions. The headers show with the
            // first items and go with the last, so they are inserted and removed with them.
            @Override public void onItemRangeChanged(int positionStart, int itemCount) {
                hasWrappedItems = wrappedAdapter.getItemCount() > 0;
                int start = toSectionedPosition(positionStart);
                notifyItemRangeChanged(start, toSectionedPosition(positionStart + itemCount - 1) + 1 - start);
            }

            @Override public void onItemRangeInserted(int positionStart, int itemCount) {
                // Headers are counted before the flag updates: if the list was empty, all headers
                // come back with the new items, so the whole block is announced from position 0.
                int headers = hasWrappedItems ? 0 : sections.size();
                hasWrappedItems = wrappedAdapter.getItemCount() > 0;
                notifyItemRangeInserted(headers > 0 ? 0 : toSectionedPosition(positionStart), itemCount + headers);
            }

            @Override public void onItemRangeRemoved(int positionStart, int itemCount) {
                hasWrappedItems = wrappedAdapter.getItemCount() > 0;
                // Counted after the update: when the last items go, the headers go too, all
                // announced as removed from 0.
                int headers = hasWrappedItems ? 0 : sections.size();
                notifyItemRangeRemoved(headers > 0 ? 0 : toSectionedPosition(positionStart), itemCount + headers);
            }
        });

        // Section headers span the full width of the grid
        final GridLayoutManager layoutManager = (GridLayoutManager) this.recyclerView.getLayoutManager();
        // The RecyclerView must already have a GridLayoutManager, or the cast above throws.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return (isSectionPosition(position) ? layoutManager.getSpanCount() : 1);
            }
        });
    }

    @Override public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        RecyclerView.ViewHolder holder;
        // Undoes the +1 from getItemViewType before delegating.
        if (viewType == 0) {
            final View view = LayoutInflater.from(context).inflate(headerLayout, parent, false);
            holder = new HeaderHolder(view, headerTextId);
        } else {
            holder = wrappedAdapter.onCreateViewHolder(parent, viewType - 1);
        }
        return holder;
    }

    @Override public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if (isSectionPosition(position)) {
            ((HeaderHolder) holder).titleView.setText(sections.get(position).title);
        } else {
            wrappedAdapter.onBindViewHolder(holder, toWrappedPosition(position));
        }
    }

    // View type 0 is reserved for section headers; the wrapped adapter's types are shifted by one
    @Override public int getItemViewType(final int position) {
        // Wrapped types must therefore not be -1, which would map to the header type 0.
        return isSectionPosition(position) ? 0 : wrappedAdapter.getItemViewType(toWrappedPosition(position)) + 1;
    }

    public void setSections(Section[] sections) {
        this.sections.clear();

        // Sorts the caller's array in place by index, which the offset loop below relies on.
        Arrays.sort(sections, new Comparator() {
            @Override
            public int compare(final Object o, final Object o1) {
                Section first = (Section) o;
                Section second = (Section) o1;
                return compareByIndex(first, second);
            }

            public int compareByIndex(Section first, Section second) {
                return first.index == second.index ? 0 : first.index < second.index ? -1 : 1;
            }
        });

        // Each header shifts later ones down by one: indices 0 and 3 get flat positions 0 and 4.
        int offset = 0;
        for (Section section : sections) {
            section.flatPosition = section.index + offset;
            this.sections.append(section.flatPosition, section);
            ++offset;
        }
        notifyDataSetChanged();
    }

    /**
     * Subtracts one for each header at or before the flat position: with headers at flat 0 and 4,
     * flat 5 maps to 5 - 2 = 3. Header positions give -1.
     */
    public int toWrappedPosition(int sectionedPosition) {
        if (isSectionPosition(sectionedPosition)) {
            return -1;
        }
        int offset = 0;
        for (int i = 0; i < sections.size(); ++i) {
            if (sections.valueAt(i).flatPosition > sectionedPosition) {
                break;
            }
            --offset;
        }
        return sectionedPosition + offset;
    }

    /**
     * Adds one for each header at or before the wrapped position: with headers at indices 0 and 3,
     * wrapped 3 maps to 3 + 2 = 5.
     */
    public int toSectionedPosition(int wrappedPosition) {
        int offset = 0;
        for (int i = 0; i < sections.size(); ++i) {
            // Compares wrapped indices, so a header whose index equals the position counts,
            // placing the header before that item.
            if (sections.valueAt(i).index > wrappedPosition) {
                break;
            }
            ++offset;
        }
        return wrappedPosition + offset;
    }

    public boolean isSectionPosition(int sectionedPosition) {
        return sections.get(sectionedPosition) != null;
    }

    @Override public long getItemId(final int position) {
        // Headers get ids counting down from Integer.MAX_VALUE by their order: the first
        // MAX_VALUE, the second MAX_VALUE - 1.
        return isSectionPosition(position) ? Integer.MAX_VALUE - sections.indexOfKey(position) : wrappedAdapter.getItemId(toWrappedPosition(position));
    }

    @Override public int getItemCount() {
        return hasWrappedItems ? wrappedAdapter.getItemCount() + sections.size() : 0;
    }

    public static class HeaderHolder extends RecyclerView.ViewHolder {

        public TextView titleView;

        public HeaderHolder(View view, final int textResourceId) {
            super(view);
            titleView = (TextView) view.findViewById(textResourceId);
        }
    }

    /**
     * index is the wrapped position the header sits before; flatPosition is set by setSections.
     */
    public static class Section {
        int index;
        CharSequence title;
        int flatPosition;

        public Section(int index, CharSequence title) {
            this.index = index;
            this.title = title;
        }
    }
}
