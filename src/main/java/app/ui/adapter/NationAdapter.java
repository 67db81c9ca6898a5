/*
 * RecyclerView adapter for the language picker. It tracks one selected name, starting with the
 * language saved in AppPrefs. Each bind sets the row's radio button from that name and gives the
 * row a click handler. The handler updates the name, redraws every row and then tells the
 * listener.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.batterymanager.core.model.NationItem;

import com.melsator.batterymanager.utils.AppPrefs;
import com.melsator.batterymanager2.R;

import java.util.List;

/**
 * Language list: one row a language (flag and name). The chosen row is marked, starting with the
 * saved language; a tap marks the row and reports its name.
 */
public class NationAdapter extends RecyclerView.Adapter<NationAdapter.NationHolder> {

    public interface OnNationSelectedListener {
        void onNationSelected(String nationName);
    }

    public Context context;
    public List<NationItem> nations;
    public OnNationSelectedListener listener;
    /**
     * The name of the checked row. Rows are compared with equals, so null here leaves every row
     * unchecked.
     */
    public String selectedNation;

    public NationAdapter(Context context, List<NationItem> nations, OnNationSelectedListener listener) {
        this.context = context;
        this.nations = nations;
        this.listener = listener;
        this.selectedNation = AppPrefs.getLanguage(context);
    }

    @Override
    public NationHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row to the parent itself.
        View view = LayoutInflater.from(context).inflate(R.layout.item_nation, parent, false);
        return new NationHolder(view);
    }

    @Override
    public void onBindViewHolder(NationHolder holder, int position) {
        NationItem item = nations.get(position);
        holder.flagImage.setImageResource(item.flagResId);
        holder.nameText.setText(item.name);
        // Set on every bind, because recycled holders may still carry the check from an earlier
        // row.
        holder.checkRadio.setChecked(item.name.equals(selectedNation));
        holder.itemView.setOnClickListener(v -> {
            selectedNation = item.name;
            // Rebinding every row clears the old check and sets the new one; the listener is told
            // only after that.
            notifyDataSetChanged();
            listener.onNationSelected(item.name);
        });
    }

    @Override
    public int getItemCount() {
        return nations.size();
    }

    public static class NationHolder extends RecyclerView.ViewHolder {
        public ImageView flagImage;
        public TextView nameText;
        public RadioButton checkRadio;

        public NationHolder(View itemView) {
            super(itemView);
            flagImage = itemView.findViewById(R.id.iv_flag);
            nameText = itemView.findViewById(R.id.tv_name);
            checkRadio = itemView.findViewById(R.id.rb_check);
        }
    }
}
