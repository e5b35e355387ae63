/*
 * Binds a list of Drugs objects to RecyclerView rows that show a brand name, som text, category
 * and thumbnail. The thumb value is passed to ImageLoader unchanged, so it must already be a full
 * address. Tapping the brand name or the thumbnail starts DrugViewMore with the drug in the extra
 * named "Drug".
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
import com.solritro.www.solritro.activity.DrugViewMore;
import com.solritro.www.solritro.data.Drugs;

import java.util.List;

public class DrugAdapter extends RecyclerView.Adapter<DrugAdapter.myViewHolder> {

    private final LayoutInflater inflater;
    private List<Drugs> drugs;
    private Context context;
    public ImageLoader imageLoader;
    Typeface typeface;

    /**
     * The font is read once here and reused on every bind.
     */
    public DrugAdapter(Context context, List<Drugs> drugs) {
        inflater = LayoutInflater.from(context);
        this.drugs = drugs;
        this.context = context;
        this.imageLoader = new ImageLoader(context);
        this.typeface = Typeface.createFromAsset(context.getAssets(), "fonts/NexaBold.otf");

    }

    @Override
    public myViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.drug_row, parent, false);
        myViewHolder holder = new myViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(myViewHolder holder, int position) {

        // The whole bind runs inside one try block. If any step throws, a toast prefixed "SDs"
        // shows the message and the later steps are skipped, so a recycled row can keep the text
        // or listeners of the item it showed before.
        try {

            final Drugs drug = drugs.get(position);

            holder._brand_name.setText(drug.getBrand());
            holder._brand_name.setTypeface(typeface);

           // Only the brand name gets the custom font; som and category keep the layout's font.
           holder._som.setText(drug.getSom());
            holder._category.setText(drug.getCategory());

            // getThumb is used as the image address as it is, with no base URL added in front.
            imageLoader.DisplayImage(drug.getThumb(), holder._thumb);



            holder._brand_name.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Errors from starting DrugViewMore are caught here, separately from the outer
                    // try. The listener runs later, on a tap, after onBindViewHolder has already
                    // returned, so the outer try cannot catch them.
                    try {

                        Intent i = new Intent(context, DrugViewMore.class);
                        i.putExtra("Drug", drug);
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

                        Intent i = new Intent(context, DrugViewMore.class);
                        i.putExtra("Drug", drug);
                        context.startActivity(i);
                    } catch (Exception e) {
                        Toast.makeText(context, "C1 " + e.getMessage(), Toast.LENGTH_SHORT).show();
                    }

                }
            });

        } catch (Exception e) {
            Toast.makeText(context, "SDs " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public int getItemCount() {
        return drugs.size();
    }


    public class myViewHolder extends RecyclerView.ViewHolder {
        ImageView _thumb ;
        TextView _brand_name, _som, _category;

        public myViewHolder(View itemView) {
            super(itemView);
            _thumb = (ImageView) itemView.findViewById(R.id.thumb);
            _brand_name = (TextView) itemView.findViewById(R.id.brand_name);
            _som = (TextView) itemView.findViewById(R.id.som);
            _category = (TextView) itemView.findViewById(R.id.category);
        }
    }
}
