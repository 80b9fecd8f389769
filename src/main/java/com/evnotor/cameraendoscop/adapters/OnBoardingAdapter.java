/*
 * Binds each OnBoardingItem as a page showing its image, title and description, with no click
 * handling or selection. The constructor keeps the caller's list itself, so changes to that list
 * need notifications from its owner.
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
import com.evnotor.cameraendoscop.model.OnBoardingItem;

import java.util.List;

public class OnBoardingAdapter extends RecyclerView.Adapter<OnBoardingAdapter.VH> {
    private final List<OnBoardingItem> items;
    public OnBoardingAdapter(List<OnBoardingItem> i) { this.items = i; }

    @NonNull @Override
    public VH onCreateViewHolder(@NonNull ViewGroup p, int vt) {
        View v = LayoutInflater.from(p.getContext()).inflate(R.layout.item_onboarding, p, false);
        return new VH(v);
    }

    @Override
    public void onBindViewHolder(@NonNull VH h, int pos) {
        // Every view is set on each bind, so a reused holder shows only the current page's
        // content.
        OnBoardingItem item = items.get(pos);
        h.img.setImageResource(item.getImageRes());
        h.title.setText(item.getTitle());
        h.desc.setText(item.getDescription());
    }

    @Override public int getItemCount() { return items.size(); }

    static class VH extends RecyclerView.ViewHolder {
        ImageView img; TextView title, desc;
        VH(View v) { super(v); img = v.findViewById(R.id.imgOnBoarding); title = v.findViewById(R.id.tvOnBoardingTitle); desc = v.findViewById(R.id.tvOnBoardingDesc); }
    }
}
