/*
 * Binds a list of Diseases objects to RecyclerView rows that show a title in the loaded font and a
 * thumbnail. Tapping either the title or the thumbnail starts DiseaseViewMore with the bound
 * disease in the extra named "Disease". The font and one ImageLoader are created in the
 * constructor and reused for every row.
 */
package com.solritro.www.solritro.helper;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.solritro.www.solritro.R;
import com.solritro.www.solritro.activity.DiseaseViewMore;
import com.solritro.www.solritro.app.AppConfig;
import com.solritro.www.solritro.data.Diseases;

import java.util.List;

public class DiseaseAdapter extends RecyclerView.Adapter<DiseaseAdapter.myViewHolder> {

    private final LayoutInflater inflater;
    private List<Diseases> diseases;
    public ImageLoader imageLoader;
    private Context context;
    Typeface typeface;

    /**
     * Keeps the caller's list by reference. getItemCount and onBindViewHolder read it directly, so
     * RecyclerView must be notified whenever that list changes.
     */
    public DiseaseAdapter(Context context, List<Diseases> diseases) {
        inflater = LayoutInflater.from(context);
        this.diseases = diseases;
        this.imageLoader = new ImageLoader(context);
        this.context = context;
        this.typeface = Typeface.createFromAsset(context.getAssets(), "fonts/NexaBold.otf");
    }

    @Override
    public myViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.disease_row, parent, false);
        myViewHolder holder = new myViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(myViewHolder holder, int position) {
        // Declared final so both click listeners can capture the item at this position.
        final Diseases disease = diseases.get(position);

        holder._title.setText(disease.getTitle());
        holder._title.setTypeface(typeface);


        // The thumbnail address is AppConfig.URL_DISEASE_COVER with the item's thumb value
        // appended.
        imageLoader.DisplayImage(AppConfig.URL_DISEASE_COVER + disease.getThumb(), holder._thumb);


        // Any exception from starting the activity is caught and shown as a short toast prefixed
        // "C1", so a failing item does not throw out of the click handler.
        holder._title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {

                    Intent i = new Intent(context, DiseaseViewMore.class);
                    i.putExtra("Disease", disease);
                    context.startActivity(i);


                } catch (Exception e) {
                    Toast.makeText(context, "C1 " + e.getMessage(), Toast.LENGTH_SHORT).show();
                }

            }
        });
        holder._thumb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                try {

                    Intent i = new Intent(context, DiseaseViewMore.class);
                    i.putExtra("Disease", disease);
                    context.startActivity(i);


                } catch (Exception e) {
                    Toast.makeText(context, "C1 " + e.getMessage(), Toast.LENGTH_SHORT).show();
                }

            }
        });
    }

    @Override
    public int getItemCount() {
        return diseases.size();
    }


    /**
     * Looks up the two views once per holder, so later binds do not search the row layout again.
     */
    public class myViewHolder extends RecyclerView.ViewHolder {
        ImageView _thumb;
        TextView _title;

        public myViewHolder(View itemView) {
            super(itemView);
            _thumb = (ImageView) itemView.findViewById(R.id.thumb);
            _title = (TextView) itemView.findViewById(R.id.title);
        }
    }
}
