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
import com.solritro.www.solritro.activity.ArticlesViewMore;
import com.solritro.www.solritro.app.AppConfig;
import com.solritro.www.solritro.data.Articles;

import java.util.List;

/**
 * Binds each Articles entry to an article_row view. Tapping the title or the thumbnail opens
 * ArticlesViewMore with that article.
 */
public class ArticleAdapter extends RecyclerView.Adapter<ArticleAdapter.myViewHolder> {
    public ImageLoader imageLoader;
    private Context context;
    private final LayoutInflater inflater;
    private List<Articles> journals;
    private Typeface typeface;
    public class myViewHolder extends RecyclerView.ViewHolder {
        TextView _title, _authors, _category;
        ImageView _thumb;
        public myViewHolder(View itemView) {
            super(itemView);
            _thumb = (ImageView) itemView.findViewById(R.id.thumb);
            _title = (TextView) itemView.findViewById(R.id.title);
            _authors = (TextView) itemView.findViewById(R.id.authors);
            _category = (TextView) itemView.findViewById(R.id.category);
        }
    }


    public ArticleAdapter(Context context, List<Articles> journals) {
        inflater = LayoutInflater.from(context);
        this.journals = journals;
        imageLoader=new ImageLoader(context);
        this.context=context;
        // The font is loaded from assets once per adapter and reused for every bound row.
        typeface = Typeface.createFromAsset(context.getAssets(), "fonts/NexaBold.otf");
    }

    @Override
    public ArticleAdapter.myViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.article_row, parent, false);
        return new myViewHolder(view);
    }

    @Override
    public void onBindViewHolder(myViewHolder holder, int position) {
        // Final so both click listeners can capture it. Listeners are reassigned on every bind, so
        // a recycled row opens the article it currently shows.
        final Articles article= journals.get(position);
        holder._title.setText(article.getTitle());
        holder._title.setTypeface(typeface);
        holder._authors.setText(article.getAuthors());
        holder._category.setText(article.getCategory());
        // The thumbnail URL is the cover base URL followed directly by getThumb(), with no
        // separator added.
        imageLoader.DisplayImage(AppConfig.URL_ARTICLES_COVER + article.getThumb(), holder._thumb);
        holder._title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    Intent j = new Intent(context,ArticlesViewMore.class);
                    // The article is passed whole as the "Article" extra, so Articles must be
                    // serializable or parcelable.
                    j.putExtra("Article", article);
                    context.startActivity(j);
                } catch (Exception e) {
                    // A failed launch is reported as a short toast prefixed with "C1" instead of
                    // crashing.
                    Toast.makeText(context, "C1 "+e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });
        holder._thumb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    Intent j = new Intent(context,ArticlesViewMore.class);
                    j.putExtra("Article", article);
                    context.startActivity(j);
                } catch (Exception e) {
                    Toast.makeText(context, "C1 "+e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }


    @Override
    public int getItemCount() {
        return journals.size();
    }
}
