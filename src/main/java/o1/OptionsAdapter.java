/*
 * Adapter over a list of HomeOption tiles, each inflated from item_option. TileHolder looks up its
 * icon and title views once per created view, and onBindViewHolder fills them from the option at
 * that position. The list is kept by reference, so changes to it show only after the caller
 * notifies the adapter.
 */
package o1;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evtatro.docxreader.docx.docxviewer.document.doc.office.viewer.reader.word.R;

import java.util.List;

import r1.HomeOption;

/**
 * The home screen's tiles; a tap hands the tile's id to the listener.
 */
public class OptionsAdapter extends RecyclerView.Adapter<OptionsAdapter.TileHolder> {

    public interface OptionsClickListener {
        void onOptionClicked(int optionId);
    }

    private final Context context;
    private final OptionsClickListener listener;
    private final List<HomeOption> options;

    public OptionsAdapter(Context context, OptionsClickListener listener, List<HomeOption> options) {
        this.context = context;
        this.listener = listener;
        this.options = options;
    }

    @Override
    public TileHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TileHolder(LayoutInflater.from(context).inflate(R.layout.item_option, parent, false));
    }

    @Override
    public void onBindViewHolder(TileHolder holder, int position) {
        // Held in a final local so the click listener uses the option bound at this moment, even
        // after the holder is reused.
        final HomeOption option = options.get(position);
        holder.icon.setImageResource(option.getIconRes());
        holder.title.setText(option.getTitle());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the id reaches the listener, so the screen decides what each tile does.
                listener.onOptionClicked(option.getId());
            }
        });
    }

    @Override
    public int getItemCount() {
        return options.size();
    }

    /**
     * Holding the views avoids repeated findViewById calls when rows are bound again.
     */
    static class TileHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView title;

        TileHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.iv_icon);
            title = itemView.findViewById(R.id.tv_title);
        }
    }
}
