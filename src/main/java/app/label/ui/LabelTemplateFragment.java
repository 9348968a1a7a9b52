/*
 * Lists label templates from a remote store in two lists: categories, which are folders under a
 * directory chosen by language, and the label files inside the selected category. On view creation
 * a TemplateLoadTask lists the folders and the first category's files off the main thread, then
 * builds both adapters on the main thread. Later category taps, pull-to-refresh and load-more run
 * loadLabels on worker threads and hand labelItems to the label adapter through postLabels. These
 * paths share labelItems, templateFolderPaths and the category adapter's selected position, and
 * each needs the repository that onViewCreated creates only while the network is connected.
 * Sharing uploads a label's content to a server and shows a dialog with a QR code that can be
 * saved or sent through the system share sheet.
 */
package app.label.ui;

import app.util.NetworkChecker;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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
import com.pelveZa.printer.views.LabelPrint.LabelPrintActivity;
import com.kongzue.dialog.v3.CustomDialog;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import app.data.OssUploader;
import app.http.HttpJsonClient;
import app.imagecache.ImageCache;
import app.imagecache.TemplateAdapter;
import model.CategoryItem;
import app.model.LabelItem;
import app.barcode.BarcodeBitmapFactory;
import util.BitmapUtil;
import app.util.JsonHelper;
import app.util.ViewCapture;
import config.AppConfig;

public class LabelTemplateFragment extends Fragment {
    // UI组件
    private ListView categoryListView, labelListView;
    /**
     * Static, so other classes can read it; filled with the last path segment of each category
     * folder, in the same order as categories and templateFolderPaths.
     */
    public static String[] templateNames;
    /**
     * Static copy of the last tapped category position for other classes; loading in this class
     * reads categoryAdapter.getSelectedPosition() instead.
     */
    public static int selectedCategoryIndex; //点击的种类的序号
    private SwipeRefListView refreshListView;
    private TemplateAdapter categoryAdapter = null;
    /**
     * Raw list of CategoryItem; it stays null until a listing runs while connected, and
     * showTemplateLists checks that null to decide whether a label adapter is created.
     */
    private List categories=null; //存储种类
    private TemplateAdapter labelAdapter = null;

    /**
     * Replaced with a LabelPrintActivity intent on each tap of a label outside edit mode.
     */
    private Intent printIntent =new Intent(); //记录点击进入的页面
    /**
     * Static and assigned only in onViewCreated while connected; every listing, delete and the
     * label adapter go through this one instance.
     */
    private static OssUploader templateRepository;

    //标签模板数据
    public final String[] templateRoots = {"/labelapp/system/template"};
    /**
     * The array reference is final but its element is not: onCreateView overwrites index 0 by
     * language, and loadTemplateFolders lists that folder.
     */
    public  final String[] templateDirs = {"system/template/"};
    /**
     * Replaced rather than cleared by loadLabels, so the adapter keeps the list it was given until
     * postLabels passes it the new one.
     */
    private ArrayList<LabelItem> labelItems = new ArrayList<>(); //页面显示的标签
    /**
     * Full folder paths in listing order; index i matches category row i, so adapter positions
     * index this list directly.
     */
    private ArrayList<String> templateFolderPaths = new ArrayList<>(); //模板文件夹路径


