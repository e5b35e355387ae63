/*
 * Binds a list of Conferences objects to RecyclerView rows, one conference_row layout per item.
 * The constructor loads the font and creates one ImageLoader that every bind reuses.
 * onBindViewHolder fills the title, organizer, venue and thumbnail, and hides the organizer or
 * venue when it has no text. Tapping the title or the thumbnail starts ConfrencesViewMore with the
 * bound conference in the extra named "Conference".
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
import com.solritro.www.solritro.activity.ConfrencesViewMore;
import com.solritro.www.solritro.app.AppConfig;
import com.solritro.www.solritro.data.Conferences;

import java.util.List;

public class ConferenceAdapter extends RecyclerView.Adapter<ConferenceAdapter.myViewHolder> {

    private final LayoutInflater inflater;
    private List<Conferences> conferences;
    public ImageLoader imageLoader;
    private Context context;
    private Typeface typeface;
    /**
     * Stores the caller's list itself rather than a copy, so later changes to it appear only when
     * RecyclerView is told to rebind. The font is read from assets once here instead of on every
     * bind.
     */
    public ConferenceAdapter(Context context, List<Conferences> conferences) {
        inflater = LayoutInflater.from(context);
        this.conferences = conferences;
        this.imageLoader = new ImageLoader(context);
        this.context=context;
        this.typeface=Typeface.createFromAsset(context.getAssets(), "fonts/NexaBold.otf");
    }

    @Override
    public myViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.conference_row, parent, false);
        myViewHolder holder = new myViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(myViewHolder holder, int position) {
        // Declared final so the click listeners created below can capture the conference at this
        // position.
        final Conferences conference = conferences.get(position);

        final String title = conference.getTitle().trim();
        // Only the emptiness test uses the trimmed organizer. The text set below is the original
        // value, so an organizer of "  " is hidden, while " Expo" is shown with its leading space.
        String organizer = conference.getOrganizer().trim();
        String venue = conference.getVenue();
        holder._title.setText(title);
        holder._title.setTypeface(this.typeface);


        if(organizer.isEmpty() || organizer==null ) {

            // Both branches set visibility because holders are recycled: a row that hid the
            // organizer for one item must show it again for the next.
            holder._organizer.setVisibility(View.GONE);

        }else {
            holder._organizer.setText(conference.getOrganizer());
            holder._organizer.setVisibility(View.VISIBLE);

        }
        if(venue==null || venue.isEmpty()) {

            holder._venue.setVisibility(View.GONE);

        }else {
            holder._venue.setText(venue);
            holder._venue.setVisibility(View.VISIBLE);

        }

        // Builds the thumbnail address by appending the item's thumb value to
        // AppConfig.URL_CONERENCE_COVER, and passes it with the row's ImageView to
        // ImageLoader.DisplayImage.
        imageLoader.DisplayImage(AppConfig.URL_CONERENCE_COVER + conference.getThumb(), holder._thumb);


        // The title and the thumbnail share the same action. A failure to start the activity is
        // caught and shown as a short toast prefixed "C1" instead of being thrown.
        holder._title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {

                    Intent i = new Intent(context, ConfrencesViewMore.class);
                    i.putExtra("Conference", conference);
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

                    Intent i = new Intent(context, ConfrencesViewMore.class);
                    i.putExtra("Conference", conference);
                    context.startActivity(i);


                } catch (Exception e) {
                    Toast.makeText(context, "C1 " + e.getMessage(), Toast.LENGTH_SHORT).show();
                }

            }
        });



    }

    @Override
    public int getItemCount() {
        return conferences.size();
    }


    public class myViewHolder extends RecyclerView.ViewHolder {
        ImageView _thumb;
        TextView _title,_organizer,_venue;

        public myViewHolder(View itemView) {
            super(itemView);
            _thumb = (ImageView) itemView.findViewById(R.id.thumb);
            _title = (TextView) itemView.findViewById(R.id.title);
            _organizer = (TextView) itemView.findViewById(R.id.organizer);
            _venue = (TextView) itemView.findViewById(R.id.venue);
        }
    }
}
