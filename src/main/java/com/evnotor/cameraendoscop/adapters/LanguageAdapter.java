/*
 * Binds LanguageItem entries as cards with a flag text, name and native name, and highlights one
 * selected card with its own background and a check. Selection changes by a tap or by setSelected
 * from the owner. In both cases the previous and new rows are redrawn, but only a tap notifies the
 * listener.
 */
package com.evnotor.cameraendoscop.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evnotor.cameraendoscop.R;
import com.evnotor.cameraendoscop.model.LanguageItem;

import java.util.List;

public class LanguageAdapter extends RecyclerView.Adapter<LanguageAdapter.VH> {
    public interface OnSel { void onSel(LanguageItem li, int pos); }
    private final List<LanguageItem> items;
    private int sel = -1;
    private OnSel listener;

    public LanguageAdapter(List<LanguageItem> i) { this.items = i; }
    public void setOnSel(OnSel l) { this.listener = l; }
    /**
     * Does not call the listener and does not range-check p. The old row is redrawn only when it
     * was a real position.
     */
    public void setSelected(int p) { int old = sel; sel = p; if(old>=0) notifyItemChanged(old); notifyItemChanged(p); }

    @NonNull @Override
    public VH onCreateViewHolder(@NonNull ViewGroup p, int vt) {
        View v = LayoutInflater.from(p.getContext()).inflate(R.layout.item_language, p, false);
        return new VH(v);
    }

    @Override
    public void onBindViewHolder(@NonNull VH h, int pos) {
        LanguageItem li = items.get(pos);
        h.flag.setText(li.flag);
        h.name.setText(li.name);
        h.nat.setText(li.nativeName);
        // Both branches set the background and check visibility, so recycled cards never keep a
        // previous highlight.
        if (pos == sel) {
            h.itemView.setBackgroundResource(R.drawable.bg_lang_card_selected);
            h.chk.setVisibility(View.VISIBLE);
        } else {
            h.itemView.setBackgroundResource(R.drawable.bg_lang_card);
            h.chk.setVisibility(View.GONE);
        }
        h.itemView.setOnClickListener(v -> {
            // The position is taken at tap time, as the bound pos may be outdated after list
            // changes.
            int old = sel; sel = h.getAdapterPosition();
            if (old >= 0) notifyItemChanged(old);
            notifyItemChanged(sel);
            if (listener != null) listener.onSel(li, sel);
        });
    }

    @Override public int getItemCount() { return items.size(); }

    static class VH extends RecyclerView.ViewHolder {
        TextView flag, name, nat; ImageView chk;
        VH(View v) { super(v); flag=v.findViewById(R.id.tvFlag); name=v.findViewById(R.id.tvLangName); nat=v.findViewById(R.id.tvLangNative); chk=v.findViewById(R.id.imgCheck); }
    }
}