    /**
     * Only inflates the layout and picks the template folder; views are looked up and loading
     * starts in onViewCreated.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // 加载 fragment 布局
        View view = inflater.inflate(R.layout.fragment_label_template, container, false);

        // 按语言选择模板目录
        int languageType = SettingsFragment.labelSettings.languageIndex;
        // Language index 1 selects the English folder and 2 the Russian one; any other value keeps
        // the default folder. This runs before onViewCreated, so the first listing already uses
        // the chosen folder.
        if (languageType == 1) templateDirs[0] = "system/english/template/";
        else if (languageType == 2)  templateDirs[0] = "system/russia/template/";
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        refreshListView =  view.findViewById(R.id.lv);
        labelListView =  view.findViewById(R.id.content_list);
        categoryListView =  view.findViewById(R.id.category_list);

        try {
            // The repository is only created when a connection exists; loadTemplateFolders and
            // loadLabels check the connection again before they use it.
            if(NetworkChecker.isConnected(this.getContext())) templateRepository = new OssUploader(getActivity().getApplicationContext(), getActivity());
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // The argument 0 reaches loadTemplateFolders as params, which it does not read.
        new TemplateLoadTask().execute(0);
        // Both listener setups run right after the task starts, before the lists are filled; the
        // refresh and load listeners check labelAdapter for null before using it.
        setupRefreshListeners();
        bindListeners();
    }

    //任务加载模板
    public class TemplateLoadTask extends AsyncTask<Integer, Integer, String> {

        @Override
        protected void onPreExecute() {
            // 在任务执行之前的前台操作
        }

        // 执行异步任务的方法，可以在子线程中执行的耗时操作
        @Override
        protected String doInBackground(Integer... params) {
            // 在这里执行模板的加载任务
            loadTemplateFolders(params);

            // The result is always null, so showTemplateLists receives null.
            return null;
        }

        // 在有新的进度报告时调用的方法，可以用来更新任务进度
        @Override
        protected void onProgressUpdate(Integer... values) {
            // Forwards to reportProgress, which is empty; doInBackground never publishes progress.
            reportProgress(values);
        }

        // 在任务执行完成后调用的方法，可以在主线程中执行的操作
        @Override
        protected void onPostExecute(String result) {
            // 在这里展示模板加载完成后的前台操作
            showTemplateLists(result);
        }

        // 在任务进度更新时调用的方法
        protected void reportProgress(Integer... values) {
        }

        // 加载模板文件夹及第一个种类的标签
        protected String loadTemplateFolders(Integer... params) {
            // While offline nothing changes: categories stays as before, which is null on the
            // first run, so no label adapter gets created.
            if(NetworkChecker.isConnected(getContext())) {
                templateFolderPaths= new ArrayList<>();
                // A new list is filled here, so a repeated run does not add folders twice.
                templateFolderPaths.addAll(templateRepository.listFolders(templateDirs[0], null));

                categories = new ArrayList<>();
                templateNames = new String[templateFolderPaths.size()];

                if(templateFolderPaths.size()>0){

                    for(int i=0;i<templateFolderPaths.size();i++){
                        // split drops trailing empty strings, so a path such as
                        // "system/template/Food/" gives ["system", "template", "Food"] and the
                        // category name "Food".
                        String [] temp_strings=  templateFolderPaths.get(i).split("/");
                        categories.add(new CategoryItem(temp_strings[temp_strings.length-1]));
                        templateNames[i] = temp_strings[temp_strings.length-1];
                    }

                    // Labels of the first folder are loaded here, still off the main thread, so
                    // the label list is filled when showTemplateLists builds its adapter.
                    labelItems = new ArrayList<>();
                    loadLabels(templateFolderPaths.get(0), null);
                }
            }
            return null;
        }

        //显示模板列表
        protected void showTemplateLists(String result) {
            //显示其列表
            super.onPostExecute(result);
            //加载种类
            categoryAdapter =
                    new TemplateAdapter(getContext(), true, (ArrayList<CategoryItem>) categories, R.layout.item_category) {
                // Each category row shows only the folder's last path segment.
                @Override
                public void bindView(ViewHolder holder, Object obj) {
                    bindCategory(holder, (CategoryItem) obj);
                }
                public void bindCategory(ViewHolder holder, CategoryItem obj) {
                    holder.setText(R.id.btnThumbnail, obj.getName());
                }
            };

            categoryListView.setAdapter(categoryAdapter);

            // The label adapter is created once the categories were listed, even when the first
            // one holds no labels, so a tap on another category can show its labels. Without a
            // listing labelAdapter stays null, and the refresh and load listeners do nothing.
            if(categories != null) {
                // Built with the repository and the labelItems filled by loadTemplateFolders, so
                // the first category's labels show without another load.
                labelAdapter = new TemplateAdapter(getContext(), templateRepository, labelItems, R.layout.item_label) {
                    @Override
                    public void bindView(ViewHolder holder, Object obj) {
                        bindLabel(holder,(LabelItem) obj);
                    }

                    // 绑定单个标签的视图
                    public void bindLabel(ViewHolder holder, LabelItem item) {
                        // A failure while binding the template image is printed, and the row still
                        // gets its check, delete and share handlers below.
                        try {
                            //显示标签模板
                            holder.bindTemplate(R.id.iv_template, R.id.names, item.getUrl());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // 设置复选框
                        holder.setOnClickListener(R.id.smoothcheck, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The flag is kept on the LabelItem itself, which is where
                                // deleteSelectedLabels and shareFirstCheckedLabel read it.
                                item.selected=!item.selected;
                                SmoothCheckBox checkBox = v.findViewById(R.id.smoothcheck);
                                checkBox.setChecked(item.selected, true);
                            }
                        });

                        // 删除按钮点击事件
                        holder.setOnClickListener(R.id.iv_delete, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The position is read when the click happens, not when the row
                                // was bound, because list rows are reused for other items.
                                int position=holder.getPosition();
                                // The remote file is deleted first, then the adapter drops the
                                // row, passing the template path stored in the image view's tag.
                                templateRepository.deleteFile(labelItems.get(position).getUrl());
                                try {
                                    labelAdapter.deleteItem(position, (String) holder.findView(R.id.iv_template).getTag());
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        });

                        // 分享按钮点击事件
                        holder.setOnClickListener(R.id.iv_share, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                // The same name is sent as the uploaded file name and encoded into
                                // the QR code, so scanning the code gives that name.
                                String remotePath= JsonHelper.getFileName(item.getUrl(), "/");
                                // The upload does network I/O, so it runs on its own thread, and
                                // the dialog opens below without waiting for it.
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            ImageCache imageCache= new ImageCache(getContext());
                                            String labelContent =imageCache.getOrFetch(item.getUrl());
                                            uploadLabel(remotePath, labelContent);
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }).start();

                                // The dialog is built on the main thread from the click handler;
                                // its layout holds the QR code, the title and two buttons.
                                CustomDialog.build((AppCompatActivity) getActivity(), R.layout.dialog_commondialog, new CustomDialog.OnBindView() {
                                    @Override
                                    public void onBind(final CustomDialog uDialog, View v) {
                                        ImageView iv_barcode= v.findViewById(R.id.iv_barcode);
                                        TextView title_text=  v.findViewById(R.id.textView_1);
                                        ButtonBgUi shared_button= v.findViewById(R.id.shared_button);
                                        ButtonBgUi shared_button2=  v.findViewById(R.id.shared_button1);
                                        LinearLayout layout= v.findViewById(R.id.activity_main);

                                        iv_barcode.setImageBitmap(BarcodeBitmapFactory.createQrCode(remotePath, 350));// 生成条码图像
                                        // The title is the name shown in the row, so the saved
                                        // image is labelled like the list entry.
                                        title_text.setText(holder.getText(R.id.names));

                                        // 保存图片按钮点击事件
                                        shared_button.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                ViewCapture svc= ViewCapture.getInstance();
                                                // The whole dialog layout, QR code and title
                                                // included, is captured as one bitmap.
                                                Bitmap bitmap_to_save= svc.capture(layout);
                                                BitmapUtil.saveBitmap(getContext(), bitmap_to_save, "/labelapp/share",holder.getText(R.id.names));
                                                uDialog.doDismiss();

                                            }
                                        });

                                        // 系统分享按钮点击事件
                                        shared_button2.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                ViewCapture svc= ViewCapture.getInstance();
                                                Bitmap bitmap_to_save= svc.capture(layout);
                                                // This path has to match the folder and name that
                                                // the next line saves to, plus ".png", because the
                                                // file check and the share URI are built from it.
                                                String save_url= AppConfig.rootPath+"/Android/data/com.labelapp.printer/files/Pictures/sharedlabel.png";

                                                BitmapUtil.saveBitmap(getContext(), bitmap_to_save, "/Android/data/com.labelapp.printer/files/Pictures","sharedlabel");

                                                File save_file= new File(save_url);
                                                // When the file was not written, the dialog is
                                                // dismissed here, and the code below still runs.
                                                if(!save_file.exists()) uDialog.doDismiss();

                                                // 获取文件的 URI
                                                Uri fileUri =  BitmapUtil.getFileUri(getContext(),save_file);

                                                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                                                shareIntent.setType("image/png"); //只要图片
                                                shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
                                                // The receiving app gets read access to the content
                                                // URI only through this grant.
                                                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION); // 添加标志以确保读取权限

                                                // 创建选择器
                                                startActivity(Intent.createChooser(shareIntent, "share"));

                                                uDialog.doDismiss();
                                            }
                                        });
                                    }
                                }).setAlign(CustomDialog.ALIGN.DEFAULT)
                                        .setCancelable(true).show();
                            }
                        });
                    }

                };
                // From this point the refresh, load and item listeners find a label adapter.
                labelListView.setAdapter(labelAdapter);
            }

        }

    }

    //设置刷新操作
    private void setupRefreshListeners() {
        // Sets the color of the refresh spinner.
        refreshListView.setColorSchemeResources(R.color.colorPrimary);
        refreshListView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Reloading only happens outside edit mode, so checks made while selecting stay in
                // the shown list.
                if(null!=labelAdapter&&!labelAdapter.isEditMode()) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // No folders listed yet, for example after starting offline, so the
                            // full folder and label load runs again instead of a label reload.
                            if(templateFolderPaths.size()==0) {
                                new TemplateLoadTask().execute(0);
                                refreshListView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        refreshListView.setRefreshing(false);
                                    }
                                });
                            } else {
                                // A null offset reloads the selected category from its start,
                                // replacing the shown labels.
                                loadLabels(templateFolderPaths.get(categoryAdapter.getSelectedPosition()), null);
                                postLabels(() -> refreshListView.setRefreshing(false));
                            }
                        }
                    }).start();
                }
                // This runs at once on the main thread, while the worker's posted callback clears
                // the spinner again after the labels are shown.
                refreshListView.setRefreshing(false);
            }
        });
        refreshListView.setOnLoadListener(new SwipeRefListView.OnLoadListener() {
            @Override
            public void onLoad() {
                // Same guard as refresh; otherwise the else branch ends the loading state at once.
                if(null!=labelAdapter&&!labelAdapter.isEditMode()) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            if(templateFolderPaths.size()==0) {
                                new TemplateLoadTask().execute(0);
                                refreshListView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        refreshListView.setRefreshing(false);
                                    }
                                });
                            } else {
                                // Paging passes the path of the last loaded label as the offset,
                                // so listFiles continues after it and the labels are appended,
                                // not replaced. With items a, b, c loaded, the offset is c's path.
                                if(labelItems.size()>0&&templateFolderPaths.size()>0)
                                    loadLabels(templateFolderPaths.get(categoryAdapter.getSelectedPosition()), labelItems.get(labelItems.size()-1).getUrl());
                                else
                                    loadLabels(templateFolderPaths.get(categoryAdapter.getSelectedPosition()), null);
                                // Both indicators are cleared only after the new items were handed
                                // to the adapter.
                                postLabels(() -> {
                                    refreshListView.setLoading(false);
                                    refreshListView.setRefreshing(false);
                                });
                            }
                        }
                    }).start();
                } else {
                    // Without an adapter, or in edit mode, nothing loads, so the footer's loading
                    // state is cleared right away.
                    refreshListView.setLoading(false);
                }
            }
        });
    }

    //绑定监听器
    private void bindListeners() {
        // 标签项的点击事件监听器
        labelListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Outside edit mode a tap opens printing and passes the template path from the
                // row's image tag as "LabelSystemTemplateMap"; in edit mode the tap toggles the
                // selection like the checkbox does.
                if (!labelAdapter.isEditMode()) {
                    printIntent = new Intent(getActivity(), LabelPrintActivity.class);
                    printIntent.putExtra("LabelSystemTemplateMap", (String) view.findViewById(R.id.iv_template).getTag());
                    startActivity(printIntent);
                } else {
                    // The item comes from the adapter by position, so the flag changed is the same
                    // one the delete and share actions read.
                    LabelItem item = (LabelItem) parent.getAdapter().getItem(position);
                    item.selected=!item.selected;
                    SmoothCheckBox checkBox = view.findViewById(R.id.smoothcheck);
                    checkBox.setChecked(item.selected, true);
                }
            }
        });

        // 类别项的点击事件监听器
        categoryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The static index is for other classes; the adapter's selected position is what
                // refresh and load-more use later.
                selectedCategoryIndex =position;
                categoryAdapter.setSelectedPosition(position);
                //更新标签
                // Listed on a worker thread; the adapter is updated on the main thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // The position indexes templateFolderPaths directly because that list is
                        // in the same order as the category rows.
                        loadLabels(templateFolderPaths.get(position), null);
                        postLabels(null);
                    }
                }).start();
            }
        });
    }

    /**
     * Shows the loaded labels and then runs done, if any, on the main thread, where list views
     * may only be touched.
     */
    private void postLabels(Runnable done) {
        // post queues the lambda on the main thread, and it reads labelItems when it runs, so it
        // gets the list that the worker's loadLabels just assigned.
        refreshListView.post(() -> {
            try {
                labelAdapter.setItems(labelItems);
            } catch (IOException e) {
                e.printStackTrace();
            }
            // The list is redrawn after the items are swapped, so rows show the new data.
            labelAdapter.notifyDataSetChanged();
            // Callers pass the code that clears the refresh or loading spinner; the category tap
            // passes null.
            if (done != null) done.run();
        });
    }

