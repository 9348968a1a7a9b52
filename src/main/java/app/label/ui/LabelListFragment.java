/*
 * Shows the user's label templates in a list, loaded page by page from remote storage through a
 * shared OssUploader, and offers print, select, delete, share and search. The first load runs
 * through LoadLabelsTask, which also builds the adapter. Until then adapter is null, and the
 * resume, refresh, load-more and select paths do nothing or only stop their spinners. Later loads
 * go through loadInBackground, which fills labelItems on a worker thread and hands it to the
 * adapter on the main thread. Delete and share post JSON to the server and change the remote
 * files, keeping labelItems and the adapter in step by index.
 */
package app.label.ui;

import util.BitmapUtil;
import app.util.JsonHelper;
import app.util.NetworkChecker;
import app.util.ViewCapture;
import app.model.LabelItem;
import app.barcode.BarcodeBitmapFactory;
import config.AppConfig;
import app.data.OssUploader;
import app.http.HttpJsonClient;
import app.imagecache.ImageCache;
import app.imagecache.TemplateAdapter;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.pelveZa.printer.R;
import com.pelveZa.printer.views.CustomView.ButtonBgUi;
import com.pelveZa.printer.views.CustomView.SmoothCheckBox;
import com.pelveZa.printer.views.CustomView.SwipeRefListView;
import com.pelveZa.printer.views.CustomView.TopBar;
import com.pelveZa.printer.views.LabelPrint.LabelPrintActivity;
import com.kongzue.dialog.v3.CustomDialog;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LabelListFragment extends Fragment {
    private TemplateAdapter adapter = null;
    private ListView listView;
    private SwipeRefListView swipeRefreshList;
    /**
     * Static, so one uploader is shared by every instance of this fragment and outlives view
     * recreation; onViewCreated replaces it whenever the device is online.
     */
    private static OssUploader ossUploader;
    private Intent intent = new Intent();
    /**
     * Both paths are built once, from AppConfig.username, when the fragment is constructed, so a
     * later change of user is seen only by a new fragment.
     */
    public final String[] localTemplateDirs = new String[]{"/labelapp/"+ AppConfig.username+"/template"};
    public final String[] remoteTemplateDirs = new String[]{AppConfig.username+"/template/"};
    private String templatePath;
    private TopBar topBar;
    /**
     * Raw list of LabelItem. loadTemplates swaps in a new list rather than changing this one,
     * while searchLabels and the delete paths change it in place.
     */
    private ArrayList labelItems=new ArrayList();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_label_list,container,false);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Before the first task finishes there is no adapter to show results in, so nothing is
        // reloaded.
        if (adapter != null){
            String lastUrl;
            // With fewer than 10 items the list reloads from the start. With 10 or more, the
            // listing continues after the last item's URL and the new items are appended to those
            // already shown.
            if(labelItems.size()<10)
            {
                lastUrl = null;
            }
            else{

                lastUrl= ((LabelItem) labelItems.get(labelItems.size()-1)).getUrl();
            }
            loadInBackground(lastUrl, null);
        }


    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listView = view.findViewById(R.id.list2);
        swipeRefreshList = view.findViewById(R.id.refreshLayout);

        try {
            // Also created when none exists yet (the constructor sends nothing), so a listing
            // after the connection returns has one.
            if(ossUploader == null || NetworkChecker.isConnected(getContext()))
            {
                ossUploader = new OssUploader(getActivity().getApplicationContext(),getActivity());
            }

        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // Reset so that a recreated view does not keep items from the previous one while the task
        // runs.
        this.labelItems=new ArrayList();
        // The top bar is in the parent fragment's view when there is a parent; otherwise it is
        // looked up in the activity's window.
        topBar = (getParentFragment() != null ? getParentFragment().getView() : getActivity().getWindow().getDecorView()).findViewById(R.id.topBar);
        // The task ignores its argument and always loads from the start.
        new LoadLabelsTask().execute(0);
        setupRefresh();
        setupItemClick();
    }
    private void setupItemClick(){
        this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Outside edit mode, a tap opens the print screen and passes it the tag stored on
                // the card view. In edit mode, a tap only toggles the item's selection and its
                // checkbox.
                if (!adapter.isEditMode()){
                    intent = new Intent(getActivity(), LabelPrintActivity.class);
                    intent.putExtra("LabelUserTemplateMap",(String) view.findViewById(R.id.item_card2).getTag());
                    startActivity(intent);
                }else{
                    LabelItem labelItem = (LabelItem) parent.getAdapter().getItem(position);
                    labelItem.selected = !labelItem.selected;
                    SmoothCheckBox check = view.findViewById(R.id.check_label);
                    check.setChecked(labelItem.selected,true);
                }

            }
        });
    }
    private void setupRefresh(){
        this.swipeRefreshList.setColorSchemeResources(R.color.icon_accent);
        this.swipeRefreshList.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener(){
            @Override
            public void onRefresh() {
                // Pull-to-refresh reloads from the start and stops the spinner once the new items
                // are shown. In edit mode, or before the adapter exists, it stops at once so the
                // current selection is not replaced.
                if (adapter != null && !adapter.isEditMode()){
                    loadInBackground(null, () -> swipeRefreshList.setRefreshing(false));
                }else{
                    swipeRefreshList.setRefreshing(false);
                }
            }
        });
        this.swipeRefreshList.setOnLoadListener(new SwipeRefListView.OnLoadListener(){

            @Override
            public void onLoad() {
                if (adapter != null && !adapter.isEditMode()){
                    // Load-more waits 2000 ms on the main thread before listing. It then passes
                    // the last item's URL so that only later files are appended.
                    swipeRefreshList.postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            Log.e("run: ","hdfasf");
                            if (AppConfig.username!=null){
                                String lastUrl;
                                // With one item or none, the listing starts over instead of
                                // continuing.
                                if(labelItems.size()>1)
                                {
                                    lastUrl= ((LabelItem) labelItems.get(labelItems.size()-1)).getUrl();
                                }
                                else{
                                    lastUrl=null;
                                }
                                loadInBackground(lastUrl, () -> swipeRefreshList.setLoading(false));
                            }else{
                                swipeRefreshList.setLoading(false);
                            }
                        }
                    },2000);
                }else{
                    swipeRefreshList.setLoading(false);
                }
            }
        });
    }

    /**
     * Lists the labels after lastUrl on a worker thread, then shows them and runs done, if any, on
     * the main thread.
     */
    private void loadInBackground(String lastUrl, Runnable done) {
        new Thread(() -> {
            loadTemplates(lastUrl);
            // Posting through the list view moves the adapter update onto the main thread, where
            // views may be touched. labelItems is read there only after loadTemplates has
            // returned.
            swipeRefreshList.post(() -> {
                try {
                    adapter.setItems(labelItems);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                adapter.notifyDataSetChanged();
                if (done != null) done.run();
            });
        }).start();
    }

    public void loadTemplates(String lastUrl){
        // When offline, labelItems is left as it was, so the caller shows the old list again.
        if (NetworkChecker.isConnected(getContext())) {

            // A new list, or a copy to append to: the adapter keeps its list until the caller
            // hands it this one on the main thread.
            labelItems = lastUrl == null ? new ArrayList() : new ArrayList(labelItems);
            for (int i = 0; i < remoteTemplateDirs.length; ++i) {
                templatePath = remoteTemplateDirs[i];
                ArrayList labelUrls = new ArrayList();
                // Each remote directory is listed starting after lastUrl, and every returned URL
                // becomes one LabelItem, in the order returned.
                labelUrls.addAll(ossUploader.listFiles(templatePath, lastUrl));
                for (int j = 0; j < labelUrls.size(); ++j) {
                    labelItems.add(new LabelItem((String) labelUrls.get(j)));
                }
            }
        }

    }
    /**
     * Performs the first full load. doInBackground calls loadInBackground, which runs
     * loadTemplates(null) off the main thread. onPostExecute calls populateAdapter on the main
     * thread, where the adapter is built and attached. onPreExecute and the progress methods do
     * nothing.
     */
    public class LoadLabelsTask extends AsyncTask<Integer, Integer, String> {

        @Override
        protected void onPreExecute() {
        }

        protected String loadInBackground(Integer... params) {
            loadTemplates(null);
            return null;
        }
        protected void reportProgress(Integer... val) {
        }

        protected void populateAdapter(String result) {
            super.onPostExecute(result);
            // The adapter wraps the list just loaded and binds each card through bindLabel, which
            // wires that row's checkbox, remove and share buttons.
            adapter = new TemplateAdapter(getContext(), ossUploader, labelItems, R.layout.fragment_label_card) {
                @Override
                public void bindView(ViewHolder holder, Object obj) {
                    this.bindLabel(holder, (LabelItem) obj);
                }
                public void bindLabel(ViewHolder viewHolder, LabelItem item){
                    try {
                        // Exceptions are printed and dropped, so the click handlers below are
                        // still set even if the template fails to bind.
                        viewHolder.bindTemplate(R.id.item_card2,R.id.tvLabelName,item.getUrl());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    viewHolder.setOnClickListener(R.id.check_label, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            item.selected = !item.selected;
                            SmoothCheckBox check = v.findViewById(R.id.check_label);
                            check.setChecked(item.selected,true);
                        }
                    });
                    viewHolder.setOnClickListener(R.id.btnRemove, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The holder's current position selects the item, so the same index is
                            // used for the server record, the stored file and the adapter row.
                            int pos = viewHolder.getPosition();

                            // The order is: server record first, then the stored file, then the
                            // adapter row, which is removed using the tag kept on the card.
                            deleteLabelRecord(((LabelItem) labelItems.get(pos)).getUrl(),viewHolder.getText(R.id.tvLabelName));
                            ossUploader.deleteFile(((LabelItem) labelItems.get(pos)).getUrl());
                            try {
                                adapter.deleteItem(pos, (String) viewHolder.findView(R.id.item_card2).getTag());

                            } catch (IOException e) {
                                e.printStackTrace();
                            }

                        }
                    });
                    viewHolder.setOnClickListener(R.id.btnShare, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The file name is taken from the URL with "/" as the separator. It is
                            // what the QR code encodes and the name the content is uploaded under.
                            final String fileName = JsonHelper.getFileName(item.getUrl(),"/");
                            // The label content is fetched and uploaded on its own thread, while
                            // the dialog below opens straight away without waiting for it.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        String labelContent= new ImageCache(getContext()).getOrFetch(item.getUrl());
                                        uploadSharedLabel(fileName,labelContent);
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }).start();
                            CustomDialog.build((AppCompatActivity) getActivity(),R.layout.dlg_share_label,new CustomDialog.OnBindView(){
                                @Override
                                public void onBind(CustomDialog dialog,View v){
                                    ImageView sharedLabelImage=v.findViewById(R.id.image_shared_label);
                                    TextView name = v.findViewById(R.id.dlg_label_name);
                                    ButtonBgUi save=v.findViewById(R.id.btn_save);
                                    ButtonBgUi share=v.findViewById(R.id.btn_share);
                                    LinearLayout layout=v.findViewById(R.id.dlg_share_label);

                                    // The QR code encodes only the file name and is drawn at size
                                    // 350.
                                    Bitmap sharedBitmap = BarcodeBitmapFactory.createQrCode(fileName,350);
                                    sharedLabelImage.setImageBitmap(sharedBitmap);
                                    String labelName=viewHolder.getText(R.id.tvLabelName);
                                    name.setText(labelName);

                                    save.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // The dialog layout itself is captured, so the saved
                                            // image shows the QR code together with the label
                                            // name.
                                            Bitmap bitmap = ViewCapture.getInstance().capture(layout);
                                            BitmapUtil.saveBitmap(getContext(),bitmap,"/labelapp/share",viewHolder.getText(R.id.tvLabelName));
                                            dialog.doDismiss();
                                        }
                                    });
                                    share.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            Bitmap bitmap = ViewCapture.getInstance().capture(layout);
                                            // picId is built to match the directory and name
                                            // passed to saveBitmap on the next line; the file at
                                            // that path is what gets shared.
                                            String picId = AppConfig.rootPath + "/Android/data/com.labelapp.printer/files/Pictures/sharedlabel.png";
                                            BitmapUtil.saveBitmap(getContext(),bitmap,"/Android/data/com.labelapp.printer/files/Pictures","sharedlabel");
                                            File pic = new File(picId);
                                            if (!pic.exists()){
                                                dialog.doDismiss();
                                            }
                                            Uri imageUri = BitmapUtil.getFileUri(getContext(),pic);
                                            Intent shareIntent = new Intent();
                                            shareIntent.setAction(Intent.ACTION_SEND);//设置分享行为
                                            shareIntent.setType("image/png");
                                            shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);//添加分享内容
                                            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);//添加权限，以免被拒
                                            // Wrapping the intent in a chooser lets the user pick
                                            // which app receives the image.
                                            shareIntent =Intent.createChooser(shareIntent,"share");
                                            startActivity(shareIntent);
                                            dialog.doDismiss();
                                        }
                                    });


                                }
                            }).setAlign(CustomDialog.ALIGN.DEFAULT)
                                    .setCancelable(true)
                                    .show();

                        }
                    });


                }

            };

            listView.setAdapter(adapter);

        }

        @SuppressLint("StaticFieldLeak")
        @Override
        protected void onPostExecute(String result) {
            populateAdapter(result);
        }


        @SuppressLint("StaticFieldLeak")
        @Override
        protected void onProgressUpdate(Integer... val) {
            reportProgress(val);
        }

        @SuppressLint("StaticFieldLeak")
        @Override
        protected String doInBackground(Integer... params) {
            return loadInBackground(params);
        }
    }


    //上传数据到数据库
    public void deleteLabelRecord(String url,String name){
        // Posts the user name, label URL and label name with operation "1". Failures are printed
        // and not reported to the caller, so the delete paths carry on regardless.
        JSONObject recvJson = null;
        JSONObject sendJson = new JSONObject();
        try {
            sendJson.put("username", AppConfig.username);
            sendJson.put("labelUrl", url);
            sendJson.put("labelName", name);
            sendJson.put("operation","1");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            HttpJsonClient httpClient =new HttpJsonClient();
            recvJson = httpClient.postJson(AppConfig.server + "/LabelPrinterServer/addToLabelTable.php",sendJson);
            recvJson.get("code").toString().equals("OK");
        } catch (UnsupportedEncodingException | JSONException | InterruptedException e) {
            e.printStackTrace();
        }catch (Exception e) {
            e.printStackTrace();
        }


    }
    /**
     * Sends the label's file name and content to the share endpoint with operation "1". Any
     * failure is printed and the caller is not told.
     */
    public void uploadSharedLabel(String fileName,String labelContent){
        JSONObject response = null;
        JSONObject params = new JSONObject();
        try {
            params.put("labelFileName", fileName);
            params.put("labelContent", labelContent);
            params.put("operation","1");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            HttpJsonClient httpClient =new HttpJsonClient();
            response = httpClient.postJson(AppConfig.server + "/LabelPrinterServer/ShareLabelTemp.php",params);
            response.get("code").toString().equals("OK");
        } catch (UnsupportedEncodingException | JSONException | InterruptedException e) {
            e.printStackTrace();
        }catch (Exception e) {
            e.printStackTrace();
        }


    }

    public void deleteSelected(){
        // Walks labelItems and removes each selected label from the server, from storage and from
        // the adapter, in that order.
        for (int i = 0; i < labelItems.size(); i++){
            if (((LabelItem) labelItems.get(i)).selected){
                String filename = ((LabelItem) labelItems.get(i)).getUrl();
                deleteLabelRecord(filename,adapter.getName(i));
                ossUploader.deleteFile(filename);
                try {
                    // The i-- makes the next pass check the same index again. Once deleteItem has
                    // removed this entry, that index holds the following item, so two selected
                    // items in a row are both handled.
                    adapter.deleteItem(i--, filename);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    //搜索
    public void searchLabels(String url,String name){
        // Operation "3" asks the label table endpoint for matches. url and name are sent as given;
        // showSearchBar passes an empty url and the typed text as the name.
        JSONObject recvJson = null;
        JSONObject sendJson = new JSONObject();
        try {
            sendJson.put("username",AppConfig.username);
            sendJson.put("labelUrl",url);
            sendJson.put("labelName",name);
            sendJson.put("operation","3");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try{
            HttpJsonClient httpClient = new HttpJsonClient();
            recvJson = httpClient.postJson(AppConfig.server + "/LabelPrinterServer/addToLabelTable.php",sendJson);
            if(recvJson.get("code").toString().equals("OK")){
                // On "OK", the message field holds a JSON array whose objects each give a
                // labelUrl.
                JSONArray arr = new JSONArray(recvJson.get("message").toString());
                // The list is cleared in place, so a result replaces everything shown. A failed or
                // non-OK reply leaves the list unchanged.
                labelItems.clear();
                for (int i = 0; i < arr.length(); i++) {
                    JSONObject obj = arr.getJSONObject(i);
                    labelItems.add(new LabelItem(obj.getString("labelUrl")));
                }
                try {
                    adapter.setItems(labelItems);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                adapter.notifyDataSetChanged();

            }
        }catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Needs a parent fragment, because the search bar and its buttons are looked up in the
     * parent's view. The top bar is hidden while the search bar is shown.
     */
    public void showSearchBar() {
        topBar.setVisibility(View.GONE);
        getParentFragment().getView().findViewById(R.id.searchBarLayout).setVisibility(View.VISIBLE);

        EditText searchInput = getParentFragment().getView().findViewById(R.id.search_bar);
        TextView cancel = getParentFragment().getView().findViewById(R.id.btn_cancel);
        TextView searchConfirm = getParentFragment().getView().findViewById(R.id.btn_search);

        // Cancel only swaps the bars back; confirm swaps them back and then searches by the typed
        // text.
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                topBar.setVisibility(View.VISIBLE);
                getParentFragment().getView().findViewById(R.id.searchBarLayout).setVisibility(View.GONE);
            }
        });
        searchConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                topBar.setVisibility(View.VISIBLE);
                getParentFragment().getView().findViewById(R.id.searchBarLayout).setVisibility(View.GONE);
                searchLabels("",searchInput.getText().toString());
            }
        });
    }

    //切换标签选择模式
    public void setSelectMode(boolean isSelect){
        // Before the first load finishes there is no adapter, so the call has no effect.
        if (adapter != null){
            adapter.setEditMode(isSelect);
        }
    }

    /**
     * Only the first selected item is shared: the method returns right after opening its dialog,
     * and the other selections stay set.
     */
    public void shareSelected() {
        for (int i=0; i<labelItems.size();i++)
        {
            if (!((LabelItem) labelItems.get(i)).selected)
                continue;
            else {
                final String url=((LabelItem) labelItems.get(i)).getUrl();
                final String fileName = JsonHelper.getFileName(url,"/");
                final int index=i;
                // As with the share button on a row, the upload runs on a worker thread while the
                // dialog opens at once.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            String labelContent= new ImageCache(getContext()).getOrFetch(url);
                            uploadSharedLabel(fileName,labelContent);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
                CustomDialog.build((AppCompatActivity) getActivity(),R.layout.dlg_share_label,new CustomDialog.OnBindView(){
                    @Override
                    public void onBind(CustomDialog dialog,View v){
                        ImageView sharedLabelImage=v.findViewById(R.id.image_shared_label);
                        TextView name = v.findViewById(R.id.dlg_label_name);
                        ButtonBgUi save=v.findViewById(R.id.btn_save);
                        ButtonBgUi share=v.findViewById(R.id.btn_share);
                        LinearLayout layout=v.findViewById(R.id.dlg_share_label);
                        Bitmap sharedBitmap = BarcodeBitmapFactory.createQrCode(fileName,350);
                        sharedLabelImage.setImageBitmap(sharedBitmap);
                        // The name is read from the adapter at the same index the item has in
                        // labelItems, so the two must be in the same order.
                        String labelName=adapter.getName(index);
                        name.setText(labelName);
                        save.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Bitmap bitmap = ViewCapture.getInstance().capture(layout);
                                // Saved under the label's name. The share button below instead
                                // always writes the same sharedlabel file, overwriting the
                                // previous one.
                                BitmapUtil.saveBitmap(getContext(),bitmap,"/labelapp/share",labelName);
                                dialog.doDismiss();
                            }
                        });
                        share.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Bitmap bitmap = ViewCapture.getInstance().capture(layout);
                                String picId = AppConfig.rootPath + "/Android/data/com.labelapp.printer/files/Pictures/sharedlabel.png";
                                BitmapUtil.saveBitmap(getContext(),bitmap,"/Android/data/com.labelapp.printer/files/Pictures","sharedlabel");
                                File pic = new File(picId);
                                if (!pic.exists()){
                                    dialog.doDismiss();
                                }
                                Uri imageUri = BitmapUtil.getFileUri(getContext(),pic);
                                Intent shareIntent = new Intent();
                                shareIntent.setAction(Intent.ACTION_SEND);//设置分享行为
                                shareIntent.setType("image/png");
                                shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);//添加分享内容
                                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);//添加权限，以免被拒
                                shareIntent =Intent.createChooser(shareIntent,"share");
                                startActivity(shareIntent);
                                dialog.doDismiss();
                            }
                        });

                    }
                }).setAlign(CustomDialog.ALIGN.DEFAULT)
                        .setCancelable(true)
                        .show();
                return;
            }
        }

    }


}
