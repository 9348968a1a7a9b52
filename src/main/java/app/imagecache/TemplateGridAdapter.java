/*
 * Grid adapter over four fixed template names, each paired by index with a drawable icon. It
 * inflates grid_layout_templatelist_item rows and reuses them through an ItemHolder stored in each
 * view's tag.
 */
package app.imagecache;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelveZa.printer.R;

public class TemplateGridAdapter extends BaseAdapter {

    class ItemHolder {
        TextView title;
        ImageView thumbnail;
    }

    private Context context;
    private LayoutInflater inflater;
    private String[] templateNames;
    /**
     * Must stay the same length as templateNames, because getCount uses the names while getView
     * indexes both arrays with the same position.
     */
    private int[] templateIcons;


    public TemplateGridAdapter(Context context) {
        templateNames = new String[]{
                "Template 1",
                "Template 2",
                "Template 3",
                "Template 4"
        };
        templateIcons = new int[]{
                R.drawable.android,
                R.drawable.file,
                R.drawable.link,
                R.drawable.error
        };
        this.context = context;
        inflater = LayoutInflater.from(this.context);
    }

    @Override
    public int getCount() {
        return templateNames.length;
    }

    @Override
    public Object getItem(int i) {
        return templateNames[i];
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ItemHolder holder = null;
        if (view == null) {
            view = View.inflate(context, R.layout.grid_layout_templatelist_item, null);
            holder = new ItemHolder();
            holder.title = (TextView) view.findViewById(R.id.grid_item_text);
            holder.thumbnail = (ImageView) view.findViewById(R.id.grid_item_icon);
            view.setTag(holder);
        } else {
            // A recycled view's tag already holds its ItemHolder, which saves both findViewById
            // calls.
            holder = (ItemHolder) view.getTag();
        }
        // Both fields are set on every call, because a recycled row still shows the title and icon
        // from its previous position.
        holder.title.setText(templateNames[i]);
        holder.thumbnail.setImageResource(templateIcons[i]);
        return view;
    }
}
