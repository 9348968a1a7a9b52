/*
 * Generic list adapter that inflates every row from one layout id, hands row content to the
 * subclass's bindView, then applies selection highlighting and, for the history-list layout, the
 * edit-mode checkbox. The nested ViewHolder caches child views per row and offers helpers that
 * read a template's JSON text, either through the shared ImageCache or from a local file. The
 * helpers accept two formats and put the thumbnail and name into an image view and a text view.
 * The image cache and uploader are static, so the last adapter built with an uploader sets them
 * for all instances and holders.
 */
package app.imagecache;

import app.data.OssUploader;
import app.label.ui.TemplateEntry;
import app.model.LabelItem;
import com.google.gson.reflect.TypeToken;
import util.BitmapUtil;
import utils.FileUtils;
import app.util.JsonHelper;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelveZa.printer.R;
import com.pelveZa.printer.views.CustomView.SmoothCheckBox;

import io.realm.Realm;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class TemplateAdapter<T> extends BaseAdapter {
    private ArrayList items; // 列表对象
    private int layoutId; // item的布局文件id
    /**
     * Assigned only by the constructor that takes an uploader; deleteItem and
     * ViewHolder.bindTemplate read it, so adapters built by the other constructors depend on an
     * earlier instance having set it.
     */
    private static ImageCache imageCache = null; //图片缓存辅助类
    private static OssUploader store=null;
    private Context context=null;
    /**
     * Starts at 0, so once highlighting is on the first row is highlighted until another position
     * is chosen.
     */
    private int selectedPosition=0;
    private boolean highlightEnabled=false;
    private boolean editMode=false;

    public int getSelectedPosition() {
        return selectedPosition;
    }
    public String getName(int position){
        // The cast holds only when the list contains LabelItem objects.
        return ((LabelItem)items.get(position)).getName();
    }

    public boolean isEditMode() {
        return editMode;
    }

    public void removeItem(int position){
        // Positions at or past the end are ignored, but the list is still told to refresh.
        if(items!=null && items.size()>position){
            items.remove(position);
        }
        notifyDataSetChanged();
    }
    public void deleteItem(int position,String name) throws IOException {
        if(items!=null && items.size()>position){
            items.remove(position);
            // Also removes the cache entry keyed by the given name, so the row and its cached
            // template leave together.
            imageCache.remove(name);
        }
        notifyDataSetChanged();
    }
    public TemplateAdapter(Context context, OssUploader uploader, ArrayList items, int layoutId){
        this.layoutId=layoutId;
        this.context=context;
        store=uploader;
        this.items=items;
        imageCache=new ImageCache(context, store);
    }
    public TemplateAdapter(Context context,boolean hlEnabled, ArrayList items, int layoutId){
        super();
        this.context=context;
        this.items=items;
        this.layoutId=layoutId;
        highlightEnabled=hlEnabled;
    }

    public TemplateAdapter(ArrayList items, int layoutId) {
        super();
        this.items = items;
        this.layoutId = layoutId;
    }
    public TemplateAdapter(ArrayList items, int layoutId,Context ctx) {
        super();
        this.items = items;
        this.layoutId = layoutId;
    }

    @Override
    public int getCount() {
        return items!=null?items.size():0;
    }

    @Override
    public Object getItem(int position) {
        // Past the end this returns null, which getView then passes to bindView as its object.
        if (items.size() > position) {
            return items.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        //组织视图，绑定数据
        ViewHolder viewHolder = ViewHolder.obtain(parent.getContext(), convertView, parent, layoutId, position);
        // Any exception from bindView, including the declared JSONException, is printed and the
        // row is still returned with whatever was bound so far.
        try {
            bindView(viewHolder, (T) getItem(position));
        } catch (Exception e) {
            e.printStackTrace();
        }
        View cView=viewHolder.getItemView();
        //设置选中列表项
        if(highlightEnabled)
            if(selectedPosition==position){
                cView.setBackgroundColor(parent.getContext().getResources().getColor(R.color.colorbtnInReady));
                TextView btn=cView.findViewById(R.id.btnThumbnail);
                if(btn!=null)btn.setTextColor(parent.getContext().getResources().getColor(R.color.white));
            }
            else{
                cView.setBackgroundColor(Color.parseColor("#EBECF0"));
                TextView btn=cView.findViewById(R.id.btnThumbnail);
                if(btn!=null)btn.setTextColor(Color.parseColor("#202020"));
            }
        // For the history layout, the item's name is overwritten with the text now shown in
        // itemName, so bindView must set that text first; the checkbox area is shown only in edit
        // mode and ticked from the item's selected flag.
        if(layoutId==R.layout.histories_list_item){
            LabelItem item=(LabelItem)items.get(position);
            item.setName(viewHolder.getText(R.id.itemName));
            if(editMode){
                ((LinearLayout)cView.findViewById(R.id.layoutChecked)).setVisibility(View.VISIBLE);
                ((SmoothCheckBox)cView.findViewById(R.id.checkbox)).setChecked(item.selected);
            }else
                ((LinearLayout)cView.findViewById(R.id.layoutChecked)).setVisibility(View.GONE);
        }
        return cView;
    }



    public abstract void bindView(ViewHolder holder, T obj) throws JSONException;
    public void setEditMode(boolean edit){
        editMode=edit;
        // Invalidation makes every visible row go through getView again so the checkbox area
        // appears or hides.
        this.notifyDataSetInvalidated();
    }
    public void setSelectedPosition(int pos){
        // Selecting a position turns highlighting on even for adapters built with it off; rows are
        // redrawn only when the position actually changes.
        highlightEnabled=true;
        if(selectedPosition!=pos){
            selectedPosition=pos;
            this.notifyDataSetInvalidated();
        }
    }
    public void setItems(ArrayList items) throws IOException {
        if(this.items==null)this.items=new ArrayList();
        // The caller's list is stored as-is, so later changes the caller makes to it show up after
        // the next refresh.
        this.items=items;
        this.notifyDataSetChanged();
    }
    // 通用的ViewHolder
    public static class ViewHolder {
        private Context context;
        /**
         * Keyed by view id; a failed lookup stores null, and because null triggers a new lookup,
         * that id is searched again on every call.
         */
        private SparseArray viewCache = new SparseArray<>();
        private View itemView;
        private int position;

        private ViewHolder(Context context, ViewGroup parent, int layoutId) {
            this.context = context;
            itemView = LayoutInflater.from(context).inflate(layoutId, parent, false);
            // Storing the holder in the view's tag is what lets obtain recover it when the view is
            // recycled.
            itemView.setTag(this);
        }

        public static ViewHolder obtain(Context context, View itemView, ViewGroup parent, int layoutId, int position) {
            final ViewHolder holder;
            if (itemView == null) {
                holder = new ViewHolder(context, parent, layoutId);
            } else {
                // A recycled view is assumed to come from the same layout, because its cached
                // child views are reused without a new lookup.
                holder = (ViewHolder) itemView.getTag();
                holder.itemView = itemView;
            }
            holder.position = position;
            return holder;
        }

        public int getPosition() {
            return position;
        }

        public View getItemView() {
            return itemView;
        }

        public String getText(int viewId) {
            View view = findView(viewId);
            if (view instanceof TextView) {
                return ((TextView) view).getText().toString();
            } else {
                return "";
            }
        }
        public ViewHolder setText(int viewId, CharSequence value) {
            View view = findView(viewId);
            if (view instanceof TextView) {
                ((TextView) view).setText(value);
            }
            return this;
        }

        public View findView(int viewId) {
            View view = (View) viewCache.get(viewId);
            if (view == null) {
                view = itemView.findViewById(viewId);
                viewCache.put(viewId, view);
            }
            return view;
        }
        public ViewHolder bindTemplate(int imgId,int textId,String path) throws JSONException {
            ImageView imageView = (ImageView) findView(imgId);
            TextView textView=(TextView) findView(textId);
            // The tag is set before the empty check, so even a row with no path carries the
            // current value.
            imageView.setTag(path);
            if(TextUtils.isEmpty(path)){
                Log.e("loadViewAsync: ", "url空空如也" );return this;}
            // A null result ends binding here and leaves both views as they were.
            String jsonFile=imageCache.load(imageView,textView,path);
            if(jsonFile==null){
                return this;}
            // Text containing labelVersion":"23 or controllerArray is read as one object with
            // thumbnail and labelName keys; anything else is parsed as a list of string maps and
            // only entry 0's Thumbnail and LabelName are used.
            if(jsonFile.contains("labelVersion\":\"23")||jsonFile.contains("controllerArray")){
                JSONObject jsonObject = null;
                jsonObject = new JSONObject(jsonFile);
                imageView.setImageBitmap(BitmapUtil.decodeBitmap(jsonObject.get("thumbnail").toString()));
                if(textView instanceof TextView) textView.setText(jsonObject.get("labelName").toString());
            }else{
                List<HashMap<String,String>> template =  JsonHelper.<List<HashMap<String,String>>>parse(jsonFile, new TypeToken<List<HashMap<String,String>>>() {
                }.getType());
                if(template==null){
                    Log.e("loadViewAsync: ", "template空空如也" );return this;}
                imageView.setImageBitmap(BitmapUtil.decodeBitmap(template.get(0).get("Thumbnail").toString()));
                if(textView instanceof TextView) textView.setText(template.get(0).get("LabelName").toString());
            }
            return this;
        }
        public ViewHolder bindTemplateLocal(int imgId,int textId,String path) throws JSONException, IOException, ClassNotFoundException {
            ImageView imageView = (ImageView) findView(imgId);
            TextView textView=(TextView) findView(textId);
            List<HashMap<String,String>> template =null;
            if(TextUtils.isEmpty(path)){
                return this;}
            // Unlike bindTemplate, this reads the file directly through FileUtils with the
            // application context and does not touch the image cache.
            String jsonFile=FileUtils.readFile(context.getApplicationContext(), path);
            if(jsonFile==null){
                return this;}
            if(jsonFile.contains("labelVersion\":\"23")||jsonFile.contains("controllerArray")){
                JSONObject jsonObject =null;
                    jsonObject = new JSONObject(jsonFile);
                    if(imageView instanceof ImageView) imageView.setImageBitmap(BitmapUtil.decodeBitmap(jsonObject.get("thumbnail").toString()));
                     else imageView.setBackgroundColor(Color.WHITE);
                    if(textView instanceof TextView) textView.setText(jsonObject.get("labelName").toString());
            }else {
                 template =  JsonHelper.<List<HashMap<String,String>>>parse(jsonFile, new TypeToken<List<HashMap<String,String>>>() {
                }.getType());
                 if(template==null){
                     Log.e("loadViewAsync: ", "template空空如也" );return this;}
                if(imageView instanceof ImageView) imageView.setImageBitmap(BitmapUtil.decodeBitmap(template.get(0).get("Thumbnail").toString()));
                else imageView.setBackgroundColor(Color.WHITE);
                if(textView instanceof TextView) textView.setText(template.get(0).get("LabelName").toString());
            }
            return this;
        }
        public ViewHolder bindTemplateAndSave(int imgId,int textId,String path, Realm realm) throws JSONException, IOException, ClassNotFoundException {
            ImageView imageView = (ImageView) findView(imgId);
            TextView textView=(TextView) findView(textId);
            List<HashMap<String,String>> template =null;
            if(TextUtils.isEmpty(path)){
                return this;}
            String jsonFile= FileUtils.readFile(context.getApplicationContext(), path);
            if(jsonFile==null){
                return this;}
            if(jsonFile.contains("labelVersion\":\"23")||jsonFile.contains("controllerArray")){
                JSONObject jsonObject =null;
                    jsonObject = new JSONObject(jsonFile);
                    if(imageView instanceof ImageView) imageView.setImageBitmap(BitmapUtil.decodeBitmap(jsonObject.get("thumbnail").toString()));
                else imageView.setBackgroundColor(Color.WHITE);
                    if(textView instanceof TextView) textView.setText(jsonObject.get("labelName").toString());
                // The lambda needs an effectively final reference; only the single-object format
                // is recorded in Realm, and list-format files are displayed but not saved.
                JSONObject finalJsonObject = jsonObject;
                realm.executeTransaction(realm1 ->saveTemplateRecord(finalJsonObject,realm1));
            }else {
                 template =  JsonHelper.<List<HashMap<String,String>>>parse(jsonFile, new TypeToken<List<HashMap<String,String>>>() {
                }.getType());
                 if(template==null){
                     Log.e("loadViewAsync: ", "template空空如也" );return this;}
                if(imageView instanceof ImageView)imageView.setImageBitmap(BitmapUtil.decodeBitmap(template.get(0).get("Thumbnail").toString()));
                else imageView.setBackgroundColor(Color.WHITE);
                if(textView instanceof TextView) textView.setText(template.get(0).get("LabelName").toString());
            }
            return this;
        }


        /**
         * Returns the holder so that binding and listener calls can be chained.
         */
        public ViewHolder setOnClickListener(int viewId, View.OnClickListener listener) {
            View view = findView(viewId);
            view.setOnClickListener(listener);
            return this;
        }
        /**
         * Adds a TemplateEntry only when none has a localPath equal to the JSON filename, so
         * binding the same file again keeps one record; a missing key makes get throw, and the
         * printed exception leaves nothing saved.
         */
        private static void saveTemplateRecord(JSONObject json, Realm realm) {
            try {
                TemplateEntry record = realm.where(TemplateEntry.class).equalTo("localPath", json.get("filename").toString()).findFirst();
                if (record == null) {
                    TemplateEntry item = new TemplateEntry();
                    item.writeLocalPath(json.get("filename").toString());
                    item.writeName(json.get("labelName").toString());
                    realm.copyToRealm(item);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