    //加载标签模板
    public void loadLabels(String category, String offset) {
        // Offline, labelItems is left unchanged, so a following postLabels shows the current list
        // again.
        if(NetworkChecker.isConnected(getContext())){
            // A null offset means loading from the start, so a new list is filled. A non-null
            // offset appends after that entry, to a copy. The adapter keeps its list until the
            // caller hands it this one on the main thread.
            labelItems = offset == null ? new ArrayList<>() : new ArrayList<>(labelItems);
            List<String> temp = new ArrayList<>();
            // The files are listed inside the selected category folder, starting after the entry
            // named by offset when one is given.
            temp.addAll(templateRepository.listFiles(category, offset));

            for (int i = 0; i < temp.size(); i++) {
                // Each returned file path becomes one LabelItem, in listing order.
                labelItems.add(new LabelItem(temp.get(i)));
            }
        }
    }

    //设置标签可选
    public void setSelectionMode(boolean v) {
        // Does nothing until the label adapter exists.
        if(null!= labelAdapter)  labelAdapter.setEditMode(v);
    }

    //删除所有选中的标签
    public void deleteSelectedLabels() {
        // The bound labelItems.size() is read again on every pass, so it follows items being
        // removed.
        for (int i = 0; i < labelItems.size(); i++) {              // 如果当前 LabelItem 被选中
            if (labelItems.get(i).selected) {                // 删除该 LabelItem 对应的文件并从列表移除
                String uri = labelItems.get(i).getUrl();
                templateRepository.deleteFile(uri);
                try {
                    // The post-decrement passes i and then steps back one, so after removal the
                    // same index is checked again. With [a, b, c] and a and b selected: a is
                    // removed at 0, i goes to -1 and then back to 0, where b now sits.
                    labelAdapter.deleteItem(i--, uri);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    //分享第一个选中的标签
    public void shareFirstCheckedLabel() {
        // Only the first selected label is shared; the break below ends the loop after it.
        for (int i = 0; i < labelItems.size(); i++) {              // 如果当前 LabelItem 被选中
            if (labelItems.get(i).selected) {
                String uri = labelItems.get(i).getUrl();
                // The same name is uploaded and encoded into the QR code, as in the row's share
                // button.
                String remotePath= JsonHelper.getFileName(uri, "/");
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            ImageCache imageCache= new ImageCache(getContext());
                            String labelContent = imageCache.getOrFetch(uri);
                            uploadLabel(remotePath, labelContent);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }).start();

                // A final copy of the loop index, so the anonymous dialog binder can use it.
                int finalI = i;
                CustomDialog.build((AppCompatActivity) getActivity(), R.layout.dialog_commondialog, new CustomDialog.OnBindView() {
                    @Override
                    public void onBind(final CustomDialog uDialog, View v) {
                        ImageView iv_barcode= v.findViewById(R.id.iv_barcode);
                        TextView title_text=  v.findViewById(R.id.textView_1);
                        ButtonBgUi shared_button= v.findViewById(R.id.shared_button);
                        ButtonBgUi shared_button2=  v.findViewById(R.id.shared_button1);
                        LinearLayout layout= v.findViewById(R.id.activity_main);

                        iv_barcode.setImageBitmap(BarcodeBitmapFactory.createQrCode(remotePath, 350));// 生成条码图像
                        // The title comes from the adapter at the label's index instead of from a
                        // row view, because this path has no row holder.
                        String name=labelAdapter.getName(finalI);
                        title_text.setText(name);
                        // 保存图片按钮点击事件
                        shared_button.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                ViewCapture svc= ViewCapture.getInstance();
                                Bitmap bitmap_to_save= svc.capture(layout);
                                // The image is saved under the share folder, with the label's name
                                // as the file name.
                                BitmapUtil.saveBitmap(getContext(), bitmap_to_save, "/labelapp/share",name);
                                uDialog.doDismiss();

                            }
                        });

                        // 系统分享按钮点击事件
                        shared_button2.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                ViewCapture svc= ViewCapture.getInstance();
                                Bitmap bitmap_to_save= svc.capture(layout);
                                // As with the row share, this path must match the folder and name
                                // saved on the next line, plus ".png".
                                String save_url= AppConfig.rootPath+"/Android/data/com.labelapp.printer/files/Pictures/sharedlabel.png";

                                BitmapUtil.saveBitmap(getContext(), bitmap_to_save, "/Android/data/com.labelapp.printer/files/Pictures","sharedlabel");

                                File save_file= new File(save_url);
                                if(!save_file.exists()) uDialog.doDismiss();

                                // 获取文件的 URI
                                Uri fileUri =  BitmapUtil.getFileUri(getContext(),save_file);

                                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                                shareIntent.setType("image/png"); //只要图片
                                shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
                                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION); // 添加标志以确保读取权限

                                // 创建选择器
                                startActivity(Intent.createChooser(shareIntent, "share"));

                                uDialog.doDismiss();
                            }
                        });
                    }
                }).setAlign(CustomDialog.ALIGN.DEFAULT).setCancelable(true).show();
                // Stops after the first selected label, so only one dialog opens.
                break;
            }
        }
    }

    //发送服务器
    public void uploadLabel(String name, String content) {
        // 创建请求参数的JSON对象
        JSONObject jsonData = new JSONObject();
        // A failed put is printed, and the request is still sent with the fields that were set.
        try {
            jsonData.put("labelFileName", name);
            jsonData.put("labelContent", content);
            jsonData.put("operation", "1");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            HttpJsonClient httpJsonClient = new HttpJsonClient();
            // 设置URL来发送JSON数据
            String url_string=AppConfig.server + "/LabelServer/ShareLabelTemp.php";
            // uploadLabel is only called from the worker threads the share actions start, so this
            // request stays off the main thread.
            JSONObject jsonResponse = httpJsonClient.postJson(url_string, jsonData);

            // A response without "code" throws JSONException, which is caught below.
            String code = jsonResponse.get("code").toString();
            if(code.equals("OK")){

            }

        } catch (UnsupportedEncodingException | JSONException | InterruptedException e) {
            e.printStackTrace();
        } catch (Exception e ) {
            e.printStackTrace();
        }
    }


}
