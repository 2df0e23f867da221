package internal;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import o.SpinnerItem;

/**
 * Sets a list view up with rows of {@link SpinnerItem}s (title and subtitle): the setup given
 * chooses the items and the click listener, {@link #build} puts them on the list.
 */
public final class ListBuilder {

    /** Click on the row [index], [item], reported by the list's [listener]. */
    public interface OnItemClickListener {
        void onItemClick(@NonNull ListItemClickListener listener, @NonNull SpinnerItem item, int index);
    }

    private final Context context;
    private List<SpinnerItem> items = new ArrayList<>();
    private OnItemClickListener clickListener;

    public ListBuilder(Context context, Function1<ListBuilder, Unit> setup) {
        this.context = context;
        setup.invoke(this);
    }

    /** The rows: the list itself is shown, so later changes show after notifyDataSetChanged. */
    public ListBuilder setItems(List<SpinnerItem> items) {
        this.items = items;
        return this;
    }

    public ListBuilder setOnItemClickListener(OnItemClickListener listener) {
        this.clickListener = listener;
        return this;
    }

    public RecyclerView build(RecyclerView rv) {
        rv.setLayoutManager(new LinearLayoutManager(context));
        rv.setAdapter(new Adapter());
        return rv;
    }

    private final class Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
            implements ListItemClickListener {

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context)
                    .inflate(android.R.layout.simple_list_item_2, parent, false);
            return new RecyclerView.ViewHolder(view) { };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            SpinnerItem item = items.get(position);
            ((TextView) holder.itemView.findViewById(android.R.id.text1)).setText(item.getTitle());
            ((TextView) holder.itemView.findViewById(android.R.id.text2)).setText(item.getSubtitle());
            holder.itemView.setOnClickListener(v -> {
                int index = holder.getBindingAdapterPosition();
                if (index != RecyclerView.NO_POSITION) {
                    onItemClick(items.get(index), index);
                }
            });
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onItemClick(SpinnerItem item, int index) {
            if (clickListener != null) {
                clickListener.onItemClick(this, item, index);
            }
        }
    }
}
