/*
 * ListView adapter for locations, each row showing a checkbox and a name. Ticking a box stores the
 * new state in the model and reports it through onRoomChanged. Tapping the name of a type-13
 * location opens a text dialog whose result renames the model and is reported through
 * onRoomRenamed. Both actions change the models in place, so getItems reflects the user's edits.
 */
package com.ixrovik.presencepro.storybook.adapters;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.ixrovik.presencepro.storybook.R;
import com.ixrovik.presencepro.storybook.DialogHelper;
import com.ixrovik.presencepro.storybook.listeners.TextInputListener;
import com.ixrovik.virtuoso.models.devices.PPLocationSpaceModel;

public class RoomAdapter extends SimpleListAdapter<PPLocationSpaceModel> {
    private RoomListener listener;

    public RoomAdapter(Context context, RoomListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    protected int getLayoutRes(int position) {
        return R.layout.item_storybook_choose_room;
    }

    @Override
    protected ViewHolder createHolder(int position, View convertView) {
        final RoomHolder holder = new RoomHolder();
        holder.checkBox = (CheckBox) findView(convertView, R.id.cb_room);
        holder.nameView = (TextView) findView(convertView, R.id.tv_name);
        return holder;
    }

    @Override
    protected void bindHolder(int position, final PPLocationSpaceModel item, final ViewHolder baseHolder) {
        final RoomHolder holder = (RoomHolder) baseHolder;

        // Listeners are set again on each bind so that a recycled row acts on the item it now
        // shows.
        holder.checkBox.setChecked(item.getIsActived());
        holder.nameView.setText(item.getName());
        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The box has already toggled when onClick runs, so isChecked gives the new state.
                item.setIsActived(holder.checkBox.isChecked());
                listener.onRoomChanged(item);
            }
        });

        holder.nameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Name taps on locations of any other type do nothing.
                if (item.getType() == 13) {
                    DialogHelper.showEditDialog(context, "Enter Room Name", item.getName(), new TextInputListener() {
                        @Override
                        public void onTextEntered(String text) {
                            // The current check state is stored along with the new name, and the
                            // listener receives only the text, not the item.
                            item.setIsActived(holder.checkBox.isChecked());
                            item.setName(text);
                            listener.onRoomRenamed(text);
                        }
                    });
                }
            }
        });
    }

    private class RoomHolder extends ViewHolder {
        CheckBox checkBox;
        TextView nameView;
    }

    public interface RoomListener {
        void onRoomChanged(PPLocationSpaceModel location);

        void onRoomRenamed(String text);
    }

}
