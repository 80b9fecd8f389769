/*
 * Binds CameraType entries to rows with a name, description, an icon on a round two-colour
 * gradient, and a marker for the single selected row. Selection starts at -1, meaning none.
 * Tapping a row moves the selection, redraws the old and new rows, and passes the tapped item and
 * its position to the listener.
 */
package com.evnotor.cameraendoscop.adapters;

import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evnotor.cameraendoscop.R;
import com.evnotor.cameraendoscop.model.CameraType;

import java.util.List;

public class CameraTypeAdapter extends RecyclerView.Adapter<CameraTypeAdapter.VH> {
    public interface OnClick { void onClick(CameraType ct, int pos); }
    private final List<CameraType> items;
    /**
     * Index of the one selected row, or -1 before any tap; only one row shows the check at a time.
     */
    private int sel = -1;
    private OnClick listener;

    public CameraTypeAdapter(List<CameraType> i) { this.items = i; }
    public void setOnClick(OnClick l) { this.listener = l; }

    @NonNull @Override
    public VH onCreateViewHolder(@NonNull ViewGroup p, int vt) {
        View v = LayoutInflater.from(p.getContext())
                .inflate(R.layout.item_camera_type, p, false);
        return new VH(v);
    }

    @Override
    public void onBindViewHolder(@NonNull VH h, int pos) {
        CameraType ct = items.get(pos);
        h.name.setText(ct.getName());
        h.desc.setText(ct.getDescription());
        h.icon.setImageResource(ct.getIconRes());
        // The background is rebuilt on each bind from the item's two colours, running top-left to
        // bottom-right inside an oval.
        GradientDrawable bg = new GradientDrawable(GradientDrawable.Orientation.TL_BR,
                new int[]{ct.getColorStart(), ct.getColorEnd()});
        bg.setShape(GradientDrawable.OVAL);
        h.bg.setBackground(bg);
        // Both icons are set explicitly, so a recycled holder never keeps a stale check.
        h.sel.setImageResource(pos == sel ? R.drawable.ic_check_circle : R.drawable.ic_arrow_forward);
        h.itemView.setOnClickListener(v -> {
            // The position is read at tap time because the captured pos can be outdated after list
            // changes. The old row is redrawn only when something was selected before.
            int old = sel; sel = h.getAdapterPosition();
            if (old >= 0) notifyItemChanged(old);
            notifyItemChanged(sel);
            if (listener != null) listener.onClick(ct, sel);
        });
    }

    @Override public int getItemCount() { return items.size(); }

    static class VH extends RecyclerView.ViewHolder {
        TextView name, desc; ImageView icon, sel; View bg;
        VH(View v) {
            super(v);
            name = v.findViewById(R.id.tvTypeName);
            desc = v.findViewById(R.id.tvTypeDesc);
            icon = v.findViewById(R.id.imgIcon);
            bg = v.findViewById(R.id.viewIconBg);
            sel = v.findViewById(R.id.imgSelected);
        }
    }
}
