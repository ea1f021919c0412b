/*
 * Renders each IconModel as a row showing its receive and decline icons, and marks the row whose
 * index equals the shared Utils.SelectedIcon with an overlay frame. Rows are recycled through a
 * ViewHolder kept in the view's tag, so views are looked up only when a row is first inflated.
 */
package mobi.almenex.fullscreenvideocallerid.tool.AppContent.Adapters;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.ArrayList;

import mobi.almenex.fullscreenvideocallerid.tool.AppContent.IconModel;
import mobi.almenex.fullscreenvideocallerid.tool.AppContent.Utils;
import mobi.almenex.fullscreenvideocallerid.tool.R;

public class IconAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<IconModel> iconList;
    private int width;
    private LayoutInflater inflater = null;

    public IconAdapter(Context context, ArrayList<IconModel> itemArraylist) {
        this.context = context;
        iconList = itemArraylist;
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return iconList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the index itself, boxed as an Integer, not the IconModel at that index.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        width = displayMetrics.widthPixels;

        // A null convertView means no row is available for reuse, so one is inflated and its child
        // views are cached in a new holder. Otherwise the cached holder is read back from the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.icon_item, parent, false);
            holder = new ViewHolder();
            holder.receiveIconimage = convertView.findViewById(R.id.receiveIconimage);
            holder.declineIconimage = convertView.findViewById(R.id.declineIconimage);
            holder.selectedIcon = convertView.findViewById(R.id.selectedIcon);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.receiveIconimage.setImageResource(iconList.get(position).getReceiveIcon());
        holder.declineIconimage.setImageResource(iconList.get(position).getDeclineIcon());

        // Both branches are needed because a recycled row may still show the overlay from its
        // earlier position. Setting GONE on every other row leaves only one row marked.
        if (Utils.SelectedIcon == position) {
            holder.selectedIcon.setVisibility(View.VISIBLE);
        } else {
            holder.selectedIcon.setVisibility(View.GONE);
        }

        System.gc();

        return convertView;
    }

    /**
     * Plain field bag kept as the row view's tag, so getView does not repeat findViewById on
     * reuse.
     */
    class ViewHolder {

        FrameLayout selectedIcon;
        ImageView receiveIconimage;
        ImageView declineIconimage;
    }
}
