/*
 * Shows a list of GetSet records as rows of the page_show_adapter layout, one row per record, each
 * with a picture and two lines of text. getView fills a row from the record at its position and
 * hands the picture URL to loadImage, which loads it through the ImageLoader from
 * CustomVolleyRequest into the imageView field that getView has just set. The type given at
 * construction decides, for every row of this adapter, which record fields go into the title and
 * the second line.
 */
package com.galsaro.video.videodownloaderforfb;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import java.util.ArrayList;

public class Page_Show_Adapter extends BaseAdapter {
    LayoutInflater inflater;
    /**
     * Replaced by the constructor's list, which is held by reference, so records the caller
     * appends later appear once the list view redraws; the empty list created here is never read.
     */
    ArrayList<GetSet> list = new ArrayList<GetSet>();
    private ImageLoader imageLoader;
    private NetworkImageView imageView;
    String url;
    /**
     * Picks how getView fills each row: 1 gives title and date, 2 page name and category, 3 or 4
     * page name with the second line hidden; any other value leaves the layout's own texts.
     */
    int type;
    Context context;

	public Page_Show_Adapter(Context context, ArrayList<GetSet> list_message,int type) {
		this.context = context;
		list = list_message;
         this.type=type;
	}
    
	@Override
	public int getCount() {

		return list.size();
	}

	@Override
	public Object getItem(int position) {

		return null;
	}

	@Override
	public long getItemId(int position) {

		return 0;
	}
	
	

	/** Depending upon the given position, the list and views are filed with data */
	@SuppressLint("ViewHolder")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

	        // Fetched once, on the first row drawn, and reused for every later row.
	        if (inflater == null) {
                inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            }
	        // A recycled row is refilled in place; a new row is inflated only when the list has
	        // none to hand back.
	        if (convertView == null) {
                convertView = inflater.inflate(R.layout.page_show_adapter, null);
            }
	        // The field is overwritten for every row, and loadImage reads it, so the two calls
	        // must stay in this order.
	        imageView=convertView.findViewById(R.id.imageView);
	        final TextView titleView=convertView.findViewById(R.id.textView2);
            TextView categoryView=convertView.findViewById(R.id.category);
	        GetSet data=list.get(position);
	        url=data.getPicture();
            loadImage(url);
	        if (type==2) {

                titleView.setText(data.getPageName());
               categoryView.setText("Category:"+data.getDiscription());
            }
            else if (type==1) {
                titleView.setText(data.getTitle());
                titleView.setMaxLines(1);
                String createdTime=data.getCreated_time();
                // Keeps the first ten characters of created_time; a value shorter than ten
                // characters throws StringIndexOutOfBoundsException.
                categoryView.setText("DATE: "+createdTime.substring(0,10));
            }
        else if (type==3) {
                titleView.setText(data.getPageName());
                // Never set back to visible, which holds because the type, and so this branch, is
                // the same for every row of one adapter.
                categoryView.setVisibility(View.GONE);
            }
        else if (type==4) {
                titleView.setText(data.getPageName());
                categoryView.setVisibility(View.GONE);
            }
	        return convertView;


	}

    /**
     * Draws into whichever row getView last assigned to imageView; setImageUrl drops the request
     * of the item that a recycled row showed before.
     */
    private void loadImage(String url) {

        imageLoader=CustomVolleyRequest.getInstance(context).getImageLoader();
        imageView.setDefaultImageResId(R.drawable.image_video);
        imageView.setErrorImageResId(android.R.drawable.ic_dialog_alert);
        imageView.setImageUrl(url, imageLoader);


    }
}
