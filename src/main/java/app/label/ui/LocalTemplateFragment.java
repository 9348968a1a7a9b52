/*
 * Lists the label templates stored as files under AppConfig.rootPath plus the first templateDirs
 * entry, and lets the user print, select, delete, upload and share them. templatePaths holds
 * absolute paths and templateItems holds one LabelItem per path at the same index. Every reload,
 * delete and search changes both lists together, and ListView positions are used as indexes into
 * templatePaths. onViewCreated builds the lists and adapter and then binds the list listeners, so
 * the other methods rely on it having run. Deletions remove the file and its PrintTask record,
 * uploads post the file content on a background thread, and searches rebuild the lists from
 * PrintTask records.
 */
package app.label.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.barcode.BarcodeBitmapFactory;
import config.AppConfig;
import app.http.HttpJsonClient;
import app.imagecache.TemplateAdapter;
import app.model.LabelItem;
import util.BitmapUtil;
import utils.FileUtils;
import app.util.JsonHelper;
import app.util.PrintTask;
import app.util.ViewCapture;

import com.pelveZa.printer.R;
import com.pelveZa.printer.views.CustomView.ButtonBgUi;
import com.pelveZa.printer.views.CustomView.SmoothCheckBox;
import com.pelveZa.printer.views.CustomView.TopBar;
import com.pelveZa.printer.views.LabelPrint.LabelPrintActivity;
import com.kongzue.dialog.v3.CustomDialog;

import io.realm.Realm;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One Realm instance is opened when the fragment is constructed and closed in onDestroy, and rows
 * use it while they are bound.
 */
public class LocalTemplateFragment extends Fragment {
    /**
     * Absolute template paths, replaced by each directory reload and cleared in place by a search;
     * index i must match index i of templateItems.
     */
    private ArrayList templatePaths;
    private ListView templateList;
    private SwipeRefreshLayout refreshLayout;
    private TopBar topBar;
    /**
     * Null until onViewCreated, which is how onResume tells whether the list has been built yet.
     */
    private TemplateAdapter templateAdapter = null;
    /**
     * LabelItem objects in the same order as templatePaths; this list is handed to the adapter and
     * is cleared and refilled in place rather than replaced.
     */
    private List templateItems = null;
    private Intent printIntent = new Intent();
    /**
     * Only the first entry is read, and it is appended to AppConfig.rootPath to form the template
     * directory.
     */
    public final String[] templateDirs = {"/labelmaker/local/template"};
    private HashMap templateIndex = new HashMap();
    private Realm realm;
    /**
     * Reassigned to a new PrintTask by every deleteTemplateRecord and searchTemplates call.
     */
    private PrintTask templateStore;
    private String labelTypeName = "label local";

    /**
     * The Realm is obtained here, before any view exists, so it is ready for the adapter when rows
     * are bound.
     */
    public LocalTemplateFragment()
    {
        templatePaths = new ArrayList();
        realm = Realm.getDefaultInstance();
    }

