/*
 * Fills list rows from the GetSet items given to the constructor: each row gets a network image, a
 * title and a date text. getView stores the row's image view in a field and then calls loadImage,
 * which starts the image request on that field, so these two steps must stay in that order. The
 * type chosen at construction decides which text goes in the title and whether the title is cut to
 * one line.
 */
package com.galsaro.video.videodownloaderforfb;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import java.util.ArrayList;

public class Dashboard_Show_Adapter extends BaseAdapter {
    private NetworkImageView imageView;
    private ImageLoader imageLoader;
    Context context;
    LayoutInflater inflater;
     String url;
    /**
     * The constructor replaces this with the caller's list, and the adapter reads that list
     * directly, so changes to it show on the next getView.
     */
    ArrayList<GetSet> list=new ArrayList<>();
    int type;
    public Dashboard_Show_Adapter() {
    }
    public Dashboard_Show_Adapter(Context mainactivity, ArrayList<GetSet> list_message , int type) {
        context=mainactivity;
        list=list_message;
        this.type=type;
    }
    @Override
    public int getCount() {
        return list.size();
    }
    /**
     * Neither an item nor an id is offered for any row, so code handling a row must take it from
     * its own list by position.
     */
    @Override
    public Object getItem(int position) {
        return null;
    }
    @Override
    public long getItemId(int position) {
        return 0;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (inflater == null)
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (convertView == null) {
              // A row is inflated only when no recycled one is given. A recycled row keeps its old
              // texts unless a type branch below sets them.
              convertView = inflater.inflate(R.layout.listview_baseadapter, null);
        }

             imageView = convertView.findViewById(R.id.imageView);
             TextView date_textview = convertView.findViewById(R.id.textView_date);
             TextView titleView = convertView.findViewById(R.id.textView2);
            GetSet data =list.get(position);

        url=data.getPicture();
        loadImage(url);

        Log.e("base asdfafeaef", data.getPicture());

            // Types 1, 2, 4 and 5 show the title, and type 3 shows the page name; 4 and 5 also cut
            // the title to one line. Every branch keeps the first ten characters of the created
            // time, which must be at least that long or substring throws. Any other type leaves
            // the texts as the inflated or recycled row had them.
            if(type==1)
            {
                titleView.setText(data.getTitle());

                date_textview.setText("DATE: "+ data.getCreated_time().substring(0,10));
            }
            else if(type==2)
            {
                titleView.setText(data.getTitle());
                date_textview.setText("DATE: "+ data.getCreated_time().substring(0,10));
            }

        else if(type==3)
        {
            titleView.setText(data.getPageName());
            date_textview.setText("DATE: "+ data.getCreated_time().substring(0,10));
        }
        else if(type==4)
        {
            titleView.setText(data.getTitle());
            titleView.setMaxLines(1);
            date_textview.setText("DATE: "+ data.getCreated_time().substring(0,10));
        }
        else if(type==5)
        {
            titleView.setText(data.getTitle());
            titleView.setMaxLines(1);

            date_textview.setText("DATE: "+ data.getCreated_time().substring(0,10));
        }
        return convertView;
    }

    /**
     * The URL must not be null, since equals is called on it, and imageView must already hold this
     * row's view.
     */
    private void loadImage(String url) {

        // setImageUrl drops the request of the item that a recycled row showed before.
        if(!url.equals("")){
            imageLoader = CustomVolleyRequest.getInstance(context).getImageLoader();
            imageView.setDefaultImageResId(R.drawable.image_video);
            imageView.setErrorImageResId(android.R.drawable.ic_dialog_alert);
            imageView.setImageUrl(url, imageLoader);

        } else {
            // An empty URL loads nothing, and the row drops the image it last showed.
            imageView.setImageUrl(null, null);
        }
    }


}
