/*
 * RecyclerView adapter that lists the models of one device category. Each row shows the first
 * media image, loaded with Picasso, the model's English name, and its description when it has one.
 * The holder's click listener is created once and reports the model last bound to that row to the
 * ModelSelectListener, which must be set before any row is tapped.
 */
package com.ixrovik.presencepro.storybook.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.squareup.picasso.Picasso;
import com.ixrovik.presencepro.storybook.R;
import com.ixrovik.virtuoso.models.storybook.Medium;
import com.ixrovik.virtuoso.models.storybook.Model;

import java.util.List;

public class PPAddSubDeviceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private LayoutInflater inflater;
    private List<Model> models;
    private ModelSelectListener listener;

    public PPAddSubDeviceAdapter(Context context, List<Model> models) {
        this.models = models;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    public void setListener(ModelSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_storybook_sub_device, parent, false);
        return new ItemHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ItemHolder viewHolder = (ItemHolder)holder;
        Model model = models.get(position);
        // A null model leaves the row's views as they were from its previous bind.
        if (model != null) {
            viewHolder.setModel(model);
            List<Medium> medias = model.getMedia();
            if (medias != null && !medias.isEmpty()) {
                // The image is resized to 120 by 120 and scaled to fit inside that box without
                // cropping.
                Picasso.with(context).load(model.getMedia().get(0).getUrl()).resize(120,120).centerInside().into(viewHolder.photoIV);
            } else {
                // The pending request is cancelled so that a load started for the row's previous
                // model cannot land here after the image is cleared.
                Picasso.with(context).cancelRequest(viewHolder.photoIV);
                viewHolder.photoIV.setImageDrawable(null);
            }
            viewHolder.primaryTV.setText(model.getName().getEn());
            // A missing description hides the line instead of blanking it. VISIBLE is set again on
            // each bind because holders are recycled.
            if (model.getDesc() != null) {
               viewHolder.secondaryTV.setVisibility(View.VISIBLE);
               viewHolder.secondaryTV.setText(model.getDesc().getEn());
            }
            else {
                viewHolder.secondaryTV.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getItemCount() {
        return models.size();
    }

    public interface ModelSelectListener {
        void onModelSelected(Model model);
    }

    class ItemHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.iv_device_icon)
        ImageView photoIV;
        @BindView(R.id.tv_primary)
        TextView primaryTV;
        @BindView(R.id.tv_secondary)
        TextView secondaryTV;

        private Model model;

        public void setModel(Model model) {
            this.model = model;
        }

        public ItemHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onModelSelected(model);
                }
            });
        }
    }
}
