/*
 * Supplies ten fixed battery image drawables to an adapter-backed list or grid view, building one
 * padded 75 by 75 ImageView per cell and reusing recycled cells.
 */
package vn.elrovik.battery.widget.BatteryN;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import vn.elrovik.battery.widget.R;

class BatteryImageAdapter extends BaseAdapter {
   /**
    * Order fixes each position: position 0 is the first drawable, and getItem returns the boxed
    * resource id at that index.
    */
   int[] imageIds = {
		    R.drawable.s01_75_100,
		    R.drawable.s02_75_100,
		    R.drawable.s03_75_100,
		    R.drawable.s04_75_100,
		    R.drawable.s05_75_100,
		    R.drawable.s06_75_100,
		    R.drawable.s07_75_100,
		    R.drawable.s08_75_100,
		    R.drawable.s09_75_100,
		    R.drawable.s10_75_100	    
    };
    
    public BatteryImageAdapter (Context c)
    {
       context = c;      
    }

    public int getCount()
    {
       return imageIds.length;   
    }

    public Object getItem(int position){
        return imageIds[position];  
    }

    public long getItemId(int position){
        return position;    
    }

    public View getView(int position, View convertView, ViewGroup parent)
    {
       ImageView imageView;
       // A recycled cell already has its size, scale type and padding, so only its image is
       // swapped below.
       if (convertView == null) {
           imageView = new ImageView(context);
           
           // These sizes and the padding are raw pixels, not scaled for screen density.
           imageView.setLayoutParams(new AbsListView.LayoutParams(75, 75));
           imageView.setAdjustViewBounds(false);
           imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
           imageView.setPadding(8, 8, 8, 8);
       } else {
           imageView = (ImageView) convertView;
       }       
        
       imageView.setImageResource(imageIds[position]);
       return imageView;
    }
    private Context context;
}