    /**
     * Only inflates the layout; view lookups, list loading and listeners wait for onViewCreated.
     */
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.local_template_fragment, container, false);
        return view;

    }

    /**
     * Needs templateList, refreshLayout and templateAdapter to be set, so it is called at the end
     * of onViewCreated.
     */
    private void bindListeners() {
        templateList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                System.out.println("进来了4");
                // The adapter's edit mode decides between opening the print screen and toggling
                // the selection of the tapped row.
                if(!templateAdapter.isEditMode()) {
                    printIntent = new Intent(getActivity(), LabelPrintActivity.class);
                    System.out.println("----------position-------");
                    System.out.println(position);
                    // The extra is the absolute path at the same position in templatePaths, so
                    // this only works while that list lines up with the rows.
                    printIntent.putExtra("LabelLocalTemplateMap", (String) templatePaths.get(position));
                    startActivity(printIntent);
                }
                else{ // 编辑模式
                    LabelItem item = (LabelItem) parent.getAdapter().getItem(position);
                    // XOR with true flips the flag, so repeated taps alternate between selected
                    // and unselected.
                    item.selected ^= true;
                    SmoothCheckBox checkBox = view.findViewById(R.id.template_ckb);
                    // The row's checkbox is set to match the flag just changed, keeping the view
                    // and the LabelItem in step.
                    checkBox.setChecked(item.selected, true);
                }
            }
        });

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                                               @Override
                                               public void onRefresh() {
                                                   // Refresh callbacks arrive on the main thread, where
                                                   // runOnUiThread runs the block at once, so the
                                                   // directory is read synchronously there.
                                                   getActivity().runOnUiThread(new Runnable() {
                                                       @Override
                                                       public void run() {
                                                           // The path list is replaced with a fresh listing
                                                           // while templateItems is cleared in place, then
                                                           // refilled with one LabelItem per path so the
                                                           // indexes match again.
                                                           templatePaths = FileUtils.listFilePaths(getContext(), AppConfig.rootPath+templateDirs[0]);
                                                           templateItems.clear();
                                                           for (int i = 0; i < templatePaths.size(); i++) {
                                                               Object item = new LabelItem((String)templatePaths.get(i));
                                                               templateItems.add(item);
                                                           }
                                                           templateAdapter.notifyDataSetChanged();
                                                           // Without this the pull-to-refresh spinner would
                                                           // keep showing after the reload.
                                                           refreshLayout.setRefreshing(false);
                                                       }
                                                   });
                                               }
                                           }
        );
    }

    /**
     * Removes the store record for a path relative to the template
     * directory. It opens and closes its own PrintTask on every call.
     */
    public void deleteTemplateRecord(String path) {
        // The store is opened and closed around the single delete, so no PrintTask stays open
        // between calls.
        templateStore = new PrintTask(getContext());
        templateStore.deleteTemplate(path);
        templateStore.close();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Balances the Realm.getDefaultInstance call made in the constructor.
        realm.close();

    }

    @Override
    public void onResume() {
        super.onResume();
        // Before the first onViewCreated there is no list to refresh, so nothing happens.
        if (templateAdapter != null) {
            templateItems.clear();
            templatePaths=FileUtils.listFilePaths(getContext(), AppConfig.rootPath+templateDirs[0]);
            // templateItems was just cleared, so its size is zero and this test passes whenever
            // the directory lists any path; for example, three files give 3 != 0 and three
            // LabelItems are added, while an empty directory leaves both lists empty.
            if (templatePaths.size() != templateItems.size()) {
                for (int i = 0; i < templatePaths.size(); i++) {
                    Object item = new LabelItem((String)templatePaths.get(i));
                    templateItems.add(item);
                }
            }
            templateAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views are looked up from the inflated layout before the lists and adapter are built.
        templateList = view.findViewById(R.id.templates);
        refreshLayout = view.findViewById(R.id.local_refresh_layout);
        // First load of the directory; each path becomes one LabelItem at the same index.
        templatePaths = FileUtils.listFilePaths(getContext(), AppConfig.rootPath+templateDirs[0]);
        templateItems = new ArrayList();
        for (int i = 0; i < templatePaths.size(); i++) {
            templateItems.add(new LabelItem((String)templatePaths.get(i)));
        }
        // The adapter is given templateItems, and bindView casts each element back to LabelItem
        // before bindItem wires up the row.
        templateAdapter = new TemplateAdapter((ArrayList) templateItems, R.layout.template_item) {
            @Override
            public void bindView(ViewHolder holder, Object obj) {
                final LabelItem item = (LabelItem)obj;
                bindItem(holder, item);
            }

            public void bindItem(final ViewHolder holder, final LabelItem item)
            {
                try {
                    // Loading the row's image and name from the item's path can fail; the failure
                    // is only printed, and the button listeners below are still attached.
                    holder.bindTemplateAndSave(R.id.template_image,R.id.template_name, item.getUrl(), realm);
                } catch (IOException | ClassNotFoundException | JSONException e)
                {
                    e.printStackTrace();
                }

                // The checkbox click toggles the same selected flag as a row tap in edit mode.
                holder.setOnClickListener(R.id.template_ckb, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        item.selected ^= true;
                        SmoothCheckBox checkBox = v.findViewById(R.id.template_ckb);
                        checkBox.setChecked(item.selected, true);
                    }
                });

                holder.setOnClickListener(R.id.template_delete, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        File[] files = new File[1];
                        // holder.getPosition is read when the button is clicked, so the index
                        // reflects the row's current place after earlier removals.
                        files[0] = new File((String)templatePaths.get(holder.getPosition()));
                        // When the file is already gone nothing is removed: neither the record nor
                        // the list entries.
                        if (files[0].exists()){
                            if (files[0].isDirectory()){
                                FileUtils.deleteDirectory(files[0]);
                            } else {
                                files[0].delete();
                            }
                            // The record key is the path relative to the template directory, the
                            // same form that searchTemplates joins back onto AppConfig.rootPath,
                            // the directory and a slash.
                            deleteTemplateRecord(JsonHelper.stripPrefix((String) templatePaths.get(holder.getPosition()), AppConfig.rootPath+templateDirs[0]+"/"));
                            // The path is removed first, then the adapter's removeItem drops the
                            // row at the same position, so both lists shrink together.
                            templatePaths.remove(holder.getPosition());
                            templateAdapter.removeItem(holder.getPosition());
                        }
                    }
                });

                holder.setOnClickListener(R.id.template_upload, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reading the file and posting it happen on a new thread because
                        // uploadLabel makes a blocking network call, which Android does not allow
                        // on the main thread.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // The position is read inside the thread, so it is the row's
                                // position at the moment the thread runs.
                                String labelContent = FileUtils.readFile(getContext(), (String) templatePaths.get(holder.getPosition()));
                                uploadLabel(JsonHelper.stripPrefix((String) templatePaths.get(holder.getPosition()), AppConfig.rootPath+templateDirs[0]+"/"), labelContent);
                            }
                        }).start();
                        // The share dialog is shown at once, without waiting for the upload thread
                        // to finish.
                        CustomDialog.build((AppCompatActivity) getActivity(), R.layout.share_label_dialog, new CustomDialog.OnBindView() {
                            @Override
                            public void onBind(CustomDialog dialog, View v) {
                                ImageView labelView = v.findViewById(R.id.share_label);
                                TextView labelName = v.findViewById(R.id.share_label_name);
                                ButtonBgUi shareCloseDialog = v.findViewById(R.id.share_close);
                                ButtonBgUi shareBtn = v.findViewById(R.id.share_save);
                                LinearLayout parentLayer = v.findViewById(R.id.share_save_parent);
                                // The QR code encodes the relative template path and is drawn at
                                // size 350.
                                labelView.setImageBitmap(BarcodeBitmapFactory.createQrCode(JsonHelper.stripPrefix((String)templatePaths.get(holder.getPosition()),AppConfig.rootPath+templateDirs[0]+"/"), 350));
                                String name = holder.getText(R.id.template_name);
                                labelName.setText(name);
                                shareCloseDialog.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Closing the dialog also captures the dialog's layout as
                                        // a bitmap and saves it under the template name before
                                        // dismissing.
                                        Bitmap parentView = ViewCapture.getInstance().capture(parentLayer);
                                        BitmapUtil.saveBitmap(getContext(), parentView, "/examplelabel/share",holder.getText(R.id.template_name));
                                        dialog.doDismiss();
                                    }
                                });
                                shareBtn.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Bitmap parentView = ViewCapture.getInstance().capture(parentLayer);
                                        // The share button writes the capture to a fixed file name
                                        // and then builds a URI for that file, so each share
                                        // overwrites the previous image.
                                        String path = AppConfig.rootPath + "/Android/data/com.examplelabel.printer/files/Pictures/sharedlabel.png";
                                        BitmapUtil.saveBitmap(getContext(), parentView, "/Android/data/com.examplelabel.printer/files/Pictures", "sharedlabel");
                                        File imagePath = new File(path);
                                        if (!imagePath.exists()){
                                            dialog.doDismiss();
                                        }
                                        Uri uri = BitmapUtil.getFileUri(getContext(), imagePath);
                                        Intent shareIntent = new Intent();
                                        shareIntent.setAction(Intent.ACTION_SEND);//设置分享行为
                                        shareIntent.setType("image/png");//设置分享内容的类型
                                        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);//添加分享内容
                                        // The read grant lets the app picked from the chooser open
                                        // the shared URI.
                                        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                        shareIntent = Intent.createChooser(shareIntent, "share");
                                        startActivity(shareIntent);
                                        dialog.doDismiss();
                                    }
                                });
                            }
                        })
                                .setAlign(CustomDialog.ALIGN.DEFAULT)
                                .setCancelable(true)//控制点击外部空白处取消
                                .show();
                    }
                });
            }
        };
        templateList.setAdapter(templateAdapter);
        // The top bar is the parent fragment's, or the host activity's when there is no parent.
        topBar = (TopBar) (getParentFragment() != null ? getParentFragment().getView() : getActivity().getWindow().getDecorView()).findViewById(R.id.topBar);
        // Listeners are bound last because they use the views and the adapter set above.
        bindListeners();
    }


    /**
     * Shares the lowest-index selected template: it starts the upload, shows one share dialog and
     * then leaves the loop at the break, so any other selected items need later calls.
     */
    public void shareSelected(){
        for (int position = 0; position < templateItems.size(); position++){
            if (((LabelItem)templateItems.get(position)).selected){
                // The anonymous thread and dialog classes below need a final copy of the loop
                // index.
                final int index = position;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // The index was fixed when the loop found the item, so it names that
                        // position in templatePaths at the time the thread runs.
                        String labelContent = FileUtils.readFile(getContext(), (String) templatePaths.get(index));
                        uploadLabel(JsonHelper.stripPrefix((String) templatePaths.get(index), AppConfig.rootPath+templateDirs[0]+"/"),labelContent);
                    }
                }).start();
                CustomDialog.build((AppCompatActivity) getActivity(), R.layout.share_label_dialog, new CustomDialog.OnBindView() {
                            @Override
                            public void onBind(CustomDialog dialog, View v) {
                                ImageView labelView = v.findViewById(R.id.share_label);
                                TextView labelName = v.findViewById(R.id.share_label_name);
                                ButtonBgUi shareCloseDialog = v.findViewById(R.id.share_close);
                                ButtonBgUi shareBtn = v.findViewById(R.id.share_save);
                                LinearLayout parentLayer = v.findViewById(R.id.share_save_parent);
                                labelView.setImageBitmap(BarcodeBitmapFactory.createQrCode(JsonHelper.stripPrefix((String)templatePaths.get(index),AppConfig.rootPath+templateDirs[0]+"/"), 350));
                                // There is no row holder here, so the name comes from the adapter
                                // by index and is reused as the saved image name.
                                String name = templateAdapter.getName(index);
                                labelName.setText(name);
                                shareCloseDialog.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Bitmap parentView = ViewCapture.getInstance().capture(parentLayer);
                                        BitmapUtil.saveBitmap(getContext(), parentView, "/examplelabel/share",name);
                                        dialog.doDismiss();
                                    }
                                });
                                shareBtn.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Bitmap parentView = ViewCapture.getInstance().capture(parentLayer);
                                        String path = AppConfig.rootPath + "/Android/data/com.examplelabel.printer/files/Pictures/sharedlabel.png";
                                        BitmapUtil.saveBitmap(getContext(), parentView, "/Android/data/com.examplelabel.printer/files/Pictures", "sharedlabel");
                                        File imagePath = new File(path);
                                        if (!imagePath.exists()){
                                            dialog.doDismiss();
                                        }
                                        Uri uri = BitmapUtil.getFileUri(getContext(), imagePath);
                                        Intent shareIntent = new Intent();
                                        shareIntent.setAction(Intent.ACTION_SEND);//设置分享行为
                                        shareIntent.setType("image/png");//设置分享内容的类型
                                        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);//添加分享内容
                                        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                        shareIntent = Intent.createChooser(shareIntent, "share");
                                        startActivity(shareIntent);
                                        dialog.doDismiss();
                                    }
                                });
                    }
                })
                        .setAlign(CustomDialog.ALIGN.DEFAULT)
                        .setCancelable(true)//控制点击外部空白处取消
                        .show();
                break;
            }
        }
    }

    /**
     * Deletes every selected template whose file exists, removing the file, the store record, the
     * path and the row in that order.
     */
    public void deleteSelected()
    {
        for (int i = 0; i < templateItems.size(); i++){
            if (((LabelItem)templateItems.get(i)).selected){
                // The array holds one file, so the inner loop runs once per selected item.
                File[] files = new File[1];
                files[0] = new File((String)templatePaths.get(i));
                for (int j = 0; j < files.length; j++) {
                    // A selected item whose file no longer exists stays in both lists and remains
                    // selected.
                    if (files[j].exists()){
                        if (files[j].isDirectory()){
                            FileUtils.deleteDirectory(files[j]);
                        } else {
                            files[j].delete();
                        }
                        deleteTemplateRecord(JsonHelper.stripPrefix((String) templatePaths.get(i), AppConfig.rootPath+templateDirs[0]+"/"));
                        templatePaths.remove(i);
                        templateAdapter.removeItem(i);
                        // Removal shifts the next item into index i, so i is stepped back to
                        // recheck it; with A and B selected in A, B, C, A is removed at 0, i
                        // returns to 0, B is removed there, and C is then checked.
                        i -= 1;
                    }
                }
            }
        }
    }

    /**
     * Replaces both lists with the store's matches for the query.
     */
    public void searchTemplates(String path)
    {
        // A new PrintTask is opened for the query and closed after the lists are rebuilt.
        templateStore = new PrintTask(getContext());
        List<TemplateEntry> template = templateStore.query(path);
        // Both lists are cleared in place, so the adapter keeps the same list object while its
        // contents change.
        templateItems.clear();
        templatePaths.clear();
        for (int i = 0; i < template.size(); i++)
        {
            // Records hold paths relative to the template directory, so the absolute path is
            // rebuilt by joining the root, the directory, a slash and the stored path.
            String jpath = AppConfig.rootPath + templateDirs[0] + '/' + template.get(i).readLocalPath();
            // Only matches whose file exists are shown; records for missing files are deleted, so
            // a search also prunes stale records.
            if (FileUtils.exists(jpath)){
                    templatePaths.add(jpath);
                    templateItems.add(new LabelItem(jpath));
                } else {
                    deleteTemplateRecord(template.get(i).readLocalPath());
                }
        }
        templateAdapter.notifyDataSetChanged();
        templateStore.close();
    }

    /**
     * Posts one template to AppConfig.server as JSON with the file name, the content and an
     * operation field. It blocks on the request, so both callers run it on a new thread, and
     * failures are printed rather than returned.
     */
    public void uploadLabel(final String labelFileName, final String labelContent){
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("labelFileName", labelFileName);
            jsonObject.put("labelContent", labelContent);
            jsonObject.put("operation", "1");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            HttpJsonClient httpClient = new HttpJsonClient();
            String url = AppConfig.server + "/ExampleLabelServer/ShareLabelTemp.php";
            // postJson returns the server's reply as a JSONObject once the request completes.
            JSONObject responseObj = httpClient.postJson(url, jsonObject);

            responseObj.get("code").toString().equals("OK");
        } catch (UnsupportedEncodingException | JSONException | InterruptedException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides the top bar and fades in the search bar from the parent fragment's view; cancel and
     * search both fade it back out, and search then runs searchTemplates with the typed text.
     */
    public void showSearchBar() {
        topBar.setVisibility(View.GONE);
        final View parent = getParentFragment().getView();
        if (parent == null) return;
        final View searchBar = parent.findViewById(R.id.searchBarLayout);
        final EditText searchInput = parent.findViewById(R.id.search_bar);
        final TextView cancelView = parent.findViewById(R.id.btn_cancel);
        final TextView searchView = parent.findViewById(R.id.btn_search);
        // Alpha is set to zero before the bar becomes visible so it fades in over 300 ms instead
        // of appearing at full opacity.
        searchBar.setAlpha(0f);
        searchBar.setVisibility(View.VISIBLE);
        searchBar.animate().alpha(1f).setDuration(300).start();
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The top bar comes back at once while the search bar fades; setting GONE in the
                // end action stops the invisible bar from still taking up layout space.
                topBar.setVisibility(View.VISIBLE);
                searchBar.animate().alpha(0f)
                        .setDuration(300)
                        .withEndAction(new Runnable() {
                            @Override
                            public void run() {
                                searchBar.setVisibility(View.GONE);
                            }
                        })
                        .start();
            }
        });
        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Searching hides the bar the same way cancel does, then runs the query once the
                // fade has ended.
                topBar.setVisibility(View.VISIBLE);
                searchBar.animate().alpha(0f)
                        .setDuration(300)
                        .withEndAction(new Runnable() {
                            @Override
                            public void run() {
                                searchBar.setVisibility(View.GONE);
                                // The query is read once the fade-out has finished, and the search
                                // runs on the main thread, which owns the list.
                                final String query = searchInput.getText().toString();
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        searchTemplates(query);
                                    }
                                });
                            }
                        })
                        .start();

            }
        });
    }

    /**
     * The row tap listener checks the adapter's edit flag, so this switches taps between printing
     * and selecting; it needs onViewCreated to have built the adapter first.
     */
    public void setEditMode(boolean isEdit) {
        templateAdapter.setEditMode(isEdit);
    }
}
