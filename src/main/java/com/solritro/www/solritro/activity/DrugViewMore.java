/*
 * Renders the full details of one drug, received as a Parcelable extra under the key Drug, as an
 * HTML page in a WebView. Each field is trimmed and HTML-escaped, then added as a bold heading and
 * a paragraph only when it is not empty. The brand always appears as a centred title, with NA when
 * empty, and the thumbnail floats to the right of the text. A progress bar is handed to the
 * WebView client for the page load.
 */
package com.solritro.www.solritro.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.solritro.www.solritro.R;
import com.solritro.www.solritro.app.AppConfig;
import com.solritro.www.solritro.data.Drugs;
import com.solritro.www.solritro.helper.AppWebViewClients;

public class DrugViewMore  extends AppCompatActivity {

    private Drugs drug;

    @Override
    protected void onCreate (@Nullable Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drug_more);
        try {
            // getExtras returns null when the intent carries no extras; the resulting exception is
            // caught and shown as a toast.
            drug = getIntent().getExtras().getParcelable("Drug");
        }catch(Exception ex){
            Toast.makeText(DrugViewMore.this, "DFSDFSDF -- "+ex.getMessage(), Toast.LENGTH_SHORT).show();
        }

        // htmlEncode escapes characters such as less-than, ampersand and quotes, so field text is
        // shown literally instead of being read as markup.
        String brand = TextUtils.htmlEncode(drug.getBrand().trim());
        String som = TextUtils.htmlEncode(drug.getSom().trim());
        String category = TextUtils.htmlEncode(drug.getCategory().trim());
        String company = TextUtils.htmlEncode(drug.getCompany().trim());
        String ingredient = TextUtils.htmlEncode(drug.getIngredient().trim());
        String dosage_price = TextUtils.htmlEncode(drug.getDosage_price().trim());
        String description = TextUtils.htmlEncode(drug.getDescription().trim());
        // An empty thumb is replaced by the configured error image URL; encoding also keeps a
        // quote inside the URL from closing the single-quoted src attribute.
        String url_pic = TextUtils.htmlEncode(drug.getThumb().trim().equals("") ? AppConfig.URL_ERROR_IMAGE : drug.getThumb().trim());
        String dossage = TextUtils.htmlEncode(drug.getDossage().trim());
        String indication = TextUtils.htmlEncode(drug.getIndication().trim());
        String contra_indication = TextUtils.htmlEncode(drug.getContra_indication().trim());
        String drug_interaction = TextUtils.htmlEncode(drug.getDrug_interaction().trim());
        String precaution = TextUtils.htmlEncode(drug.getPrecaution().trim());

        String html = "";

        // An empty brand becomes NA, so the title paragraph is never blank.
        html = (brand.equals("")?"NA":brand);
        // Section order is fixed: title, system of medicine, image, then the remaining sections in
        // the order of the lines below.
        html = "<p style='text-align:center; line-height: 20px; font-weight: bold; color: #000099 '>"+html+"</p>"+
                (som.equals("")?"":"<p style='text-align:justify; line-height: 20px; font-weight: bold '>System of medicine</p><p style='text-align:justify; line-height: 20px; '>" + som + "</p>")+
                "<img src='" + url_pic + "' style='float:right; height: 100px; width: 100px; overflow: hidden; padding:10px' >";
        // Each following line repeats the pattern: an empty field drops both its heading and its
        // paragraph.
        html = html+(category.equals("")?"":"<p style='text-align:justify; line-height: 20px; font-weight: bold '>Category</p><p style='text-align:justify; line-height: 20px; '>" + category + "</p>");
        html = html+(ingredient.equals("")?"":"<p style='text-align:justify; line-height: 20px; font-weight: bold '>Ingredient</p><p style='text-align:justify; line-height: 20px; '>" + ingredient + "</p>");
        html = html + (dosage_price.equals("")?"":"<p style='text-align:justify; line-height: 20px; font-weight: bold '>Dosage price</p><p style='text-align:justify; line-height: 20px; '>" + dosage_price + "</p>");
        html = html + (description.equals("")?"":"<p style='text-align:justify; line-height: 20px; font-weight: bold '>Description</p><p style='text-align:justify; line-height: 20px; '>" + description + "</p>");
        html = html + (dossage.equals("")?"":"<p style='text-align:justify; line-height: 20px; font-weight: bold '>Dossage</p><p style='text-align:justify; line-height: 20px; '>" + dossage + "</p>");
        html = html + (indication.equals("")?"":"<p style='text-align:justify; line-height: 20px; font-weight: bold '>Indication</p><p style='text-align:justify; line-height: 20px; '>" + indication + "</p>");
        html = html + (contra_indication.equals("")?"":"<p style='text-align:justify; line-height: 20px; font-weight: bold '>Contra indication</p><p style='text-align:justify; line-height: 20px; '>" + contra_indication + "</p>");
        html = html + (drug_interaction.equals("")?"":"<p style='text-align:justify; line-height: 20px; font-weight: bold '>Drug interaction</p><p style='text-align:justify; line-height: 20px; '>" + drug_interaction + "</p>");
        html = html + (precaution.equals("")?"":"<p style='text-align:justify; line-height: 20px; font-weight: bold '>Precaution</p><p style='text-align:justify; line-height: 20px; '>" + precaution + "</p>");

        WebView mWebView = (WebView)findViewById(R.id.para1);
        ProgressBar progressBar = (ProgressBar) findViewById(R.id.loadingBar);
        mWebView.setWebViewClient(new AppWebViewClients(progressBar));
        // With no base URL the page has nothing to resolve relative links against, so the image
        // source needs to be an absolute URL to load.
        mWebView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);

    }

}
