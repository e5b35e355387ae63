/*
 * Shows a checklist of GroupMemberSelect entries, one CheckBox and contact name per row. Each
 * toggle is written straight back into that entry's selected flag. The list given to the
 * constructor is kept and changed in place. Callers can read the choices from that list or from
 * getGroupMemberSelects once the user is done.
 */
package com.solritro.www.solritro.helper;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.solritro.www.solritro.R;
import com.solritro.www.solritro.data.GroupMemberSelect;

import java.util.ArrayList;

public class GroupMemberSelectAdapter extends RecyclerView.Adapter<GroupMemberSelectAdapter.MyViewHolder> {

    Context context;
    ArrayList<GroupMemberSelect> groupMemberSelects;
    private Typeface typeface;

    public GroupMemberSelectAdapter(Context context, ArrayList<GroupMemberSelect> groupMemberSelects) {
        this.context = context;
        this.groupMemberSelects = groupMemberSelects;
        typeface =   Typeface.createFromAsset(context.getAssets(),
                "fonts/NexaBold.otf");
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.members_custom_row, viewGroup, false);

        MyViewHolder myViewHolder = new MyViewHolder(view);
        return myViewHolder;
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        // The box's state always comes from the stored flag. A recycled row therefore shows this
        // entry's choice, not the previous one's.
        holder.cb_custom.setChecked(groupMemberSelects.get(position).getSelected());
        // Listener
        holder.cb_custom.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // The position is read when the box changes, not captured at bind time, so the
                // flag goes to the entry the row shows now. During a removal this returns
                // NO_POSITION (-1), and get(-1) would throw.
                groupMemberSelects.get(holder.getAdapterPosition()).setSelected(b);

            }
        });
        holder.tv_text.setText(groupMemberSelects.get(position).getContact().getName());
        holder.tv_text.setTypeface(typeface);

    }

    @Override
    public int getItemCount() {
        return groupMemberSelects.size();
    }

    /**
     * Returns the adapter's own list, not a copy, with every toggle already applied.
     */
    public ArrayList<GroupMemberSelect> getGroupMemberSelects() {

        return groupMemberSelects;
    }


    class MyViewHolder extends RecyclerView.ViewHolder {
        CheckBox cb_custom;
        TextView tv_text;


        public MyViewHolder(View itemView) {
            super(itemView);

            cb_custom = (CheckBox) itemView.findViewById(R.id.cb_customRow_id);
            tv_text = (TextView) itemView.findViewById(R.id.tv_customRow_id);

        }
    }
}
