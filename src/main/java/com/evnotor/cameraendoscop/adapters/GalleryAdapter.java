/*
 * Shows media URIs as center-cropped thumbnails loaded with Glide, labelling every cell "VIDEO"
 * when the adapter was built for videos. Tap and long press go to separate optional listeners that
 * share the OnClick type and receive the URI and current position. The constructor keeps the
 * caller's list itself, so the owner must notify the adapter after changing it.
 */
package com.evnotor.cameraendoscop.adapters;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.evnotor.cameraendoscop.R;

import java.util.List;

/**
 * Gallery grid adapter with click and long click listeners.
 */
public class GalleryAdapter extends RecyclerView.Adapter<GalleryAdapter.VH> {

    public interface OnClick { void onClick(Uri uri, int pos); }

    private final Context ctx;
    private final List<Uri> uris;
    /**
     * Applies to every cell; a single adapter never mixes photos and videos.
     */
    private final boolean isVideo;
    private OnClick clickListener;
    private OnClick longClickListener;

    public void setOnClick(OnClick l)     { this.clickListener = l; }
    public void setOnLongClick(OnClick l) { this.longClickListener = l; }

    public GalleryAdapter(Context ctx, List<Uri> uris, boolean isVideo) {
        this.ctx     = ctx;
        this.uris    = uris;
        this.isVideo = isVideo;
    }

    @NonNull
    @Override
    public VH onCreateViewHolder(@NonNull ViewGroup p, int vt) {
        View v = LayoutInflater.from(ctx).inflate(R.layout.item_gallery, p, false);
        return new VH(v);
    }

    @Override
    public void onBindViewHolder(@NonNull VH h, int pos) {
        Uri uri = uris.get(pos);
        // Glide's into() replaces any load still pending on a recycled holder's ImageView, so
        // thumbnails do not land in the wrong cell.
        Glide.with(ctx)
                .load(uri)
                .centerCrop()
                .into(h.img);

        // Visibility is set in both states on every bind because holders are reused.
        h.dur.setVisibility(isVideo ? View.VISIBLE : View.GONE);
        if (isVideo) h.dur.setText("VIDEO");

        h.itemView.setOnClickListener(v -> {
            if (clickListener != null) clickListener.onClick(uri, h.getAdapterPosition());
        });

        // Returns true only when a long-press listener consumed the event. Without one, false lets
        // the press fall through to normal handling.
        h.itemView.setOnLongClickListener(v -> {
            if (longClickListener != null) {
                longClickListener.onClick(uri, h.getAdapterPosition());
                return true;
            }
            return false;
        });
    }

    @Override
    public int getItemCount() { return uris.size(); }

    static class VH extends RecyclerView.ViewHolder {
        ImageView img;
        TextView dur;
        VH(View v) {
            super(v);
            img = v.findViewById(R.id.imgThumbnail);
            dur = v.findViewById(R.id.tvDuration);
        }
    }
}
