/*
 * Shows doctor search results as RecyclerView rows with name, qualification, address and a photo.
 * The photo comes through a shared ImageLoader from a URL built from the result's unique id.
 * Tapping the photo or the name opens DoctorsDetails with the Search object passed under the
 * "Doctor" extra. Errors while binding or starting the activity appear as toasts instead of being
 * thrown.
 */
package com.solritro.www.solritro.helper;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.solritro.www.solritro.R;
import com.solritro.www.solritro.activity.DoctorsDetails;
import com.solritro.www.solritro.app.AppConfig;
import com.solritro.www.solritro.data.Search;

import java.util.List;

public class SearchAdapter extends RecyclerView.Adapter<SearchAdapter.myViewHolder> {

    private List<Search> searches;
    private Context context;
    private final LayoutInflater inflater;
    /**
     * A single loader for the whole adapter, so every row goes through the same instance.
     */
    public ImageLoader imageLoader;

    public SearchAdapter(Context context, List<Search> searches) {
        this.inflater=LayoutInflater.from(context);
        this.searches=searches;
        // Built before the first bind because onBindViewHolder calls it for each row.
        imageLoader=new ImageLoader(context);
        this.context=context;
    }

    @Override
    public SearchAdapter.myViewHolder onCreateViewHolder(ViewGroup p, int vtype){
        View view=inflater.inflate(R.layout.search_row, p, false);
        return new myViewHolder(view);
    }

    @Override
    public void onBindViewHolder(myViewHolder holder, int pos) {
        try{
            final Search search = searches.get(pos);

            holder._title.setText(search.getName());
            holder._qualification.setText(search.getQualification());
            holder._address.setText(search.getAddress1());
            // Photo URL is the base URL, then the unique id, then ".jpg"; e.g. id "42" gives base
            // + "42.jpg".
            imageLoader.DisplayImage(AppConfig.URL_PROFILE_PHOTO_URL + search.getUnique_id()+".jpg",holder._thumb);
            holder._thumb.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    try{
                        // The holder's view context is used only to build the Intent; the activity
                        // is started from the adapter's context.
                        Intent intent=new Intent(holder._thumb.getContext(), DoctorsDetails.class);
                        // NEW_TASK allows starting the activity when the adapter's context is not
                        // an Activity.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // The whole Search object travels as an extra, so the putExtra overload
                        // needs it to be Serializable or Parcelable.
                        intent.putExtra("Doctor",search);
                        context.startActivity(intent);
                    }catch (Exception e){
                        Toast.makeText(context,"C1 "+e.getMessage(),Toast.LENGTH_SHORT).show();
                    }
                }
            });

            // The title opens the same screen as the photo.
            holder._title.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    try{
                        Intent intent=new Intent(context, DoctorsDetails.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("Doctor",search);
                        context.startActivity(intent);
                    }catch (Exception e){
                        Toast.makeText(context,"C1 "+e.getMessage(),Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }catch(Exception e){
            // A failure partway through binding leaves the row partly filled and only shows a
            // toast.
            Toast.makeText(context,"RRR "+e.getMessage(),Toast.LENGTH_SHORT).show();
        }

    }


    @Override
    public int getItemCount() {
        // The row count always matches the current size of the list passed in.
        return searches.size();
    }

    /**
     * Caches the four row views found in search_row.
     */
    public class myViewHolder extends RecyclerView.ViewHolder{

        ImageView _thumb;
        TextView _title,_qualification,_address;

        public myViewHolder(View itemView) {
            super(itemView);

            _thumb=itemView.findViewById(R.id.thumb);
            _title=itemView.findViewById(R.id.title);
            _qualification=itemView.findViewById(R.id.qualification);
            _address=itemView.findViewById(R.id.address1);
        }
    }
}
