/*
 * List adapter for news items backed by parallel lists indexed by position: title, image URL,
 * author, description, timestamp and link. getCount follows the title list, so every other list
 * must have at least as many entries. Each row shows the timestamp reformatted as "dd MMM yyyy",
 * loads the image with Picasso and opens the item's link with an ACTION_VIEW Intent when its
 * button is pressed.
 */
package com.dorrotra.colombo.cartellaclinica.adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrotra.colombo.cartellaclinica.R;
import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class AdapterNews extends BaseAdapter {

    private Context context;
    private ArrayList<String> arr_title;
    private ArrayList<String> arr_images;
    private ArrayList<String> arr_auts;
    private ArrayList<String> arr_desc;
    private ArrayList<Double> list_lat;
    private ArrayList<Double> list_lng;
    private ArrayList<String> arr_urls;
    private ArrayList<String> arr_dates;
    private LayoutInflater mInflater;

    public AdapterNews(Context context, ArrayList<String> arr_title, ArrayList<String> arr_images, ArrayList<String> arr_auts, ArrayList<String> arr_desc, ArrayList<String> arr_dates , ArrayList<String> arr_urls) {

        this.context = context;
        this.arr_title = arr_title;
        this.arr_images = arr_images;
        this.arr_auts = arr_auts;
        this.arr_desc = arr_desc;
        this.arr_urls = arr_urls;
        this.arr_dates = arr_dates;
        mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // The title list alone sets the row count, so a shorter companion list makes getView throw
        // for the last positions.
        return arr_title.size();
    }

    @Override
    public Object getItem(int position) {
        return arr_title.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call, so convertView is not reused.
        View v = mInflater.inflate(R.layout.item_news,null);
        TextView title = v.findViewById(R.id.textView81);
        TextView desc = v.findViewById(R.id.textView86);
        TextView date = v.findViewById(R.id.textView108);
        TextView author = v.findViewById(R.id.textView109);
        ImageView imageView = v.findViewById(R.id.img_tipo);
        Button button = v.findViewById(R.id.btn_naviga);

        // The timestamp is parsed as UTC and then formatted in the device's default time zone and
        // locale, so near midnight the day shown can differ from the UTC day.
        SimpleDateFormat sourceFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.getDefault());
        sourceFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            Date creationDate = sourceFormat.parse(arr_dates.get(position));
            SimpleDateFormat format = new SimpleDateFormat("dd MMM yyyy", Locale.getDefault());
            String finalDateString = format.format(creationDate);
            date.setText(finalDateString);

        } catch (ParseException e) {
            e.printStackTrace();
        }

        title.setText(arr_title.get(position));
        desc.setText(arr_desc.get(position));
        author.setText(arr_auts.get(position));

        // Picasso loads the image asynchronously, so the row is returned before the picture
        // appears.
        Picasso.get().load(arr_images.get(position)).into(imageView);

        // The position is captured per row, so each button opens the URL of its own item.
        button.setOnClickListener(view -> {
            String url = arr_urls.get(position);
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));
            context.startActivity(i);
        });

        return v;
    }
}
