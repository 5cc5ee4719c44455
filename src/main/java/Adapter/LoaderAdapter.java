/*
 * Shows a list of group rows, each with a title, a notice text and a logo loaded through
 * ImageLoader. Row text comes from the string maps in qunFatherList, while logo URLs come from
 * urlArrays, cycled by position. getView reuses rows through ViewHolder tags, and setFlagBusy sets
 * the busy flag that getView reads while binding.
 */
package Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenlalio.R;
import com.fenlalio.imageListview.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

public class LoaderAdapter extends BaseAdapter{  
    
    private static final String TAG = "LoaderAdapter";  
    ArrayList<HashMap<String, String>> qunFatherList;  
    // flag for busy state  
    private boolean mBusy = false;  
    private HashMap<String, String> temp;  
    private Context mContext;  
    /**
     * Logo URLs are not tied to rows: row position p uses urlArrays[p % length], so with 3 URLs
     * row 4 gets index 1.
     */
    private String[] urlArrays;
    // imageLoader to load images  
    private ImageLoader mImageLoader;  
    
  
    public LoaderAdapter(Context context, ArrayList<HashMap<String, String>> qunFatherList, String[] url) {  
        mContext = context;  
        this.qunFatherList = qunFatherList;  
        this.urlArrays = url;
        mImageLoader = new ImageLoader(context);  
    }  
  
    public void setFlagBusy(boolean busy) {  
        this.mBusy = busy;  
    }  
  
    public ImageLoader getImageLoader() {  
        return mImageLoader;  
    } 
   
    @Override  
    public int getCount() {  
        return qunFatherList.size();  
    } 
  
    @Override  
    public Object getItem(int position) {  
        // Returns the position itself rather than the row map.
        return position;  
    }  
  
    @Override  
    public long getItemId(int position) {  
        return position;  
    } 
  
    @Override  
    public View getView(int position, View convertView, ViewGroup parent) {  
        ViewHolder viewHolder=null;  
        if (convertView == null) {  
            convertView = LayoutInflater.from(mContext).inflate(  
                    R.layout.qunlistitem, null);  
            viewHolder = new ViewHolder();  
            viewHolder.qunTitle = (TextView)convertView.findViewById(R.id.qun_Title);  
            viewHolder.qunGongao = (TextView)convertView.findViewById(R.id.Qun_Gonggao);
            viewHolder.mImageView = (ImageView) convertView.findViewById(R.id.Qun_Logo);  
            convertView.setTag(viewHolder);  
            
        } else {  
            
            viewHolder = (ViewHolder) convertView.getTag();  
        }  
           
        // An empty URL array skips all binding, which also keeps the modulo below from dividing by
        // zero; the row is returned as inflated or as last bound.
        if(urlArrays.length != 0){
        String url = urlArrays[position % urlArrays.length];
        
        // The logo is reset to the placeholder first, so a recycled row does not keep the logo of
        // the row it last showed.
        viewHolder.mImageView.setImageResource(R.drawable.subscribe);  
        // Both branches bind the same way and pass false to DisplayImage, so mBusy does not change
        // what is shown.
        if (!mBusy) {  
            if(!qunFatherList.isEmpty()){
                
                // temp is a shared field overwritten on every bind and holds only the last bound
                // row.
                temp = qunFatherList.get(position);  
                
                mImageLoader.DisplayImage(url, viewHolder.mImageView,false);  
                  
                viewHolder.qunTitle.setText(temp.get("Title"));
                viewHolder.qunGongao.setText(temp.get("Qun_Gonggao"));
                
            }
              
            
        } else {  
            if(!qunFatherList.isEmpty()){
                temp = qunFatherList.get(position);  
                
                mImageLoader.DisplayImage(url, viewHolder.mImageView,false);  
                
                viewHolder.qunTitle.setText(temp.get("Title"));
                viewHolder.qunGongao.setText(temp.get("Qun_Gonggao"));
                }
        }  
    }
        return convertView;  
    }  
  
    static class ViewHolder {  

        ImageView mImageView;  
        TextView qunTitle,qunGongao;
    }
}
